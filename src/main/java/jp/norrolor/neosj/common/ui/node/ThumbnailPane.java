/*
 * Photo thumbnail tile that stacks an image, a file name and a caller-supplied buttons node. The
 * tile starts its own MOVE drag, carrying its unique id as string content. A drop on the left or
 * right half is routed to the matching handler, so a list can insert a photo before or after this
 * one. Selection is shown only through a style class.
 */
package jp.norrolor.neosj.common.ui.node;

import java.util.concurrent.atomic.AtomicLong;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * 写真のサムネイル（画像、ファイル名、ボタン）。左右半分がそれぞれ前・後ろへのドロップ先。
 * <p>ドラッグを自分で始め、ドラッグボードにはtoString()（作成ごとに一意で変わらない）を載せる。
 * 取り込みの裏のスレッドでも作れる。</p>
 */
public class ThumbnailPane extends Pane {

    /** 画像の幅・高さ */
    private static final double IMAGE_SIZE = 120;

    /**
     * Shared atomic counter, so panes built on different threads still get distinct drag ids.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String fileName;

    /** ドラッグで見分ける名前 */
    private final String dragId = "ThumbnailPane-" + SEQUENCE.incrementAndGet();

    private final ImageView imageView = new ImageView();

    private EventHandler<DragEvent> leftOnDragDropped;

    private EventHandler<DragEvent> rightOnDragDropped;

    /**
     * @param image サムネイル画像（null可）
     * @param fileName ファイル名
     * @param buttonsNode 表示・削除ボタン
     */
    public ThumbnailPane(Image image, String fileName, Node buttonsNode) {
        this.fileName = fileName;
        // The image is fitted into a 120x120 box with its aspect ratio kept. For example, a
        // 300x150 image shows at 120x60.
        imageView.setFitWidth(IMAGE_SIZE);
        imageView.setFitHeight(IMAGE_SIZE);
        imageView.setPreserveRatio(true);
        imageView.setImage(image);
        VBox imageBox = new VBox(imageView);
        imageBox.setAlignment(Pos.CENTER);
        // Keeps the image area 120x120 even when the image is null or smaller, so tiles line up.
        imageBox.setMinSize(IMAGE_SIZE, IMAGE_SIZE);
        Label nameLabel = new Label(fileName);
        // Caps the label at the image width, so a long file name is shortened instead of widening
        // the tile.
        nameLabel.setMaxWidth(IMAGE_SIZE);
        VBox box = new VBox(4, imageBox, nameLabel, buttonsNode);
        box.setAlignment(Pos.TOP_CENTER);
        getChildren().add(box);
        getStyleClass().add("thumbnail");

        setOnDragDetected(event -> {
            ClipboardContent content = new ClipboardContent();
            // The drag content is toString(), which returns dragId, so a drop target can find the
            // dragged pane by comparing strings.
            content.putString(toString());
            startDragAndDrop(TransferMode.MOVE).setContent(content);
            event.consume();
        });
        // 写真の並べ替えだけを受ける。ファイルのドロップは一覧の領域に任せる
        setOnDragDropped(event -> {
            // File drops and drags without a string return without consume(), so the event keeps
            // bubbling to the parent list's handler.
            if (event.getDragboard().hasFiles() || !event.getDragboard().hasString()) {
                return;
            }
            // The halves are split at the midpoint. With a width of 130, x=64.9 goes to the left
            // handler and x=65 goes to the right handler.
            EventHandler<DragEvent> handler = event.getX() < getWidth() / 2 ? leftOnDragDropped : rightOnDragDropped;
            if (handler != null) {
                handler.handle(event);
            }
            // The drop is consumed even when no handler is set, so a photo drop on a tile never
            // reaches the parent.
            event.consume();
        });
    }

    public String getFileName() {
        return fileName;
    }

    public void setImage(Image image) {
        imageView.setImage(image);
    }

    public void select() {
        // The check prevents duplicate entries in the style class list, so a single remove in
        // unselect() clears the style.
        if (!getStyleClass().contains("thumbnail-selected")) {
            getStyleClass().add("thumbnail-selected");
        }
    }

    public void unselect() {
        getStyleClass().remove("thumbnail-selected");
    }

    /**
     * 左半分へのドロップ（この写真の前に入れる）
     */
    public void setLeftOnDragDropped(EventHandler<DragEvent> handler) {
        this.leftOnDragDropped = handler;
    }

    /**
     * 右半分へのドロップ（この写真の後ろに入れる）
     */
    public void setRightOnDragDropped(EventHandler<DragEvent> handler) {
        this.rightOnDragDropped = handler;
    }

    @Override
    public String toString() {
        // Returns the stable per-instance id that is used as the drag payload.
        return dragId;
    }
}
