package jp.norrolor.neosj.feature.tableView;

import javafx.scene.Node;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;

/**
 * 不在者写真一覧の行（name、buttons）
 */
public class AbsenteePhotoTableProperty implements PhotoInfoHolder {

    private final AbsenteePhotoInfo photoInfo;

    /**
     * @param photoInfo 不在者写真情報
     * @param hasButtons 表示・削除ボタンを付けるか
     */
    public AbsenteePhotoTableProperty(AbsenteePhotoInfo photoInfo, boolean hasButtons) {
        this.photoInfo = photoInfo;
    }

    @Override
    public AbsenteePhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public String getName() {
        return photoInfo.getName();
    }

    public Node getViewButton() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Node getDeleteButton() {
        throw new UnsupportedOperationException("issue 5");
    }
}
