package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;

/**
 * 送信待ちの注文を順に送信スレッドで処理する
 */
public class SendOrderWatchTask {

    private static final SendOrderWatchTask INSTANCE = new SendOrderWatchTask();

    private SendOrderEventListener eventListener;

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
        throw new UnsupportedOperationException("issue 9");
    }
}
