package jp.norrolor.neosj.common.exception;

/**
 * アプリケーション内の実行時例外
 */
public class NeosRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NeosRuntimeException(String message) {
        super(message);
    }

    public NeosRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
