/*
 * Runs a single shared daemon thread that scans the orders folder in folder-name order, loads each
 * order whose order.dat has changed since it was last judged idle, and picks the first order whose
 * send state is due. The order is sent on a new SendOrderThread that the watch thread joins, so at
 * most one order is sent at a time. While it runs, runningThread and runningSaveDir expose it to
 * other threads for isOtherOrderRunning and shutdown. Events from the send thread pass through a
 * Forwarder to whichever listener is set at that moment, so the screen can come and go during a
 * send. shutdown flags and interrupts both threads and waits up to 3000 ms for the send thread.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 送信待ちの注文を順に送信スレッドで処理する
 * <p>保存された注文を見張り、送信待ちの注文は直ちに、通信エラーで止まった注文や送信途中で終わった注文は
 * 一定時間ごとに、1件ずつ送信スレッドで処理する。</p>
 */
public class SendOrderWatchTask {

    private static final Logger logger = LoggerFactory.getLogger(SendOrderWatchTask.class);

    /**
     * Single shared instance; the private constructor prevents others from being created.
     */
    private static final SendOrderWatchTask INSTANCE = new SendOrderWatchTask();

    /** 送信待ちの注文を探す間隔(ms) */
    private static final long WATCH_INTERVAL_MILLIS = 1000L;

    /** 止まった注文を再開するまでの時間(秒) */
    private static final long RETRY_INTERVAL_SECONDS = 10L;

    /**
     * Written from the screen's thread and read on the send thread, hence volatile; null means no
     * screen is listening.
     */
    private volatile SendOrderEventListener eventListener;

    /**
     * Non-null from start until shutdown, and only changed inside the synchronized start and
     * shutdown.
     */
    private Thread watchThread;

    private volatile boolean shutdown;

    /**
     * Set only while send is joining a send thread, so shutdown can stop it from another thread.
     */
    private volatile SendOrderThread runningThread;

    private volatile File runningSaveDir;

    /** 送信の対象でなかった注文フォルダ → その時の order.dat の更新時刻 */
    private final Map<File, Long> idleOrderMap = new HashMap<>();

    private SendOrderWatchTask() {
    }

    public static SendOrderWatchTask getInstance() {
        return INSTANCE;
    }

    /**
     * 送信処理の通知先（送信画面）を設定する
     */
    public void setEventListener(SendOrderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void removeEventListener() {
        this.eventListener = null;
    }

    /**
     * @param saveDir 注文フォルダ
     * @return 別の注文を処理中か
     */
    public boolean isOtherOrderRunning(File saveDir) {
        // The volatile field is read once so the null check and equals see the same value; the
        // result is false when nothing is sending or when the given folder is the one being sent.
        File running = runningSaveDir;
        return running != null && !running.equals(saveDir);
    }

    /**
     * 見張りを始める（2回目以降は何もしない）
     */
    public synchronized void start() {
        // A second call while watching returns here, so there is only one watch thread; because
        // shutdown clears watchThread, start can run again afterwards.
        if (watchThread != null) {
            return;
        }
        // Reset so that a restart after shutdown loops again.
        shutdown = false;
        watchThread = new Thread(this::watch, "SendOrderWatchTask");
        // Daemon, so the watch thread does not keep the JVM running at exit.
        watchThread.setDaemon(true);
        watchThread.start();
    }

    /**
     * 見張りをやめ、送信中のスレッドを止める（アプリ終了時）
     */
    public synchronized void shutdown() {
        shutdown = true;
        // Snapshot taken once, because send on the watch thread may clear the field at any moment.
        SendOrderThread thread = runningThread;
        if (thread != null) {
            thread.setShutdown(true);
            thread.interrupt();
        }
        if (watchThread != null) {
            // The interrupt breaks the watch thread out of its sleep or out of the join in send,
            // which ends watch.
            watchThread.interrupt();
            watchThread = null;
        }
        if (thread != null) {
            try {
                // Waits at most 3000 ms so exit is not held up indefinitely; an interrupted wait
                // restores the interrupt flag.
                thread.join(3000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void watch() {
        // One order is handled per turn: with none due, it sleeps 1000 ms before scanning again;
        // otherwise it scans again as soon as the send ends.
        while (!shutdown) {
            try {
                Order order = findNextOrder();
                if (order == null) {
                    Thread.sleep(WATCH_INTERVAL_MILLIS);
                } else {
                    send(order);
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                logger.error("送信待ちの注文の処理に失敗しました。", e);
                try {
                    Thread.sleep(WATCH_INTERVAL_MILLIS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void send(Order order) throws InterruptedException {
        // The Forwarder looks up the listener at each event, not here, so the screen can be set or
        // removed mid-send.
        SendOrderThread thread = new SendOrderThread(order, new Forwarder());
        // Published before the thread starts, so isOtherOrderRunning and shutdown see the order as
        // soon as it can run.
        runningSaveDir = order.getSaveDir();
        runningThread = thread;
        try {
            // Checked after runningThread is published: if shutdown ran just before that, it found
            // no thread to stop, so this send must not start.
            if (shutdown) {
                return;
            }
            thread.start();
            thread.join();
        } finally {
            // Cleared even when the join is interrupted, so no folder stays marked as running.
            runningThread = null;
            runningSaveDir = null;
        }
    }

    /**
     * @return 次に送信する注文（注文フォルダ名の順）。なければnull
     */
    private Order findNextOrder() {
        // listFiles returns null when the orders folder is missing or cannot be read, which is
        // treated as nothing to send.
        File[] dirs = Order.getOrdersDir().listFiles(File::isDirectory);
        if (dirs == null) {
            return null;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File dat = new File(dir, Order.DAT_FILENAME);
            Long idleModified = idleOrderMap.get(dir);
            // Skips folders without order.dat, and idle folders whose order.dat timestamp is
            // unchanged, so unchanged orders are not reloaded every second; any save that changes
            // lastModified makes the folder be read again.
            if (!dat.exists() || (idleModified != null && idleModified == dat.lastModified())) {
                continue;
            }
            // The timestamp is taken before loading, so a save that lands during the load leaves a
            // newer time and the folder is read again on the next scan.
            long modified = dat.lastModified();
            Order order;
            try {
                order = Order.load(dir);
            } catch (RuntimeException e) {
                // 保存の途中などで読めない注文は次の回に読む
                logger.debug("注文を読めませんでした。" + dir, e);
                continue;
            }
            SendState state = order.getSendOrderInfo().getSendState();
            if (state.anyMatch(SendState.BEFORE_SENT, SendState.COMPLETE, SendState.ERROR_SEND_STOP,
                    SendState.USER_SEND_STOP)) {
                idleOrderMap.put(dir, modified);
            } else if (isDue(order.getSendOrderInfo())) {
                // Forgotten so that after this send the folder is judged again from its saved
                // state.
                idleOrderMap.remove(dir);
                return order;
            }
        }
        return null;
    }

    /**
     * 送信待ちは直ちに、再試行待ちと送信途中で終わった注文は最後の更新から一定時間後に送信する
     */
    private boolean isDue(SendOrderInfo info) {
        // A missing update time counts as due, since there is no time to wait from.
        if (info.getSendState() == SendState.SEND_WAIT || info.getSendStateUpdateDateTime() == null) {
            return true;
        }
        // Example: an update at 12:00:00 is due only after 12:00:10; at exactly 12:00:10 isBefore
        // is false, so the order waits for a later scan.
        return info.getSendStateUpdateDateTime().plusSeconds(RETRY_INTERVAL_SECONDS).isBefore(LocalDateTime.now());
    }

    /**
     * 送信スレッドの通知を送信画面に渡す
     */
    private class Forwarder implements SendOrderEventListener {

        @Override
        public void updateSendState(SendOrderInfo sendOrderInfo) {
            // The listener is read once into a local, so a removal between the null check and the
            // call cannot cause a NullPointerException; the other four methods do the same.
            SendOrderEventListener listener = eventListener;
            if (listener != null) {
                listener.updateSendState(sendOrderInfo);
            }
        }

        @Override
        public void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable throwable) {
            SendOrderEventListener listener = eventListener;
            if (listener != null) {
                listener.caughtThrowable(sendOrderInfo, throwable);
            }
        }

        @Override
        public void end(SendOrderInfo sendOrderInfo) {
            SendOrderEventListener listener = eventListener;
            if (listener != null) {
                listener.end(sendOrderInfo);
            }
        }

        @Override
        public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
            SendOrderEventListener listener = eventListener;
            if (listener != null) {
                listener.updateSentFileSize(sendOrderInfo);
            }
        }

        @Override
        public void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo) {
            SendOrderEventListener listener = eventListener;
            if (listener != null) {
                listener.updateSendTargetFilesSize(sendOrderInfo);
            }
        }
    }
}
