/*
 * Runs one acceptor to completion on whichever thread executes the task: preProcess, then
 * acceptNext for as long as hasNext is true. end runs in finally, so it is called even when a step
 * throws.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

/**
 * 取り込みを1回分実行する
 * <p>件数は作った時点で数えるので、実行待ちの間も取り込み中になる。</p>
 */
public class AcceptJpegTask implements Runnable {

    private final AbstractJpegAcceptor acceptor;

    public AcceptJpegTask(AbstractJpegAcceptor acceptor) {
        this.acceptor = acceptor;
        acceptor.start();
    }

    @Override
    public void run() {
        try {
            acceptor.preProcess();
            while (acceptor.hasNext()) {
                acceptor.acceptNext();
            }
        } finally {
            acceptor.end();
        }
    }
}
