/*
 * Wraps an order photo, the item for its size and optional trimming data for the trimming screen.
 * Besides delegating names, orientation, item sizes and text settings, it checks the color profile
 * of the copied file. It also manages a JPEG thumbnail, at most 2000 pixels on its long side,
 * stored under the order's save directory with a name hashed from the copied file's URI. getImage
 * creates that thumbnail on demand and shows it, getOriginalImage reads the full copied file, and
 * both apply the EXIF rotation. getThumbnailImage falls back to the copied or original file when
 * no thumbnail is on disk.
 */
package jp.norrolor.neosj.common.entity.trimming;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.icc.IccDirectory;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.util.JpegUtils;
import jp.norrolor.neosj.feature.acceptJpeg.TrimmingThumbnailCreatorThread;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrimmingPhotoInfo {

    // コンポジション用のオブジェクト
    protected OrderPhotoInfo orderPhotoInfo;
    // サムネイルの幅、高さ上限
    private static final long MAX_THUMB_WIDTH = 2000;
    /**
     * Both limits cap the long side of a created thumbnail and the fitted size used by
     * getThumbnailImage.
     */
    private static final long MAX_THUMB_HEIGHT = 2000;

    // サイズに紐づくItem
    protected Item item;

    // トリミング設定情報
    protected TrimmingData trimmingData;

    private static Logger logger = LoggerFactory.getLogger(TrimmingPhotoInfo.class);

    /** 生成したサムネイル */
    private File trimmingThumbnail;

    public TrimmingPhotoInfo(OrderPhotoInfo orderPhotoInfo, Item item) {
        this.orderPhotoInfo = orderPhotoInfo;
        this.item = item;
    }

    /**
     * イベント名を取得する
     */
    public String getSubEventName() {
        return this.orderPhotoInfo.getSubEvent().getName();
    }

    /**
     * サブイベントの写植組み込み設定を返す
     */
    public boolean isAssembleSyasyoku() {
        return this.orderPhotoInfo.getSubEvent().getGoodsSampleTypeSetting().isAssembleSyasyoku();
    }
    
    /**
     * サブイベント IDを取得する
     */
    public String getSubEventId() {
        return this.orderPhotoInfo.getSubEvent().getSubEventId().toString();
    }

    /**
     * ファイル名を取得する
     */
    public String getFileName() {
        return this.orderPhotoInfo.getName();
    }

    /**
     * 元ファイルのパスを取得する
     */
    public String getOrigFilePath() {
        return this.orderPhotoInfo.getOrigFile().toString();
    }

    /**
     * 画像の向きを取得する
     */
    public PhotoOrientation getPhotoOrientation() {
        return this.orderPhotoInfo.getPhotoOrientation();
    }

    /**
     * 画像がsRGBかどうかを返す
     *
     * @return sRGB→true それ以外→false
     */
    public boolean isSRGB() {
        // Defaults to true, so a file with no ICC profile, no description tag, or metadata that
        // cannot be read counts as sRGB.
        boolean isSRGB = true;
        final String path = this.orderPhotoInfo.getCopiedFile().getPath();
        final File file = new File(path);
        Metadata metadata;
        try {
            metadata = JpegMetadataReader.readMetadata(file);
            final IccDirectory iccDirectory = metadata.getFirstDirectoryOfType(IccDirectory.class);
            if (iccDirectory != null) {
                // プロファイル記述タグ（'desc'）
                final String iccDesc = iccDirectory.getDescription(IccDirectory.TAG_TAG_desc);
                if (iccDesc != null) {
                    // The match is a case-insensitive prefix: a description of 'SRGB v4'
                    // lowercases to 'srgb v4' and passes, while any description not starting with
                    // 'srgb' returns false.
                    if (!iccDesc.toLowerCase().startsWith("srgb")) {
                        isSRGB = false;
                    }
                    // Logs the description whenever one is found, whether or not it is sRGB.
                    logger.info(this.orderPhotoInfo.getSubEvent().getName() + ": " + this.orderPhotoInfo.getOrigFile().getName()
                            + " のカラープロファイル: " + iccDesc);
                }
            }

        } catch (IOException | JpegProcessingException e) {
            logger.info(this.orderPhotoInfo.getOrigFile().getName() + ": サポート外のカラープロファイル");
        }
        return isSRGB;
    }

    /**
     * 画像を取得する
     */
    public Image getImage() {
        javafx.scene.image.Image image;
        try {
            // The path is fixed before creation because createThumbnail writes to the same
            // getThumbnailFile location.
            final String path = this.getThumbnailFile().getPath();
            if (!this.existsThumbnail()) {
                // Creates the thumbnail synchronously on this thread when none is on disk; if
                // creation fails it only logs, and reading the missing file then throws an
                // IOException that leads to the fallback below.
                this.createThumbnail();
            }
            File file = new File(path);
            BufferedImage bf = ImageIO.read(file);
            image = SwingFXUtils.toFXImage(bf, null);
        } catch (IOException e) {
            // On a read failure the copied file is loaded at full size by URL in place of the
            // thumbnail.
            logger.info(String.format("サポート外のカラープロファイル %s", e));
            // 画像を読み込む
            final String url = Paths.get(this.orderPhotoInfo.getCopiedFile().getPath()).toUri().toString();
            image = new javafx.scene.image.Image(url);
        }
        // EXIFの回転情報に合わせて回転する
        // EXIFの回転情報が1は回転させずに正しい向きのまま
        if (this.hasExifOrientation() && 1 < this.orderPhotoInfo.getExifOrientation()) {
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
            BufferedImage rotatedImage = JpegUtils.rotateImageByExifOrientation(bufferedImage, this.orderPhotoInfo.getExifOrientation());
            image = SwingFXUtils.toFXImage(rotatedImage, null);
        }
        return image;
    }

    /**
     * 元画像を取得する
     */
    public Image getOriginalImage() {
        javafx.scene.image.Image image;
        try {
            // Reads the full copied file on each call, with no thumbnail and no caching.
            final String path = this.orderPhotoInfo.getCopiedFile().getPath();
            File file = new File(path);
            BufferedImage bf = ImageIO.read(file);
            image = SwingFXUtils.toFXImage(bf, null);
        } catch (IOException e) {
            logger.info(String.format("サポート外のカラープロファイル %s", e));
            // 画像を読み込む
            final String url = Paths.get(this.orderPhotoInfo.getCopiedFile().getPath()).toUri().toString();
            image = new javafx.scene.image.Image(url);
        }
        // EXIFの回転情報に合わせて回転する
        // EXIFの回転情報が1は回転させずに正しい向きのまま
        if (this.hasExifOrientation() && 1 < this.orderPhotoInfo.getExifOrientation()) {
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
            BufferedImage rotatedImage = JpegUtils.rotateImageByExifOrientation(bufferedImage, this.orderPhotoInfo.getExifOrientation());
            image = SwingFXUtils.toFXImage(rotatedImage, null);
        }
        return image;
    }

    /**
     * EXIFの回転情報があるか
     */
    public boolean hasExifOrientation() {
        return this.orderPhotoInfo.hasExifOrientation();
    }

    /**
     * アイテムサイズの種類を取得する
     */
    public String getItemSizeName() {
        return this.item.getItemSizeName();
    }

    /**
     * アイテムの出力画像幅を取得する
     */
    public int getItemWidth() {
        // Landscape uses itemSize1 as the width and portrait swaps them; unlike the syasyoku
        // wrapper, the orientation here is the plain photo orientation, not the syasyoku one.
        if (this.getPhotoOrientation().isLandscape()) {
            return this.item.getItemSize1();
        } else {
            return this.item.getItemSize2();
        }
    }

    /**
     * アイテムの出力画像高さを取得する
     */
    public int getItemHeight() {
        if (this.getPhotoOrientation().isLandscape()) {
            return this.item.getItemSize2();
        } else {
            return this.item.getItemSize1();
        }
    }

    /**
     * アイテムのフレーム枠幅を取得する
     */
    public int getItemFrameWidth() {
        // A null margin means no frame and yields 0.
        if (this.item.getItemMrg() == null) {
            return 0;
        }

        return this.item.getItemMrg();
    }

    /**
     * アイテムの画像の向きに対するアイテム文字の出力設定を取得する
     */
    public ItemString getItemString() {
        return getItemString(this.getPhotoOrientation());
    }

    /**
     * 指定された画像の向きに対するアイテム文字の出力設定を取得する
     */
    public ItemString getItemString(PhotoOrientation photoOrientation) {
        final List<ItemString> list = this.item.getItemStringList();
        // An item without a text list yields null, the same as one with no matching direction.
        if (list == null) {
            return null;
        }
        // The first entry wins: direction 2 matches LANDSCAPE, and direction 1 matches any other
        // orientation, including null.
        for (final ItemString itemString : list) {
            if (PhotoOrientation.LANDSCAPE.equals(photoOrientation)) {
                if (itemString.getDirection().equals(2)) {
                    return itemString;
                }
            } else {
                if (itemString.getDirection().equals(1)) {
                    return itemString;
                }
            }
        }
        return null;
    }

    public boolean isDummy() {
        return false;
    }

    /**
     * Stores the group on the order photo, while getTrimmingInputGroup reads it from trimmingData,
     * so the two work on different objects.
     */
    public void setTrimmingInputGroup(String trimmingInputGroup) {
        this.orderPhotoInfo.setTrimmingInputGroup(trimmingInputGroup);
    }

    public String getTrimmingInputGroup() {
        // Needs setTrimmingData to have supplied a value first; hasTrimmingData tells whether it
        // has.
        return this.trimmingData.getTrimmingInputGroup();
    }

    public boolean hasTrimmingData() {
        return this.getTrimmingData() != null;
    }

    /**
     * マルチスレッドでサムネイルを作成する
     */
    public void createThumbnailInMultiThread() {
        // Hands this photo to the thumbnail thread pool and returns at once; nothing here waits
        // for the result or reports it.
        TrimmingThumbnailCreatorThread thread = new TrimmingThumbnailCreatorThread(this);
        NeosThreadPoolManager.getInstance().getCreateThumbnailThreadPool().execute(thread);
    }

    /**
     * サムネイルを作成する
     */
    public void createThumbnail() {
        if (this.orderPhotoInfo.getCopiedFile() == null) {
            return;
        }

        try {
            File readFile = this.orderPhotoInfo.getCopiedFile();
            // A copied file that does not exist is skipped with nothing logged, and
            // trimmingThumbnail stays as it was.
            if (readFile.exists()) {
                // 画像を取得
                BufferedImage bf = ImageIO.read(readFile);
                // 画像の縦横比を求める
                final double aspectRatio = (double) bf.getWidth() / (double) bf.getHeight();
                int height;
                int width;
                // The long side is set to 2000 and the other side is scaled by the ratio, up or
                // down. 3000x4000 gives a ratio of 0.75 and a 1500x2000 thumbnail, 6000x4000 gives
                // 1.5 and 2000x1333, and a square image takes the landscape branch at 2000x2000.
                if (1.0 > aspectRatio) {
                    // 縦写真
                    height = (int) MAX_THUMB_HEIGHT;
                    width = (int) (MAX_THUMB_HEIGHT * aspectRatio);
                } else {
                    // 横写真
                    width = (int) MAX_THUMB_WIDTH;
                    height = (int) (MAX_THUMB_WIDTH / aspectRatio);
                }
                // リサイズする（カスタム型の画像は作成できないためRGBにする）
                final BufferedImage resizedImage = new BufferedImage(width, height,
                        bf.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : bf.getType());
                final Graphics2D g = resizedImage.createGraphics();
                g.drawImage(bf, 0, 0, width, height, null);
                g.dispose();
                // 保存する
                final File thumbnailFile = this.getThumbnailFile();
                // Overwrites any earlier file at the hashed path; trimmingThumbnail is set only
                // when the write does not throw.
                ImageIO.write(resizedImage, "jpg", thumbnailFile);
                this.trimmingThumbnail = thumbnailFile;
            }
        } catch (IOException e) {
            // Read and write failures are logged and not rethrown, so callers learn of a failure
            // only through existsThumbnail or trimmingThumbnail.
            logger.info("サムネイルの作成に失敗しました。", e);
        }
    }

    /**
     * サムネイルは存在するか
     */
    public boolean existsThumbnail() {
        return this.getThumbnailFile().exists();
    }

    public File getThumbnailFile() {
        // サムネイルの格納パス
        final String fileName = String.format("photos/%s.jpg", DigestUtils.md5Hex(this.orderPhotoInfo.getCopiedFile().toURI().toString()));
        return this.orderPhotoInfo.getOrder().getSaveDir().toPath().resolve(fileName).toFile();
    }

    /**
     * サムネイル画像を取得する
     */
    public Image getThumbnailImage() {
        // The thumbnail path is derived from the copied file, so without one there is no thumbnail.
        File readFile = this.orderPhotoInfo.getCopiedFile() == null ? null : getThumbnailFile();
        String getBy = "";
        if (readFile != null && readFile.exists()) {
            getBy = "thumbnailFile";
        } else if (this.orderPhotoInfo.getCopiedFile() != null) {
            // A set trimmingThumbnail with no file on disk means a thumbnail made earlier is gone,
            // so it is cleared and rebuilt synchronously; this call still shows the copied file,
            // and the rebuilt thumbnail is used next time.
            if (this.trimmingThumbnail != null) {
                this.trimmingThumbnail = null;
                this.createThumbnail();
            }
            readFile = this.orderPhotoInfo.getCopiedFile();
            getBy = "copiedFile";
        } else {
            readFile = this.orderPhotoInfo.getOrigFile();
            getBy = "origFile";
        }

        if (readFile.exists()) {
            // 画像を読み込む
            final String url = Paths.get(readFile.getPath()).toUri().toString();
            // Loads the image fitted within 2000 by 2000, keeping the aspect ratio, without
            // smoothing and in the background, so the returned image may still be loading.
            return new Image(url, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT, true, false, true);
        }
        // getBy names the source that was tried, for this log when that file is missing.
        logger.info(String.format("サムネイル画像の取得に失敗しました。(%s %s)", this.orderPhotoInfo.getName(), getBy));
        return null;
    }

    /**
     * アイテムを取得する
     */
    public Item getItem() {
        return item;
    }

    public TrimmingData getTrimmingData() {
        return trimmingData;
    }

    public void setTrimmingData(TrimmingData trimmingData) {
        this.trimmingData = trimmingData;
    }

    public File getTrimmingThumbnail() {
        return trimmingThumbnail;
    }
}
