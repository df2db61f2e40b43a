/*
 * Unchecked exception that passes only a message, and optionally a cause, to RuntimeException, so
 * no throws clause is needed.
 */
package jp.norrolor.neosj.common.exception;

public class JpegTypeException extends RuntimeException {

	static final long serialVersionUID = 1L;
	
	public JpegTypeException(String s) {
		super(s);
	}
	
	public JpegTypeException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
