/*
 * Unchecked exception for a failed exchange with the order server, built from either a message or
 * a causing throwable.
 */
package jp.norrolor.neosj.feature.sendOrder;

/**
 * 受注サーバーとの通信に失敗した（送信は再試行待ちになる）
 */
public class SendOrderServerConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SendOrderServerConnectionException(String message) {
        super(message);
    }

    public SendOrderServerConnectionException(Throwable cause) {
        super(cause);
    }
}
