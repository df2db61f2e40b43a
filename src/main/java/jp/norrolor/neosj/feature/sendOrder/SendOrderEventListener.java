/*
 * Callback contract a send thread uses to report one order's state changes, caught errors,
 * completion, sent size and target size, each call passing that order's send info.
 */
package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * 送信処理の通知を受ける（送信スレッドから呼ばれる）
 */
public interface SendOrderEventListener {

    void updateSendState(SendOrderInfo sendOrderInfo);

    void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable throwable);

    void end(SendOrderInfo sendOrderInfo);

    void updateSentFileSize(SendOrderInfo sendOrderInfo);

    void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo);
}
