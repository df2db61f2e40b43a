package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * 出力モードの注文を出力先フォルダに書き出す
 */
public class MediaWriter {

    private final SendOrderInfo sendOrderInfo;

    private final Consumer<SendOrderInfo> eventNotifier;

    public MediaWriter(SendOrderInfo sendOrderInfo, Consumer<SendOrderInfo> eventNotifier) {
        this.sendOrderInfo = sendOrderInfo;
        this.eventNotifier = eventNotifier;
    }

    /**
     * @param sendOrderInfo 送信情報
     * @param mediaNo メディア番号（1から）
     * @return メディアの出力フォルダ（なければ作る）
     */
    public static File getMediaDir(SendOrderInfo sendOrderInfo, int mediaNo) {
        throw new UnsupportedOperationException("issue 9");
    }

    /**
     * 注文の写真とXMLを書き出し、進捗を通知する
     */
    public void write() throws IOException {
        throw new UnsupportedOperationException("issue 9");
    }
}
