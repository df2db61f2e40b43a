/*
 * Controls two overlay panes of the syasyoku input screen. The preview pane is closed by its own
 * button. The confirm pane shows landscape and portrait images side by side and is hidden only
 * when the owning screen calls hideConfirmModalPane.
 */
package jp.norrolor.neosj.controller.parts;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

/**
 * 写植入力画面のモーダル（プレビュー、確定前の確認）
 */
public class SyasyokuInputModalController {

    @FXML
    private Pane previewModalPane;

    @FXML
    private ImageView previewImageView;

    @FXML
    private Pane confirmModalPane;

    @FXML
    private ImageView confirmLandscapeImageView;

    @FXML
    private ImageView confirmPortraitImageView;

    public void showPreviewModalPane(Image image) {
        previewImageView.setImage(image);
        previewModalPane.setVisible(true);
    }

    @FXML
    private void previewCloseButtonOnAction() {
        // Only hides the pane; the old image stays in the view until the next showPreviewModalPane
        // call replaces it.
        previewModalPane.setVisible(false);
    }

    /**
     * 横・縦の写植画像を並べて表示する
     */
    public void showConfirmModalPane(Image landscapeImage, Image portraitImage) {
        confirmLandscapeImageView.setImage(landscapeImage);
        confirmPortraitImageView.setImage(portraitImage);
        confirmModalPane.setVisible(true);
    }

    public void hideConfirmModalPane() {
        confirmModalPane.setVisible(false);
    }
}
