/*
 * Copies every photo of a saved order, plus each syasyoku input group's landscape and portrait
 * images and their logos, into an images folder under the first media folder. Each copy is named
 * by its image id and keeps the source extension. After each photo, the bytes copied and the
 * elapsed time are stored on the shared SendOrderInfo and passed to the notifier. Syasyoku copies
 * send no notification.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 出力モードの注文を出力先フォルダに書き出す
 * <p>メディアn枚目の出力先は「出力先フォルダ/アプリ注文ID_n」。XMLとオーダーシートは送信スレッドが書き、
 * ここでは送信する画像を「images/画像ID.拡張子」として書き出す。</p>
 */
public class MediaWriter {

    private static final String IMAGES_DIR = "images";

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
        // Without this check, new File with a null parent would resolve the folder against the
        // working directory instead of failing.
        if (sendOrderInfo.getExportDir() == null) {
            throw new NeosRuntimeException("出力先フォルダが選ばれていません。");
        }
        // For example, app order id A1 with mediaNo 2 gives the folder A1_2. mkdirs also succeeds
        // quietly when the folder already exists.
        File dir = new File(sendOrderInfo.getExportDir(), String.format("%s_%d", sendOrderInfo.getAppOrderId(), mediaNo));
        dir.mkdirs();
        return dir;
    }

    /**
     * 注文の写真と写植の画像を書き出し、進捗を通知する
     */
    public void write() throws IOException {
        // 送信スレッドは手順ごとに注文を保存するので、採番済みの画像IDは保存された注文から読める
        Order order = Order.load(sendOrderInfo.getSaveDir());
        // Images always go to media 1.
        File imagesDir = new File(getMediaDir(sendOrderInfo, 1), IMAGES_DIR);
        Files.createDirectories(imagesDir.toPath());

        long start = System.currentTimeMillis();
        // The size is reset so that it counts only the copies made in this run.
        sendOrderInfo.setSentFilesSize(0L);
        List<AbstractPhotoInfo> photoList = order.getAllPhotoInfoStream().collect(Collectors.toList());
        for (AbstractPhotoInfo photo : photoList) {
            copy(photo.getCopiedFile(), imagesDir, photo.getId());
            // The source file's length is added after each copy, and the sending time is measured
            // from just before the loop.
            sendOrderInfo.addSentFilesSize(photo.getCopiedFile().length());
            sendOrderInfo.setSendingTime(System.currentTimeMillis() - start);
            eventNotifier.accept(sendOrderInfo);
        }

        for (String inputGroup : order.getSyasyokuInputGroupList()) {
            SyasyokuData data = order.getSyasyokuData(inputGroup);
            // The landscape image and its logo are copied before the portrait ones for each input
            // group.
            copySyasyoku(data.getLandscapeDetail(), order.getSyasyokuLandscapeFile(inputGroup), imagesDir);
            copySyasyoku(data.getPortraitDetail(), order.getSyasyokuPortraitFile(inputGroup), imagesDir);
        }
    }

    private static void copySyasyoku(SyasyokuDataDetail detail, File file, File imagesDir) throws IOException {
        copy(file, imagesDir, detail.getId());
        if (detail.getLogoItem() != null) {
            copy(detail.getLogoItem().getCopiedFile(), imagesDir, detail.getLogoItem().getId());
        }
    }

    private static void copy(File file, File dir, String imageId) throws IOException {
        String name = file.getName();
        // The extension is taken from the last dot, dot included: a file IMG_01.JPG with id 42
        // becomes 42.JPG. A name with no dot makes lastIndexOf return -1, and substring(-1) throws
        // StringIndexOutOfBoundsException.
        File dest = new File(dir, imageId + name.substring(name.lastIndexOf('.')));
        // REPLACE_EXISTING lets a repeated write overwrite earlier copies with the same name.
        Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
