package jp.norrolor.neosj.common.http;

/**
 * 受注サーバーにつながらない、または応答を読めない
 */
public class ServerConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerConnectionException(Throwable cause) {
        super(cause);
    }
}
