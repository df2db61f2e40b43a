/*
 * A clickable image built as a Label that carries an ImageView graphic, rather than as a Button.
 */
package jp.norrolor.neosj.common.ui.node;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 画像のボタン（クリックで動く。押下を横取りしないので、行の選択を妨げない）
 */
public class ImageButton extends Label {

    public ImageButton(Image image) {
        setGraphic(new ImageView(image));
        // The "clickable" style class is the only styling hook this node adds.
        getStyleClass().add("clickable");
    }
}
