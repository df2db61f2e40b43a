/*
 * Builds a drop target pane from an FXML file named after the runtime class, with this object as
 * both root and controller, so the @FXML labels and button are injected during load. The caller's
 * drag handler receives drops, but paneOnDragOver must first accept a copy. When folders are not
 * droppable, the browse button is hidden and a red notice with a fixed height is shown.
 */
package jp.norrolor.neosj.common.ui.node;

import java.awt.Desktop;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;

import javax.swing.filechooser.FileSystemView;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * ファイルドロップができる領域を表示するコントロールのためのクラス。<br>
 * 対応するFXMLファイルパスは実装クラス名と同名にする。<br>
 * フォルダのドロップを受け付けない場合は参照ボタンを隠し、有料オプションの表示を行う。<br>
 *
 */
public class FileDropPane extends AnchorPane {

    @FXML
    private Label titleLabel;
    @FXML
    private Label targetLabel;
    @FXML
    private Button browseButton;
    @FXML
    private Label optionLabel;

    /**
     * Defaults to allowing folder drops, so the browse button stays visible.
     */
    public FileDropPane(String title, EventHandler<DragEvent> dragEventHandler) {
        this(title, dragEventHandler, true);
    }

    public FileDropPane(String title, EventHandler<DragEvent> dragEventHandler, boolean folderDroppable) {
        // The resource is looked up relative to the runtime class, so a subclass needs its own
        // FXML file beside it.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }
        
        // The injected fields are null until load returns, so these setters must come after it.
        titleLabel.setText(title);
        setOnDragDropped(dragEventHandler);
        
        if (!folderDroppable) {
            targetLabel.setText("ファイルを");
            browseButton.setVisible(false);
            optionLabel.setStyle("-fx-text-fill: red;");
            optionLabel.setText("※有料オプション");
            optionLabel.setMinHeight(20d);
            optionLabel.setPrefHeight(20d);
            optionLabel.setMaxHeight(20d);
        }
    }

    @FXML
    private void paneOnDragOver(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        
        // JavaFX delivers a drop only if a transfer mode was accepted here, and only COPY is
        // offered, only when the dragboard carries files.
        if (dragboard.hasFiles()) {
            event.acceptTransferModes(TransferMode.COPY);
        }
        event.consume();
    }

    @FXML
    private void browseButtonOnAction(ActionEvent event) throws IOException {
        Desktop desktop = Desktop.getDesktop();
        // Opens the default directory in the system file manager rather than returning a chosen
        // path; an IOException propagates to the caller.
        desktop.open(FileSystemView.getFileSystemView().getDefaultDirectory());
    }
}
