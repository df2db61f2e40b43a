/*
 * Holds running counts that several acceptors update at once. Every method is synchronized on the
 * instance, so the counts and the rate derived from them are read and changed consistently.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

/**
 * 写真の取り込みの進み具合（複数の取り込みで共有する）
 * <p>totalは取り込み中の件数。0なら取り込んでいない。</p>
 */
public class AcceptProgress {

    private long total;

    private long accepted;

    public synchronized void addTotal(long count) {
        total += count;
    }

    public synchronized void accept() {
        accepted++;
    }

    /**
     * 取り込めなかった1件を件数から外す
     */
    public synchronized void reject() {
        total--;
    }

    /**
     * 取り込みが終わった件数を外す
     */
    public synchronized void subtractTotal(long count) {
        // The same count is removed from both fields, so items a finished batch accepted stop
        // adding to the rate.
        total -= count;
        accepted -= count;
    }

    public synchronized long getTotal() {
        return total;
    }

    /**
     * @return 進み具合(%)
     */
    public synchronized double getProgressRate() {
        // With nothing in progress the rate reads 100. For example, 3 accepted out of 12 gives
        // 25.0.
        return total == 0 ? 100 : accepted * 100.0 / total;
    }
}
