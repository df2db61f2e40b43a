/*
 * Table row wrapping one absentee photo info, using PhotoInfoHolder for the name and button
 * accessors; the view and delete buttons are created only when requested.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;

/**
 * 不在者写真一覧の行（name、buttons）
 */
public class AbsenteePhotoTableProperty implements PhotoInfoHolder {

    private final AbsenteePhotoInfo photoInfo;

    private final HBox buttons;

    /**
     * @param photoInfo 不在者写真情報
     * @param hasButtons 表示・削除ボタンを付けるか
     */
    public AbsenteePhotoTableProperty(AbsenteePhotoInfo photoInfo, boolean hasButtons) {
        this.photoInfo = photoInfo;
        // Without buttons this stays null, so getViewButton and getDeleteButton fail on such a
        // row.
        this.buttons = hasButtons ? PhotoInfoHolder.createButtons() : null;
    }

    @Override
    public AbsenteePhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    @Override
    public HBox getButtons() {
        return buttons;
    }
}
