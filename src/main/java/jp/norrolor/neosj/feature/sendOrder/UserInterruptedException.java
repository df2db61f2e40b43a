/*
 * Unchecked exception for a send stopped by a user action; its message names the order folder and
 * the send state at that moment.
 */
package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * 利用者（アプリ）の操作で送信を止めた
 * <p>NeosRuntimeExceptionではないので、画像送信の再試行に巻き込まれない。</p>
 */
public class UserInterruptedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UserInterruptedException(SendOrderInfo sendOrderInfo) {
        super(String.format("送信を中断しました。(%s %s)", sendOrderInfo.getSaveDir().getName(), sendOrderInfo.getSendState()));
    }
}
