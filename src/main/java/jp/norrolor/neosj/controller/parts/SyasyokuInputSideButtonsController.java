/*
 * Forwards side-button clicks to callbacks supplied by the syasyoku input screen. The zoom and
 * guide toggles pass their new selected state, and the image change button runs its callback. Each
 * setter must be called before its button can be clicked, because the handlers call the stored
 * callback directly.
 */
package jp.norrolor.neosj.controller.parts;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

/**
 * 写植入力画面の横のボタン（拡大切替、画像切替、ガイド表示）
 */
public class SyasyokuInputSideButtonsController {

    @FXML
    private ToggleButton zoomToggleButton;

    @FXML
    private Button imageChangeButton;

    @FXML
    private ToggleButton guideToggleButton;

    /** 拡大切替時の処理（true：文字部分の拡大） */
    private Consumer<Boolean> zoomProcess;

    /** 画像切替時の処理 */
    private Runnable imageChangeProcess;

    /** ガイド表示切替時の処理（true：表示） */
    private Consumer<Boolean> guideProcess;

    public void setZoomProcess(Consumer<Boolean> zoomProcess) {
        this.zoomProcess = zoomProcess;
    }

    public void setImageChangeProcess(Runnable imageChangeProcess) {
        this.imageChangeProcess = imageChangeProcess;
    }

    public void setGuideProcess(Consumer<Boolean> guideProcess) {
        this.guideProcess = guideProcess;
    }

    @FXML
    private void zoomToggleButtonOnAction() {
        // isSelected already reflects the state after this click, so the callback receives the new
        // state.
        zoomProcess.accept(zoomToggleButton.isSelected());
    }

    @FXML
    private void imageChangeButtonOnAction() {
        imageChangeProcess.run();
    }

    @FXML
    private void guideToggleButtonOnAction() {
        // Receives the new state the same way as zoom. setGuideSelected changes the toggle without
        // reaching this handler.
        guideProcess.accept(guideToggleButton.isSelected());
    }

    /**
     * ガイド表示ボタンの状態を設定する（処理は呼ばない）
     */
    public void setGuideSelected(boolean selected) {
        guideToggleButton.setSelected(selected);
    }

    public void showImageChangeButton() {
        imageChangeButton.setVisible(true);
    }

    public void hideImageChangeButton() {
        imageChangeButton.setVisible(false);
    }
}
