/*
 * Base for the photos in an order. It records the source file, copies it into the order folder,
 * builds a thumbnail beside the copy and reports orientation. copy() must run before
 * createThumbnailInMultiThread, because the thumbnail path is derived from copiedFile.
 * getThumbnailImage falls back from thumbnail to copy to original, so it works at any stage.
 */
package jp.norrolor.neosj.common.entity.order;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.UUID;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 写真情報の基本クラス
 * <p>取り込んだ写真は注文フォルダの photos/ にコピーし、一覧用のサムネイルもそこに作る。同一性で比較する。</p>
 */
public abstract class AbstractPhotoInfo implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** サムネイルの幅、高さ上限 */
    private static final int MAX_THUMB_SIZE = 300;

    private static Logger logger = LoggerFactory.getLogger(AbstractPhotoInfo.class);

    @Getter
    private final Order order;

    /** 元ファイル */
    @Getter
    protected File origFile;

    /** 注文フォルダ内のコピー */
    @Getter
    protected File copiedFile;

    /** 送信時の画像ID */
    @Getter @Setter
    private String id;

    @Getter @Setter
    private int seq;

    @Getter @Setter
    private int index;

    /** 幅(px、回転前) */
    @Getter @Setter
    private int width;

    /** 高さ(px、回転前) */
    @Getter @Setter
    private int height;

    /** 撮影日時 */
    @Getter @Setter
    private LocalDateTime date;

    /** EXIFの回転情報（タグがなければnull） */
    @Setter
    private Integer exifOrientation;

    protected AbstractPhotoInfo(Order order, File origFile) {
        this.order = order;
        this.origFile = origFile;
    }

    /**
     * @return 撮影タイミング情報
     */
    public abstract SubEvent getSubEvent();

    /**
     * @return 元ファイルのファイル名
     */
    public String getName() {
        return origFile.getName();
    }

    /**
     * @return EXIFの回転情報（タグがなければ1）
     */
    public int getExifOrientation() {
        // A missing tag yields 1, the EXIF value for no rotation, so callers need no null check.
        return nvl(exifOrientation, 1);
    }

    /**
     * @return EXIFに回転情報があるか
     */
    public boolean hasExifOrientation() {
        return exifOrientation != null;
    }

    /**
     * EXIFの回転を反映した向きを返す。縦横同じ場合は縦。
     */
    public PhotoOrientation getPhotoOrientation() {
        int w = width;
        int h = height;
        int orientation = getExifOrientation();
        // EXIF values 5 to 8 involve a quarter turn, so the stored sides are swapped: 4000 x 3000
        // with orientation 6 becomes 3000 wide and 4000 high, hence PORTRAIT.
        if (5 <= orientation && orientation <= 8) {
            w = height;
            h = width;
        }
        return h < w ? PhotoOrientation.LANDSCAPE : PhotoOrientation.PORTRAIT;
    }

    /**
     * 元ファイルを注文フォルダにコピーする。
     *
     * @throws IOException コピーに失敗した場合（容量不足はFileSystemException）
     */
    public void copy() throws IOException {
        // A random UUID name keeps two sources with the same file name apart; the name always ends
        // in .jpg, which getThumbnailFile relies on. Files.copy creates no parent folders, so
        // photos/ must already exist, as Order.mkSaveDirs makes it.
        File dest = new File(order.getSaveDir(), "photos/" + UUID.randomUUID() + ".jpg");
        Files.copy(origFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        copiedFile = dest;
    }

    /**
     * マルチスレッドでサムネイルを作成する
     */
    public void createThumbnailInMultiThread() {
        // Returns at once; the thumbnail is written later on the pool thread, and an IOException
        // there is only logged.
        NeosThreadPoolManager.getInstance().getCreateThumbnailThreadPool().execute(this::createThumbnail);
    }

    private File getThumbnailFile() {
        // For photos/abc.jpg this gives photos/abc_thumb.jpg in the same folder.
        return new File(copiedFile.getParentFile(), copiedFile.getName().replace(".jpg", "_thumb.jpg"));
    }

    private void createThumbnail() {
        try {
            BufferedImage bf = ImageIO.read(copiedFile);
            // The longer side is capped at 300 and images are never enlarged: 4000 x 3000 gives
            // scale 0.075 and a 300 x 225 thumbnail, while 200 x 100 keeps scale 1.0.
            double scale = Math.min(1.0, (double) MAX_THUMB_SIZE / Math.max(bf.getWidth(), bf.getHeight()));
            int w = (int) (bf.getWidth() * scale);
            int h = (int) (bf.getHeight() * scale);
            BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = resized.createGraphics();
            g.drawImage(bf, 0, 0, w, h, null);
            g.dispose();
            ImageIO.write(resized, "jpg", getThumbnailFile());
        } catch (IOException e) {
            logger.info("サムネイルの作成に失敗しました。", e);
        }
    }

    /**
     * サムネイル画像を返す。サムネイルがなければコピー、コピーもなければ元ファイルを縮小して読む。
     *
     * @return 画像。ファイルがなければnull
     */
    public Image getThumbnailImage() {
        File file = origFile;
        if (copiedFile != null) {
            // Before copy() only the original exists; after it the thumbnail is preferred, and the
            // copy is used while the thumbnail is still being written.
            file = getThumbnailFile().exists() ? getThumbnailFile() : copiedFile;
        }
        if (!file.exists()) {
            return null;
        }
        // JavaFX fits the image into 300 x 300 keeping its aspect ratio and loads it in the
        // background, so the returned image may still be loading.
        return new Image(file.toURI().toString(), MAX_THUMB_SIZE, MAX_THUMB_SIZE, true, false, true);
    }
}
