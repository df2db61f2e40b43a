/*
 * Holds one photo of an order within a sub-event, together with its sample number, trim setting,
 * quantity, syasyoku and trimming input-group keys, and a list of absentee photos attached to it.
 * The syasyoku and trimming getters resolve their data by looking up the group key on the owning
 * order, so their results depend on what the order has registered. When the sub-event's goods
 * setting calls for self trimming, saveTrimmingFile reads the copied file's DPI from its JFIF
 * header or EXIF, gets crop lengths, settings and a rotated image from TrimmingInputService, crops
 * the image (adding a white frame when configured) and writes a JPEG that keeps the DPI. It then
 * points copiedFile at that JPEG; otherwise TrimmingFile simply takes copiedFile.
 */
package jp.norrolor.neosj.common.entity.order;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoItemSettings;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.feature.trimming.TrimmingInputService;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 依頼中の写真情報を保持するクラス。
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(exclude = "subEvent")
public class OrderPhotoInfo extends AbstractPhotoInfo {

    private static final long serialVersionUID = 1L;

    /** サブイベント */
    private final SubEvent subEvent;

    /** 試しプリNo. */
    private Integer sampleNo;
    /** トリミング有無 */
    private TrimIndicationType trimIndication;
    /** 枚数 */
    private Integer quantity;
    /** 不在者写真リスト */
    @NonNull
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.PRIVATE)
    private List<AbsenteePhotoInfo> absentPhotoList = new ArrayList<>();
    /** 写植入力グループID */
    @NonNull
    private String syasyokuInputGroup = "";
    /** トリミング入力グループID */
    @NonNull
    private String trimmingInputGroup = "";
    /** 写植入力グループID内選択番号 */
    private String syasyokuInputNumGroup = "";
    /** フチ有無 */
    private boolean isToggle = false;
    /** トリミングFile */
    @Setter(AccessLevel.NONE)
    protected File TrimmingFile;
    /** ロガー */
    private static Logger logger = LoggerFactory.getLogger(OrderPhotoInfo.class);

    /**
     * サブイベント指定のコンストラクタ
     *
     * @param subEvent サブイベント
     * @param origFile 元ファイルの{@link File}
     */
    OrderPhotoInfo(SubEvent subEvent, File origFile) {
        // The base class receives the order reached through the sub-event's middle category, which
        // getOrder() later returns. Field initializers have already run when fillNonNullFields is
        // called.
        super(subEvent.getMiddleCategory().getOrder(), origFile);
        this.subEvent = subEvent;
        fillNonNullFields();
    }

    /**
     * @return 不在者写真リストの読み取り専用リスト
     */
    public List<AbsenteePhotoInfo> getReadOnlyAbsenteePhotoList() {
        // The returned view rejects changes, so additions have to go through addAbsenteePhoto,
        // which applies the duplicate checks.
        return Collections.unmodifiableList(absentPhotoList);
    }

    /**
     * @return 不在者写真リスト
     */
    public Stream<AbsenteePhotoInfo> getAbsenteePhotoInfoStream() {
        // The stream reads the live ArrayList, so changing the list while the stream is still
        // being consumed raises ConcurrentModificationException.
        return absentPhotoList.stream();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillNonNullFields() {
        setSampleNo(nvl(sampleNo, 0));
        setSyasyokuInputGroup(nvl(syasyokuInputGroup, ""));
        setTrimmingInputGroup(nvl(trimmingInputGroup, ""));
        setAbsentPhotoList(nvlGet(absentPhotoList, ArrayList::new));
    }

    /**
     * 引数のファイルを元ファイルとする不在者写真情報を保持しているかどうかを返す。
     * <p>
     * 判定するのは自身が保持している不在者写真情報のみ。
     *
     * @param photoFile 写真ファイル
     */
    public boolean hasSameOrigFile(File photoFile) {
        // File.equals compares abstract pathnames, so two different path strings that point to the
        // same file are not treated as a match.
        return absentPhotoList.stream().anyMatch((pi) -> pi.getOrigFile().equals(photoFile));
    }

    /**
     * 不在者写真を作ってこの写真情報に登録する。
     * <p>
     * 指定されたファイルを保有するサブイベントが存在する場合、nullを返す。<br>
     * 指定されたファイルを保有する不在者写真が存在する場合、nullを返す。<br>
     *
     * @param file 元ファイル
     * @return 不在者写真情報
     */
    public AbsenteePhotoInfo addAbsenteePhoto(File file) {
        // A file already used by the sub-event, or already attached to this photo, is rejected.
        // The null return is the only sign of a duplicate, so callers must check for it.
        if (getSubEvent().hasSameOrigFile(file) || hasSameOrigFile(file)) {
            return null;
        }
        // The new absentee gets this photo info as its parent and is added at the end of the list.
        AbsenteePhotoInfo absenteePhotoInfo = new AbsenteePhotoInfo(this, file);
        absentPhotoList.add(absenteePhotoInfo);
        return absenteePhotoInfo;
    }

    /**
     * 引数のファイルを元ファイルとする{@link AbsenteePhotoInfo}を返す。
     *
     * @param file 元ファイル
     * @return {@link AbsenteePhotoInfo}
     */
    public AbsenteePhotoInfo getAbsenteePhotoInfo(File file) {
        // This is a linear scan that returns the first entry whose original file is equal by
        // File.equals. It returns null when none matches.
        for (AbsenteePhotoInfo photoInfo : absentPhotoList) {
            if (photoInfo.getOrigFile().equals(file)) {
                return photoInfo;
            }
        }
        return null;
    }

    /**
     * この写真情報の不在者写真を全削除する。
     */
    public void removeAllAbsenteePhotoInfo() {
        absentPhotoList.clear();
    }

    /**
     * この写真情報から不在者写真を削除する。
     *
     * @param absenteePhotoInfo 不在者写真情報
     */
    public void removeAbsenteePhotoInfo(AbsenteePhotoInfo absenteePhotoInfo) {
        // Removal uses List.remove(Object), so a match depends on AbsenteePhotoInfo equality. The
        // call does nothing when the entry is not in the list.
        absentPhotoList.remove(absenteePhotoInfo);
    }

    /**
     * 不在者写真リスト内のindexを移動する。
     * <p>
     * 主にindex付きfor文を回す場合に使う。
     *
     * @param fromIndex 移動元
     * @param toIndex 移動先
     */
    public void moveAbsenteePhotoIndex(int fromIndex, int toIndex) {
        ListUtils.moveIndex(absentPhotoList, fromIndex, toIndex);
    }

    /**
     * @return 不在者写真を1枚でも持っているかどうかを返す。
     */
    public boolean hasAbsentee() {
        return 0 < absentPhotoList.size();
    }

    /**
     * @return 商品IDを返す。
     */
    public String getItemId() {
        // The item ID comes from the sub-event's goods setting, so every photo of the same
        // sub-event returns the same value.
        return getSubEvent().getGoodsSampleTypeSetting().getItemId();
    }

    /**
     * @return 写植の写真合成情報を返す
     */
    public SyasyokuData getSyasyokuData() {
        // The group key (empty by default) is looked up on the order. The callers below treat a
        // null result as meaning that no syasyoku data is registered.
        return getOrder().getSyasyokuData(syasyokuInputGroup);
    }

    /**
     * @return 写植の写真合成情報を返す
     */
    public SyasyokuDataDetail getSyasyokuDataDetail() {
        final SyasyokuData syasyokudata = getSyasyokuData();

        if (syasyokudata == null) {
            return null;
        }

        // The detail is chosen by the photo's own orientation from getPhotoOrientation, not by
        // getPhotoOrientationForSyasyoku.
        return syasyokudata.getDetail(getPhotoOrientation());
    }

    /**
     * @return トリミングの写真合成情報を返す
     */
    public TrimmingData getTrimmingData() {
        // The key is the trimmingInputGroup field. saveTrimmingFile looks up trimming data under a
        // different, hashed key.
        return getOrder().getTrimmingData(trimmingInputGroup);
    }

    /**
     * @return トリミングの写真合成情報を返す
     */
    public TrimmingDataDetail getTrimmingDataDetail() {
        final TrimmingData trimmingdata = getTrimmingData();
        
        if (trimmingdata == null) {
            return null;
        }
        
        return trimmingdata.getTrimmingDataDetail();
    }

    /**
     * @return 写植の写真を返す
     */
    public Image getSyasyokuImage() {
        // This uses the same orientation-keyed detail as getSyasyokuDataDetail and returns that
        // detail's image.
        final SyasyokuData syasyokudata = getSyasyokuData();

        if (syasyokudata == null) {
            return null;
        }

        return syasyokudata.getDetail(getPhotoOrientation()).getImage();
    }

    /**
     * @return 写植の写真のマスク・反転モードを返す
     */
    public SyasyokuMode getSyasyokuMode() {
        final SyasyokuData syasyokudata = getSyasyokuData();

        if (syasyokudata == null) {
            return null;
        }

        return syasyokudata.getSyasyokuMode();
    }

    /**
     * @return 写植に使う写真の向きを返す
     */
    public PhotoOrientation getPhotoOrientationForSyasyoku() {
        // Any exception falls back to the base orientation. This includes a NullPointerException
        // when no trimming data is registered for the key.
        try {
            // フチありの場合は向きが反転する
            TrimmingData data = getTrimmingData();
            final TrimmingDataDetail dataDetail = data.getTrimmingDataDetail();

            if (dataDetail.isToggleFrame()) {
                // With the frame toggled, width and height are swapped. For example, a 4000x3000
                // photo is judged as 3000 wide and 4000 high, which gives PORTRAIT.
                int width = getHeight();
                int height = getWidth();

                // Exifで反転している場合は戻して正常に
                int exifOrientation = getExifOrientation();
                // EXIF orientation values 5 to 8 mean the image is stored transposed or turned a
                // quarter turn, so the swap is undone. A 4000x3000 photo with orientation 6 stays
                // 4000 by 3000 and gives LANDSCAPE.
                if (5 <= exifOrientation && exifOrientation <= 8) {
                    width = getWidth();
                    height = getHeight();
                }

                // A square photo, where height equals width, falls to PORTRAIT.
                if (height < width)
                    return PhotoOrientation.LANDSCAPE;
                else
                    return PhotoOrientation.PORTRAIT;
            } else {
                return super.getPhotoOrientation();
            }
        } catch (Exception e) {
            // 取得出来なかった場合は元の写真の向きで
            return super.getPhotoOrientation();
        }
    }

    /**
     * @return 写植に使う写真のExif情報の向き補正は有効かを返す
     */
    public boolean hasExifOrientationForSyasyoku() {
        // The method returns the trimming detail's hasTrimming flag. When no trimming data exists,
        // the resulting exception falls back to the photo's own EXIF-orientation flag.
        try {
            TrimmingData data = getTrimmingData();
            final TrimmingDataDetail dataDetail = data.getTrimmingDataDetail();

            return dataDetail.isHasTrimming();
        } catch (Exception e) {
            return hasExifOrientation();
        }
    }

    /**
     * ユーザの調整後のトリミングファイルを保存する
     *
     * @throws IOException コピーに失敗した場合
     */
    public void saveTrimmingFile() throws IOException {

        // 自社トリミングの場合はトリミング情報からトリミングする
        if (subEvent.getGoodsSampleTypeSetting().isSelfTrimming()) {
            // The output name is the MD5 hex of the sub-event ID plus the original file's URI. The
            // same photo therefore gets a separate trim file in each sub-event, and saving again
            // overwrites the same file.
            final String subPath = String.format("photos/%s_trim.jpg", DigestUtils.md5Hex(subEvent.getSubEventId() + origFile.toURI().toString()));
            final File destFile = new File(getOrder().getSaveDir(), subPath);

            // 保存先フォルダがなければ作成
            if (!destFile.getParentFile().exists()) {
                Files.createDirectories(destFile.getParentFile().toPath());
                if (destFile.getParentFile().mkdirs()) {
                    throw new IOException("コピー先ディレクトリの作成に失敗しました。");
                }
            }

            // 作成したコピーファイルからトリミングする
            String filePath = getCopiedFile().toString();

            // トリミング情報を今設定しているトリミング入力グループ情報から取得する
            String inputGroup = DigestUtils.md5Hex(getOrigFile().toString() + subEvent.getSubEventId());
            // This key is the MD5 of the original path followed by the sub-event ID, not the
            // trimmingInputGroup field. When nothing is stored under it, an empty TrimmingData
            // with a fresh detail is used, so the crop runs with the detail's defaults.
            TrimmingData orderTrimmingData = getOrder().getTrimmingData(inputGroup);
            if (orderTrimmingData == null) {
                orderTrimmingData = new TrimmingData();
                orderTrimmingData.setTrimmingDataDetail(new TrimmingDataDetail());
            }
            TrimmingDataDetail detail = orderTrimmingData.getTrimmingDataDetail();

            // TrimmingInputServiceに対応するサブイベント写真情報リストを作成
            final List<OrderPhotoInfo> list = new ArrayList<>();
            // The service is built on a one-element list holding this photo, so its lengths,
            // settings and rotated image all refer to this photo only.
            list.add(this);
            // サービスを生成
            final TrimmingInputService service = new TrimmingInputService(list, getOrder());
            File imageFile = new File(filePath);

            // Try-with-resources closes the stream. If no ImageIO reader recognizes the file, the
            // method returns without writing anything and without changing copiedFile or
            // TrimmingFile.
            try (ImageInputStream input = ImageIO.createImageInputStream(imageFile)) {

                // 指定した画像のMetaData読み取り
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                // 読み込むReaderがない場合
                if (!readers.hasNext()) {
                    return;
                }

                // 一番始めのReaderを使います
                ImageReader reader = readers.next();
                reader.setInput(input);
                // Only the metadata of image index 0 is read. The pixels used for the crop come
                // from the service's rotated image, not from this reader.
                IIOMetadata metadata = reader.getImageMetadata(0);

                // DPI(X方向) 単位ドット/英インチ
                int xdpi = 0;
                // DPI(Y方向) 単位ドット/英インチ
                int ydpi = 0;

                // JPEG以外はnull
                Node app0JFIF = findNode(metadata.getAsTree(metadata.getNativeMetadataFormatName()), "app0JFIF");

                // EXIF読み取り用のmetaData
                Metadata meta = ImageMetadataReader.readMetadata(imageFile);

                // JPEGの場合はApp0HeaderからDPIを取得
                if (app0JFIF != null) {

                    // The JFIF header attributes carry a unit code and integer densities. A
                    // missing attribute or a non-numeric value throws and ends in the catch below.
                    NamedNodeMap mapForDPI = app0JFIF.getAttributes();

                    // 取得したDPIの単位(resUnits) 1：インチ基準(X:xdotsPerInch,Y:ydotsPerInch),2:センチ基準(X:xdotsPerCentimeter,Y:ydotsPerCentimeter)
                    int resUnits = Integer.parseInt(mapForDPI.getNamedItem("resUnits").getNodeValue());
                    xdpi = Integer.parseInt(mapForDPI.getNamedItem("Xdensity").getNodeValue());
                    ydpi = Integer.parseInt(mapForDPI.getNamedItem("Ydensity").getNodeValue());

                    // With unit code 1, the densities are already dots per inch and are used as
                    // is.
                    if (resUnits == 1) {
                        logger.info(
                                getSubEvent().getName() + ": " + getOrigFile().getName() + " のDPI(JFIF) X: " + xdpi + ", Y: " + ydpi);
                    } else if (resUnits == 2) {
                        // 1インチは2.54センチのためcmをインチに変換。
                        xdpi *= 2.54;
                        // The compound assignment casts back to int. For example, 118 dots per
                        // centimetre becomes 118 × 2.54 = 299.72, which is stored as 299.
                        ydpi *= 2.54;

                        logger.info(
                                getSubEvent().getName() + ": " + getOrigFile().getName() + " のDPI(JFIF) X: " + xdpi + ", Y: " + ydpi);
                    } else {
                        // 単位が不明なためEXIFから情報取得
                        int[] dpi = getFileDpi(imageFile, meta);
                        // Any other unit code, such as 0, where JFIF gives only an aspect ratio,
                        // falls back to the EXIF resolution or the 300 default.
                        xdpi = dpi[0];
                        ydpi = dpi[1];
                    }
                    // JPEG以外の場合はEXIFからDPIを取得
                } else {
                    // Images without an app0JFIF node, which covers non-JPEG input, take their DPI
                    // from EXIF only.
                    int[] dpi = getFileDpi(imageFile, meta);
                    xdpi = dpi[0];
                    ydpi = dpi[1];
                }

                // The reader is no longer needed once the metadata and DPI have been taken.
                reader.dispose();

                // 画像トリミング処理（トリミング：無）
                double[] trimImageLength = service.getTrimPhotoLengthByFrame(detail.isToggleFrame(), false);
                // 各種写真情報を出力時の数値にて取得
                TrimmingPhotoItemSettings settings = service.getPhotoItemSettings(detail.isToggleFrame());

                // The detail's angle and frame toggle drive both the rotation and the crop, and
                // the DPI is passed on so the written JPEG keeps the source resolution.
                outputTrimmingImage(trimImageLength, settings, service.getRotateImage(
                        detail.getAngle(), detail.isToggleFrame(), true), detail, destFile.toPath().toString(), xdpi, ydpi);

            } catch (Exception e) {
                // Every failure, including parse errors and writer errors, is rethrown as the
                // unchecked NeosRuntimeException. Callers that catch only IOException will not see
                // these.
                throw new NeosRuntimeException("トリミングファイルの出力処理中に失敗しました。", e);
            }

            // After a successful write, outputTrimmingImage has set TrimmingFile to the new JPEG.
            // copiedFile is pointed at it so later users of the copied file get the trimmed image.
            copiedFile = TrimmingFile;

        } else {
            // Without self trimming no image work is done, and the trim file is simply the
            // existing copy.
            TrimmingFile = copiedFile;
        }
    }

    /**
     * 指定されたノード名を持つノードを探す
     *
     * @param node 探索の起点となるノード
     * @param name ノード名
     * @return 見つかったノード。見つからない場合はnull
     */
    private static Node findNode(Node node, String name) {
        // 一致すれば自分を返す
        if (node.getNodeName().equalsIgnoreCase(name)) {

            // Names are matched ignoring case, so "app0jfif" would also match.
            return node;
        }

        // 子ノードを再帰的に探す
        Node child = node.getFirstChild();
        // The search is depth-first in document order and returns the first match. It returns null
        // when nothing in the subtree matches.
        while (child != null) {
            Node result = findNode(child, name);
            if (result != null) {
                return result;
            }
            child = child.getNextSibling();
        }

        return null;
    }

    /**
     * EXIF情報からDPIを取得する
     */
    protected int[] getFileDpi(File file, Metadata meta) throws IOException {

        // EXIF情報からDPI(X,Y)を取得(EXIFが存在しない場合はnull)
        ExifIFD0Directory subDir = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);

        // Both values stay 0 when there is no IFD0 directory or when neither resolution tag is
        // present.
        int x = 0, y = 0;
        if (subDir != null) {
            if (subDir.getString(ExifIFD0Directory.TAG_X_RESOLUTION) != null) {
                x = subDir.getInteger(ExifIFD0Directory.TAG_X_RESOLUTION);
            }
            if (subDir.getString(ExifIFD0Directory.TAG_Y_RESOLUTION) != null) {
                y = subDir.getInteger(ExifIFD0Directory.TAG_Y_RESOLUTION);
            }
            logger.info(getSubEvent().getName() + ": " + getOrigFile().getName() + " のDPI(EXIF) X: " + x + ", Y: " + y);
        }
        // 取得できない場合は300を指定
        if (x == 0 && y == 0) {
            // The 300 default applies only when both values are 0. If only one tag exists, for
            // example X = 72, the result is {72, 0}.
            x = 300;
            y = 300;
        }

        return new int[] { x, y };
    }

    /**
     * トリミング情報を基にコピーファイルからトリミング処理を実行し、トリミング対象ディレクトリに出力する。
     */
    private void outputTrimmingImage(double[] trimImageLength, TrimmingPhotoItemSettings settings,
            Image rotatedImage, TrimmingDataDetail detail, String savePath, int xdpi, int ydpi) {
        // 拡大率から計算した値をもとにトリミング実行処理を行う。
        double zoomRatio = detail.getZoomPercentage() / 100.0;
        // Indices 0 and 1 hold the frameless width and height, and indices 2 and 3 the framed
        // ones, as the two log lines show. The viewport is the source area that gets cropped: a
        // length of 1000 at 200% zoom gives a 500-pixel crop.
        double width = trimImageLength[0];
        double height = trimImageLength[1];
        double viewportWidth = trimImageLength[0] / zoomRatio;
        double viewportHeight = trimImageLength[1] / zoomRatio;

        logger.info(String.format("%s: %s のフチなしの幅: %f, 高さ: %f", getSubEvent().getName(),
                getOrigFile().getName(), width, height));
        logger.info(String.format("%s: %s のフチありの幅: %f, 高さ: %f", getSubEvent().getName(),
                getOrigFile().getName(), trimImageLength[2], trimImageLength[3]));

        // The margin is half the gap between the framed and frameless lengths, scaled back by
        // zoom. With framed 1200, frameless 1000 and 200% zoom, it is (600 − 500) / 2 = 50 pixels
        // per side.
        if (settings.getFrameWidth() > 0.0) {
            // フチ幅[px]を計算する。表示上の飾り枠は拡大率分縮小されているため戻す。
            int horizontalFrameWidth = (int) Math.round(
                    (trimImageLength[2] / zoomRatio - viewportWidth) / 2.0);
            int verticalFrameWidth = (int) Math.round(
                    (trimImageLength[3] / zoomRatio - viewportHeight) / 2.0);

            // JavaFX -> AWTに戻し
            SwingFXUtils.fromFXImage(rotatedImage, null);
            // フチを付けた画像
            final BufferedImage addFrameImage = new BufferedImage(
                    (int) rotatedImage.getWidth() + horizontalFrameWidth * 2, (int) rotatedImage.getHeight() + verticalFrameWidth * 2, BufferedImage.TYPE_INT_RGB);

            // 白で塗りつぶし
            Graphics g = addFrameImage.getGraphics();
            // The canvas grows by twice the margin on each axis and is filled white. The rotated
            // image is then drawn offset by the margin, which leaves a white border.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, (int) rotatedImage.getWidth() + horizontalFrameWidth * 2, (int) rotatedImage.getHeight() + verticalFrameWidth * 2);
            // オリジナル画像をコピー
            g.drawImage(SwingFXUtils.fromFXImage(rotatedImage, null), horizontalFrameWidth, verticalFrameWidth, null);
            g.dispose();

            // AWT -> JavaFXに戻し
            rotatedImage = SwingFXUtils.toFXImage(addFrameImage, null);
            width = trimImageLength[0] + (horizontalFrameWidth * 2);
            height = trimImageLength[1] + (verticalFrameWidth * 2);
            // The viewport grows by the same two margins, so the crop keeps the white border. For
            // example, 500 + 2 × 50 = 600.
            viewportWidth = Math.round(viewportWidth + (horizontalFrameWidth * 2));
            viewportHeight = Math.round(viewportHeight + (verticalFrameWidth * 2));
        }

        // 移動量を出力時の数値に合わせる。
        double moveX = trimImageLength[0] / settings.getPhotoWidthMM() * detail.getOffsetX();
        // Offsets in millimetres are turned into pixels using the frameless length per millimetre.
        // For example, 1000 px / 100 mm × 5 mm = 50 px.
        double moveY = trimImageLength[1] / settings.getPhotoHeightMM() * detail.getOffsetY();

        // 中心(X):画像幅/2
        double centerX = rotatedImage.getWidth() / 2.0;

        // 中心(Y):画像高さ/2
        double centerY = rotatedImage.getHeight() / 2.0;

        // 切り取り開始点(X)
        double leftTopX = centerX - (viewportWidth / 2.0) + moveX;

        // 切り取り開始点(Y)
        double leftTopY = centerY - (viewportHeight / 2.0) + moveY;

        // JavaFX -> AWTに戻し
        final BufferedImage image = SwingFXUtils.fromFXImage(rotatedImage, null);
        // 切り取り
        final BufferedImage trimmingImage = image.getSubimage((int) leftTopX, (int) leftTopY, (int) viewportWidth, (int) viewportHeight);
        // RGB形式の出力用画像
        BufferedImage bufImageRGB = new BufferedImage(trimmingImage.getWidth(), trimmingImage.getHeight(), BufferedImage.TYPE_INT_RGB);

        // トリミング画像をコピー
        Graphics g = bufImageRGB.getGraphics();
        // The crop rectangle is centred on the image and shifted by the move values. For a
        // 2000-wide image with a 500 viewport and a 50 move, it starts at x = 1000 − 250 + 50 =
        // 800. getSubimage throws when the rectangle leaves the image bounds and shares pixels
        // with its source. Copying into a new TYPE_INT_RGB image gives the JPEG writer an image
        // with no alpha.
        g.drawImage(trimmingImage, 0, 0, null);
        g.dispose();

        File file = new File(savePath);
        ImageWriter writer = null;

        // iter.next() throws NoSuchElementException when no JPEG writer is installed. Quality 1.0
        // asks the writer for its highest compression quality.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(file)) {
            // 出力形式
            Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
            // JPEG用のImageWriterを選択
            writer = iter.next();

            // 書き込み用のパラメータ
            ImageWriteParam param = writer.getDefaultWriteParam();
            // 処理モード 明示的に圧縮品質を指定する場合は、ModeExplicitにする
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // 圧縮品質の設定 1が最大（最高品質） 0が最小
            param.setCompressionQuality(1.0f);

            // メタデータ情報を設定（DPI対策用）
            IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bufImageRGB), param);
            // The densities are written into the default JFIF metadata before the write, since
            // they would otherwise not carry the source DPI.
            setDPI(metadata, xdpi, ydpi);

            writer.setOutput(ios);
            // 出力
            writer.write(null, new IIOImage(bufImageRGB, null, metadata), param);
            writer.dispose();
        } catch (IOException e) {
            throw new NeosRuntimeException("トリミングファイルの出力に失敗しました。", e);
        } finally {
            if (writer != null) {
                writer.dispose();
            }
        }

        // The log reports the source size and the output crop size. Zoom and offsets are cut to
        // int here only for display.
        logger.info(String.format(
                        "%s: %s の解像度: %d x %d, 出力後の解像度: %d x %d, トリミング情報 回転: %.1f, 拡大・縮小: %d%%, 移動 X: %d, Y: %d, 枠の切り替え:%s",
                        getSubEvent().getName(), getOrigFile().getName(), getWidth(), getHeight(),
                        (int) viewportWidth, (int) viewportHeight,
                        detail.getAngle(), (int) detail.getZoomPercentage(), (int) detail.getOffsetX(),
                        (int) detail.getOffsetY(), detail.isToggleFrame() ? "有" : "無"));

        // TrimmingFile is set only after the write has succeeded. saveTrimmingFile then copies it
        // to copiedFile.
        TrimmingFile = file;
    }

    /**
     * メタデータにDPIを設定する
     *
     * @param metadata メタデータ
     * @param xdpi X方向DPI
     * @param ydpi Y方向DPI
     */
    private static void setDPI(IIOMetadata metadata, int xdpi, int ydpi) {
        try {
            // The native JPEG metadata tree is expected to contain an app0JFIF node. If it does
            // not, item(0) is null, and the resulting exception is wrapped below.
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
            IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            jfif.setAttribute("Xdensity", Integer.toString(xdpi));
            jfif.setAttribute("Ydensity", Integer.toString(ydpi));

            // resUnits = 1 <- 単位「ppi」指定
            jfif.setAttribute("resUnits", "1");
            // resUnits is fixed to 1, so readers treat the densities as dots per inch, which
            // matches the conversion done in saveTrimmingFile.
            metadata.setFromTree("javax_imageio_jpeg_image_1.0", root);
        } catch (Exception e) {
            throw new NeosRuntimeException("トリミングファイルの出力処理中に失敗しました。", e);
        }
    }
}
