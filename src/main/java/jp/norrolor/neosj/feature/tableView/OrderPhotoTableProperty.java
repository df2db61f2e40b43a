package jp.norrolor.neosj.feature.tableView;

import javafx.scene.Node;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;

/**
 * 写真一覧の行（name、date、sampleNo、absenteeNumber、buttons）
 */
public class OrderPhotoTableProperty implements PhotoInfoHolder {

    private final OrderPhotoInfo photoInfo;

    /**
     * @param photoInfo 写真情報
     * @param hasButtons 表示・削除ボタンを付けるか
     */
    public OrderPhotoTableProperty(OrderPhotoInfo photoInfo, boolean hasButtons) {
        this.photoInfo = photoInfo;
    }

    @Override
    public OrderPhotoInfo getPhotoInfo() {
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
