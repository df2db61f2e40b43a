package jp.norrolor.neosj.common.ui.node;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.layout.Pane;

/**
 * 写真のサムネイル（画像、ファイル名、ボタン）。左右半分がそれぞれ前・後ろへのドロップ先。
 */
public class ThumbnailPane extends Pane {

    private final String fileName;

    /**
     * @param image サムネイル画像（null可）
     * @param fileName ファイル名
     * @param buttonsNode 表示・削除ボタン
     */
    public ThumbnailPane(Image image, String fileName, Node buttonsNode) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setImage(Image image) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void select() {
        throw new UnsupportedOperationException("issue 5");
    }

    public void unselect() {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 左半分へのドロップ（この写真の前に入れる）
     */
    public void setLeftOnDragDropped(EventHandler<DragEvent> handler) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 右半分へのドロップ（この写真の後ろに入れる）
     */
    public void setRightOnDragDropped(EventHandler<DragEvent> handler) {
        throw new UnsupportedOperationException("issue 5");
    }
}
