/*
 * A singleton holding three executors that all use daemon threads: a single-thread pool for file
 * intake, a two-thread pool for thumbnails, and a single-thread pool for adding table rows. Only
 * the row-add pool is replaceable. Its getter recreates the pool if it was shut down, and
 * stopAddTableThreadPool cancels it and swaps in a new one. Both are synchronized, so callers
 * never see the field mid-swap. The other two pools are final, so once shut down they stay that
 * way.
 */
package jp.norrolor.neosj;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * アプリケーションで使うスレッドプール
 * <p>スレッドはデーモンなので、アプリケーションの終了を妨げない。</p>
 */
public class NeosThreadPoolManager {

    /**
     * Daemon threads let the JVM exit even while tasks are still queued or running.
     */
    private static final ThreadFactory DAEMON_FACTORY = runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    };

    /** DAEMON_FACTORY の後に作る（先に作るとファクトリがまだnull） */
    private static final NeosThreadPoolManager INSTANCE = new NeosThreadPoolManager();

    /** 写真の取り込み（1件ずつ順に） */
    private final ExecutorService fileAcceptThreadPool = Executors.newSingleThreadExecutor(DAEMON_FACTORY);

    /** サムネイル作成 */
    private final ExecutorService createThumbnailThreadPool = Executors.newFixedThreadPool(2, DAEMON_FACTORY);

    /** 一覧への行追加 */
    private ExecutorService addTableThreadPool = Executors.newSingleThreadExecutor(DAEMON_FACTORY);

    private NeosThreadPoolManager() {
    }

    public static NeosThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getFileAcceptThreadPool() {
        return fileAcceptThreadPool;
    }

    public ExecutorService getCreateThumbnailThreadPool() {
        return createThumbnailThreadPool;
    }

    /**
     * @return 行追加のプール（止められていたら作り直す）
     */
    public synchronized ExecutorService getAddTableThreadPool() {
        // A pool shut down elsewhere, for example through shutdownNow, is replaced here, so
        // callers always get one that accepts tasks.
        if (addTableThreadPool.isShutdown()) {
            addTableThreadPool = Executors.newSingleThreadExecutor(DAEMON_FACTORY);
        }
        return addTableThreadPool;
    }

    /**
     * 行追加の待ちと実行中の処理を止め、次のためにプールを作り直す
     */
    public synchronized void stopAddTableThreadPool() {
        // This interrupts the running row task and discards the queued ones. The fresh pool
        // assigned next serves later submissions.
        addTableThreadPool.shutdownNow();
        addTableThreadPool = Executors.newSingleThreadExecutor(DAEMON_FACTORY);
    }
}
