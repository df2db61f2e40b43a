/*
 * Common view of a photo table row: the name comes from the photo info, and the view and delete
 * buttons are taken by position from the HBox made by createButtons.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.ImageButton;

/**
 * 写真情報を持つ一覧の行
 */
public interface PhotoInfoHolder {

    AbstractPhotoInfo getPhotoInfo();

    /**
     * @return 行の「表示」「削除」ボタン（ボタンのない行はnull）
     */
    HBox getButtons();

    default String getName() {
        return getPhotoInfo().getName();
    }

    default Node getViewButton() {
        // Relies on createButtons placing view at index 0 and delete at index 1; on a row without
        // buttons getButtons is null, and this throws.
        return getButtons().getChildren().get(0);
    }

    default Node getDeleteButton() {
        return getButtons().getChildren().get(1);
    }

    /**
     * @return 行の「表示」「削除」ボタン
     */
    static HBox createButtons() {
        ImageButton viewButton = new ImageButton(Images.OPEN_VIEW_ICON);
        viewButton.setText("表示");
        ImageButton deleteButton = new ImageButton(Images.CLOSE_REDCIRCLE_ICON);
        deleteButton.setText("削除");
        // 12 is the horizontal spacing between the two buttons.
        return new HBox(12, viewButton, deleteButton);
    }
}
