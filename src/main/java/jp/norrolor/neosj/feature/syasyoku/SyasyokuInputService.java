/*
 * Builds syasyoku input data for the given order photos, grouped by output size name, with a
 * landscape and a portrait detail for each size. A cursor made of a size index, an orientation and
 * a photo index walks through the sizes. Within a size, landscape comes before portrait, and only
 * the orientations the size needsInput are visited. Advancing from landscape to portrait copies
 * text, font and alignment across. commitToOrder writes the sizes up to the cursor into the order
 * under fresh group keys and drops groups that no photo refers to any more.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SyasyokuConfig;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuDummyPhotoInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * 写植入力画面のサービス（サイズ・向きごとに写植を入力し、注文に書き込む）
 * <p>サイズごとに横、縦の順に、入力が必要な向きだけを入力する。文字は最初の向きで入力し、次の向きに引き継ぐ。</p>
 */
public class SyasyokuInputService {

    /** 「出力サイズ」ごとの入力情報 */
    private final List<SyasyokuItemSizeInputInfo> itemSizeInputInfoList = new ArrayList<>();

    /**
     * Index into itemSizeInputInfoList; it stays in range only if callers check hasNextInputInfo
     * and hasReviewInputInfo before moving.
     */
    private int currentItemSizeIndex;

    private PhotoOrientation currentPhotoOrientation;

    /**
     * Index into the current orientation's photo list; reset to 0 on every size or orientation
     * change.
     */
    private int currentPhotoIndex;

    /**
     * Image of the current photo; refreshed by setCurrentImage after each cursor move.
     */
    private Image currentImage;

    public SyasyokuInputService(List<OrderPhotoInfo> targetPhotoList, Order order) {
        ItemInfoService itemInfoService = new ItemInfoService();
        // Each photo is paired with its trimming item, looked up by the order's menu type and the
        // photo's item id.
        List<SyasyokuPhotoInfo> photoList = targetPhotoList.stream()
                .map(p -> new SyasyokuPhotoInfo(p, itemInfoService.getItemForTrimming(order.getMenuType(), p.getItemId())))
                .collect(Collectors.toList());

        SyasyokuConfig config = BasicDefaultConfig.load().getSyasyokuConfig();
        // サイズは最初の写真が現れた順
        for (String sizeName : photoList.stream().map(SyasyokuPhotoInfo::getItemSizeName).distinct().collect(Collectors.toList())) {
            SyasyokuItemSizeInputInfo sizeInfo = new SyasyokuItemSizeInputInfo(sizeName);
            photoList.stream().filter(p -> sizeName.equals(p.getItemSizeName())).forEach(sizeInfo::addPhotoInfo);
            sizeInfo.addDummyPhotoInfo();
            sizeInfo.setSyasyokuData(createSyasyokuData(sizeInfo, config));
            itemSizeInputInfoList.add(sizeInfo);
        }

        // An empty photo list leaves no sizes, and getFirstOrientation then fails on get(0), so at
        // least one photo is required. The image is set last because it reads the cursor.
        currentItemSizeIndex = 0;
        currentPhotoOrientation = getFirstOrientation();
        setCurrentImage();
    }

    /**
     * サイズの写植データを作る。写真に入力済みの写植があればその内容を引き継ぎ、なければ基本設定の既定値にする。
     * 入力グループは確定ごとに新しく発行する。
     */
    private SyasyokuData createSyasyokuData(SyasyokuItemSizeInputInfo sizeInfo, SyasyokuConfig config) {
        // The first photo of the size is the template: its existing data is cloned rather than
        // shared, and otherwise config defaults are used.
        SyasyokuPhotoInfo firstPhoto = sizeInfo.getAllPhotoInfoList().get(0);
        SyasyokuData data;
        if (firstPhoto.hasSyasyokuData()) {
            data = firstPhoto.getSyasyokuData().clone();
        } else {
            data = new SyasyokuData();
            data.setSyasyokuMode(config.getSyasyokuMode());
            data.setLandscapeDetail(createDetail(config));
            data.setPortraitDetail(createDetail(config));
        }
        // A new 32-character key made from a random UUID with its dashes removed. Commit therefore
        // adds a new map entry instead of overwriting the old group, which the prune then drops
        // once no photo points at it.
        data.setSyasyokuInputGroup(UUID.randomUUID().toString().replace("-", ""));
        data.setItemSizeName(sizeInfo.getSizeName());

        // 写真のない向きも送信時に画像にするため、両方の向きに大きさを持たせる
        for (PhotoOrientation orientation : PhotoOrientation.values()) {
            SyasyokuPhotoInfo photoInfo = new SyasyokuDummyPhotoInfo(firstPhoto, orientation);
            SyasyokuDataDetail detail = data.getDetail(orientation);
            SyasyokuAreaSettings area = createAreaSettings(photoInfo);
            // Millimetres are converted to px and rounded to whole pixels for storage.
            detail.setItemWidth((int) Math.round(ScaleUtils.mmToPx(photoInfo.getItemWidth())));
            detail.setItemHeight((int) Math.round(ScaleUtils.mmToPx(photoInfo.getItemHeight())));
            detail.setAreaX((int) Math.round(area.getMarginLeft()));
            // The area sits at the bottom, so its top y is item height minus bottom margin minus
            // area height; for example, 1000 px, 50 px and 200 px give y = 750.
            detail.setAreaY((int) Math.round(detail.getItemHeight() - area.getMarginBottom() - area.getHeight()));
            detail.setAreaWidth((int) Math.round(area.getWidth()));
            detail.setAreaHeight((int) Math.round(area.getHeight()));
        }
        return data;
    }

    /**
     * Defaults for a new detail: text starts empty, font size is fixed at 12 rather than read from
     * the config, and the remaining values come from the config.
     */
    private SyasyokuDataDetail createDetail(SyasyokuConfig config) {
        SyasyokuDataDetail detail = new SyasyokuDataDetail();
        detail.setText("");
        detail.setFontName(config.getFontName());
        detail.setFontSize(12);
        detail.setFontColor(config.getFontColorWeb());
        detail.setHAlign(config.getHAlign());
        detail.setVAlign(config.getVAlign());
        detail.setMarginTop(config.getMarginTop());
        detail.setMarginLeft(config.getMarginLeft());
        detail.setMarginRight(config.getMarginRight());
        detail.setMarginBottom(config.getMarginBottom());
        detail.setLineSpaceUpper(config.getLineSpaceUpper());
        detail.setLineSpaceLower(config.getLineSpaceLower());
        return detail;
    }

    /**
     * 品目の文字設定（mm）から写植エリア（px）を作る。エリアは写真の下端に置く。
     */
    private SyasyokuAreaSettings createAreaSettings(SyasyokuPhotoInfo photoInfo) {
        ItemString itemString = photoInfo.getItemString();
        SyasyokuAreaSettings settings = new SyasyokuAreaSettings();
        // Each mm value is truncated by intValue before conversion, so 10.7 mm is converted as 10
        // mm.
        settings.setWidth(ScaleUtils.mmToPx(itemString.getWidth().intValue()));
        settings.setHeight(ScaleUtils.mmToPx(itemString.getHeight().intValue()));
        settings.setMarginTop(ScaleUtils.mmToPx(itemString.getMarginTop().intValue()));
        settings.setMarginBottom(ScaleUtils.mmToPx(itemString.getMarginBottom().intValue()));
        settings.setMarginRight(ScaleUtils.mmToPx(itemString.getMarginRight().intValue()));
        settings.setMarginLeft(ScaleUtils.mmToPx(itemString.getMarginLeft().intValue()));
        return settings;
    }

    private SyasyokuItemSizeInputInfo getCurrentItemSizeInputInfo() {
        return itemSizeInputInfoList.get(currentItemSizeIndex);
    }

    /** 現在のサイズで最初に入力する向き */
    private PhotoOrientation getFirstOrientation() {
        // Landscape first when this size needs it, otherwise portrait; portrait is also chosen
        // when neither orientation needs input.
        return getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.LANDSCAPE) ? PhotoOrientation.LANDSCAPE : PhotoOrientation.PORTRAIT;
    }

    private void setCurrentImage() {
        // Every cursor move must call this, or getImage keeps returning the previous photo's
        // image.
        currentImage = getCurrentPhotoInfo().getImage();
    }

    /**
     * @return 表示中の写真（ダミーを含む）
     */
    public SyasyokuPhotoInfo getCurrentPhotoInfo() {
        return getCurrentItemSizeInputInfo().getPhotoInfoList(currentPhotoOrientation).get(currentPhotoIndex);
    }

    /**
     * @return 入力中の向き
     */
    public PhotoOrientation getCurrentPhotoOrientation() {
        return currentPhotoOrientation;
    }

    public boolean isCurrentPhotoInfoDummy() {
        return getCurrentPhotoInfo().isDummy();
    }

    /**
     * @return 入力中のサイズ・向きの写植データ詳細
     */
    public SyasyokuDataDetail getSyasyokuDataDetail() {
        return getCurrentItemSizeInputInfo().getSyasyokuData().getDetail(currentPhotoOrientation);
    }

    /**
     * @return 表示中の写真の画像
     */
    public Image getImage() {
        return currentImage;
    }

    /**
     * Item size and frame width in px, left unrounded, unlike the rounded values stored in the
     * detail.
     */
    public SyasyokuPhotoItemSettings getPhotoItemSettings() {
        SyasyokuPhotoInfo photoInfo = getCurrentPhotoInfo();
        SyasyokuPhotoItemSettings settings = new SyasyokuPhotoItemSettings();
        settings.setItemWidth(ScaleUtils.mmToPx(photoInfo.getItemWidth()));
        settings.setItemHeight(ScaleUtils.mmToPx(photoInfo.getItemHeight()));
        settings.setFrameWidth(ScaleUtils.mmToPx(photoInfo.getItemFrameWidth()));
        return settings;
    }

    /**
     * Built afresh on each call from the current photo's item text settings.
     */
    public SyasyokuAreaSettings getSyasyokuAreaSetting() {
        return createAreaSettings(getCurrentPhotoInfo());
    }

    /**
     * @return 入力中の向きの写植画像
     */
    public Image getSyasyokuImage() {
        return getSyasyokuImage(currentPhotoOrientation);
    }

    /**
     * @return 指定の向きの写植画像
     */
    public Image getSyasyokuImage(PhotoOrientation photoOrientation) {
        // Only the orientation can be chosen; the size is always the current one.
        return getCurrentItemSizeInputInfo().getSyasyokuData().getDetail(photoOrientation).getImage();
    }

    public String getScreenTitle() {
        // Example: a size named L in portrait gives L：写植入力（縦向き）.
        return String.format("%s：写植入力（%s）", getCurrentItemSizeInputInfo().getSizeName(),
                currentPhotoOrientation.isLandscape() ? "横向き" : "縦向き");
    }

    public String getTargetFileLabelString() {
        // ダミーは数えない
        int targetNum = (int) getCurrentItemSizeInputInfo().getAllPhotoInfoList().stream().filter(p -> !p.isDummy()).count();
        SyasyokuPhotoInfo photoInfo = getCurrentPhotoInfo();
        // The count covers real photos of both orientations of the size; 3 give the suffix 他、全3枚,
        // while a single photo gives no suffix.
        String totalNumber = 1 < targetNum ? String.format("他、全%s枚", targetNum) : "";
        return String.format("「%s」%s%sに写植中", photoInfo.getSubEventName(), photoInfo.getFileName(), totalNumber);
    }

    public boolean hasMultiplePhotos() {
        // Counts only real photos in the current orientation, so a dummy alone or a single real
        // photo gives false.
        return 1 < getCurrentItemSizeInputInfo().getPhotoInfoList(currentPhotoOrientation).stream().filter(p -> !p.isDummy()).count();
    }

    /**
     * @return 前に入力が必要なサイズ・向きがあるか
     */
    public boolean hasReviewInputInfo() {
        // Mirrors the two branches of reviewInputInfo: portrait after a landscape step, or any
        // size after the first.
        return (!currentPhotoOrientation.isLandscape() && getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.LANDSCAPE))
                || 0 < currentItemSizeIndex;
    }

    /**
     * 前の入力（同じサイズの横、なければ前のサイズの最後の向き）に戻る
     */
    public void reviewInputInfo() {
        // Callers must check hasReviewInputInfo first: otherwise, on the first size the index
        // would become -1 and the next lookup would fail. Stepping back to a size lands on
        // portrait when that size needs it.
        if (!currentPhotoOrientation.isLandscape() && getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.LANDSCAPE)) {
            currentPhotoOrientation = PhotoOrientation.LANDSCAPE;
        } else {
            currentItemSizeIndex--;
            currentPhotoOrientation = getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.PORTRAIT) ? PhotoOrientation.PORTRAIT : PhotoOrientation.LANDSCAPE;
        }
        currentPhotoIndex = 0;
        setCurrentImage();
    }

    /**
     * @return 次に入力が必要なサイズがあるか
     */
    public boolean hasNextInputInfo() {
        // A pending portrait step of the current size is not counted here;
        // needsNextOrientationInput reports that.
        return currentItemSizeIndex + 1 < itemSizeInputInfoList.size();
    }

    /**
     * 同じサイズの縦に進む（横の入力を引き継ぐ）か、次のサイズの最初の向きに進む
     */
    public void nextInputInfo() {
        // Only text, font and alignment are copied; portrait keeps its own margins, line spacing
        // and area. Each advance from landscape overwrites these portrait values again.
        if (needsNextOrientationInput()) {
            SyasyokuData data = getCurrentItemSizeInputInfo().getSyasyokuData();
            SyasyokuDataDetail landscape = data.getLandscapeDetail();
            SyasyokuDataDetail portrait = data.getPortraitDetail();
            portrait.setText(landscape.getText());
            portrait.setFontName(landscape.getFontName());
            portrait.setFontSize(landscape.getFontSize());
            portrait.setFontColor(landscape.getFontColor());
            portrait.setHAlign(landscape.getHAlign());
            portrait.setVAlign(landscape.getVAlign());
            currentPhotoOrientation = PhotoOrientation.PORTRAIT;
        } else {
            // Callers must check hasNextInputInfo, because an index past the last size fails in
            // getFirstOrientation.
            currentItemSizeIndex++;
            currentPhotoOrientation = getFirstOrientation();
        }
        currentPhotoIndex = 0;
        setCurrentImage();
    }

    /**
     * @return 文字を入力できる向きか（文字は最初の向きで入力する）
     */
    public boolean isPossibleInputText() {
        // In portrait after a landscape step, text cannot be edited, so it keeps the value copied
        // from landscape.
        return currentPhotoOrientation.isLandscape() || !getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.LANDSCAPE);
    }

    /**
     * @return 同じサイズで次の向きの入力がいるか
     */
    public boolean needsNextOrientationInput() {
        return currentPhotoOrientation.isLandscape() && getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.PORTRAIT);
    }

    /**
     * 同じ向きの次の写真を表示する（最後の次は最初）
     */
    public void nextPhotoInfo() {
        // Wraps around: with 3 photos, index 2 becomes 3, which is not below 3, so it returns to
        // 0.
        currentPhotoIndex++;
        if (getCurrentItemSizeInputInfo().getPhotoInfoList(currentPhotoOrientation).size() <= currentPhotoIndex) {
            currentPhotoIndex = 0;
        }
        setCurrentImage();
    }

    /**
     * 入力した写植を注文に書き込む（入力を終えたサイズまで）
     * <p>写真は新しい入力グループを指し、どの写真も指さなくなった写植データは注文から除く。</p>
     */
    public void commitToOrder(Order order) {
        // Only sizes up to and including the current one are written, so stopping part way leaves
        // later sizes' photos on their old groups.
        for (SyasyokuItemSizeInputInfo sizeInfo : itemSizeInputInfoList.subList(0, currentItemSizeIndex + 1)) {
            SyasyokuData data = sizeInfo.getSyasyokuData().clone();
            // The group key is fixed at construction, so committing again replaces the entry under
            // the same key.
            order.getSyasyokuDataMap().put(data.getSyasyokuInputGroup(), data);
            sizeInfo.getAllPhotoInfoList().stream()
                    .filter(p -> !p.isDummy())
                    .forEach(p -> p.setSyasyokuInputGroup(data.getSyasyokuInputGroup()));
        }
        // Removes every group that no photo of the order refers to, such as a size's previous
        // group once all its photos point to the new key.
        order.getSyasyokuDataMap().keySet().removeIf(group -> order.getAllOrderPhotoInfoStream()
                .noneMatch(p -> group.equals(p.getSyasyokuInputGroup())));
    }

    /**
     * ガイドの表示を基本設定に保存する
     */
    public void saveGuideLineVisibility(boolean showGuide) {
        // Loads, changes and saves the whole config on each call, so the other settings are
        // written back as they were loaded.
        BasicDefaultConfig config = BasicDefaultConfig.load();
        config.getSyasyokuConfig().setShowGuide(showGuide);
        config.saveToFile();
    }
}
