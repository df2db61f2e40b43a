/*
 * Send status and progress of one order, tied to the order folder given at construction. Lombok's
 * @Data supplies a constructor for the final saveDir and the accessors. The progress counters are
 * volatile so reading threads see fresh values. fillNonNullFields restores the state and the
 * image-id set when they are null.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import lombok.Data;

/**
 * 注文の送信状態と進捗
 * <p>送信中は複数のスレッドから更新される。</p>
 */
@Data
public class SendOrderInfo implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** 注文の保存先 */
    private final File saveDir;

    private SendState sendState = SendState.BEFORE_SENT;
    /** 中断した時点の送信状態 */
    private SendState suspendSendState;
    private LocalDateTime sendStateUpdateDateTime;
    private ImportMode importMode = ImportMode.IMPORT_MODE_NET;
    /** 出力先フォルダ（フォルダに出力する場合） */
    private File exportDir;

    /** 送信対象のファイルサイズ合計 */
    private volatile long sendTargetFilesSize;
    /** 送信済みのファイルサイズ合計 */
    private volatile long sentFilesSize;
    /** 送信にかかった時間(ms) */
    private volatile long sendingTime;

    private String shopId;
    private String appOrderId;
    private Integer okyakusamaBango;
    private String netOrderId;
    /** 送信済みの画像ID */
    private Set<String> sentImageIdSet = ConcurrentHashMap.newKeySet();

    private String orderLabNo;
    private LocalDateTime orderDateTime;
    private String receiptUrl;
    private String receiptFormat;

    @Override
    public void fillNonNullFields() {
        sendState = nvl(sendState, SendState.BEFORE_SENT);
        // A concurrent key set lets several sending threads add image ids without locking.
        sentImageIdSet = nvlGet(sentImageIdSet, ConcurrentHashMap::newKeySet);
    }

    public synchronized void addSendTargetFilesSize(long size) {
        // Synchronized because += on a volatile is not atomic: two threads each adding 100 without
        // the lock could leave 100 instead of 200.
        sendTargetFilesSize += size;
    }

    public synchronized void addSentFilesSize(long size) {
        sentFilesSize += size;
    }

    public void addSentImageId(String imageId) {
        sentImageIdSet.add(imageId);
    }
}
