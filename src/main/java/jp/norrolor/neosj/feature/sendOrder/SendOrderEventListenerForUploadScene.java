/*
 * Relays each send notification to the upload screen by queuing a label refresh on the JavaFX
 * application thread, because the callbacks arrive on the send thread.
 */
package jp.norrolor.neosj.feature.sendOrder;

import javafx.application.Platform;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.controller.UploadController;

/**
 * 送信画面の表示を送信処理の通知に合わせて更新する
 */
public class SendOrderEventListenerForUploadScene implements SendOrderEventListener {

    private final UploadController controller;

    public SendOrderEventListenerForUploadScene(UploadController controller) {
        this.controller = controller;
    }

    @Override
    public void updateSendState(SendOrderInfo sendOrderInfo) {
        // runLater is needed because JavaFX nodes may only be changed on the application thread.
        // All five callbacks end in the same refreshLabels call, so the throwable and the kind of
        // event are not passed on to the screen.
        Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
    }

    @Override
    public void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable throwable) {
        Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
    }

    @Override
    public void end(SendOrderInfo sendOrderInfo) {
        Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
    }

    @Override
    public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
        Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
    }

    @Override
    public void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo) {
        Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
    }
}
