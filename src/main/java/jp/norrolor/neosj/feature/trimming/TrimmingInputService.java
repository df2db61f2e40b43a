/*
 * Runs one trimming-input session over a list of order photos. The constructor looks up each
 * photo's item record, groups the photos by item size name into TrimmingItemSizeInputInfo entries,
 * gives every photo a TrimmingData (a clone of the order's saved entry or a new one), and then
 * loads the bitmap of photo 0 in group 0. Two cursors, currentItemSizeIndex and currentPhotoIndex,
 * pick the photo that nearly every getter, size calculation and rotation reads, and the navigation
 * methods move them and refresh currentImage. Edits stay on the photos' own TrimmingData until
 * commitToOrder writes trimmed entries into the order and removes untrimmed ones. Subclasses can
 * hook in through getInitializedTrimmingDataDetail, createTrimmingDetailForOtherOrientation and
 * postNextInputInfo.
 */
package jp.norrolor.neosj.feature.trimming;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Dimension2D;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.TrimmingConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.TrimmingDataDetail;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.trimming.TrimmingAreaSettings;
import jp.norrolor.neosj.common.entity.trimming.TrimmingInputInfo;
import jp.norrolor.neosj.common.entity.trimming.TrimmingItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoInfo;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoItemSettings;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * トリミング入力
 *
 */
public class TrimmingInputService {

	/**
	 * One entry per distinct item size name, in the order each name first appears in the target
	 * photo list; this list is never changed after the constructor.
	 */
	public List<TrimmingItemSizeInputInfo> itemSizeInputInfoList;
	/**
	 * Valid range is 0 to size-1. nextInputInfo and reviewInputInfo can leave it outside that
	 * range, and then getCurrentInputInfo returns null.
	 */
	private int currentItemSizeIndex;
	/**
	 * Index into the current group's photo list. It is reset to 0 whenever the size group changes.
	 */
	private int currentPhotoIndex;
	/**
	 * Bitmap returned by getImage. It is rebuilt only by setCurrentImage, so it follows the
	 * cursors only after methods that call that.
	 */
	private Image currentImage;
	private PhotoOrientation currentPhotoOrientation = PhotoOrientation.LANDSCAPE;

	protected TrimmingConfig config;
	protected ItemInfoService itemInfoService = new ItemInfoService();

	public TrimmingInputService(List<OrderPhotoInfo> targetPhotoList, Order order) {
		// The steps run in a fixed order. TrimmingData must be attached, and index 0 set, before
		// setCurrentImage reads the current photo. At least one target photo is needed, because
		// ArrayList.get(0) on an empty group list throws IndexOutOfBoundsException.
		config = BasicDefaultConfig.load().getTrimmingConfig();
		// 「品目_出力サイズ」ごとの入力情報
		itemSizeInputInfoList = createItemSizeInputInfoList(targetPhotoList);
		// 対象index（「品目_出力サイズ」）の初期化
		currentItemSizeIndex = 0;

		// TrimmingData系の初期化
		initTrimmingData(order);

		// 表示用情報の作成
		// 現在表示対象画像
		setCurrentImage();
	}

	/**
	 * 「品目_出力サイズ」ごとの入力情報
	 *
	 * @param targetPhotoList
	 * @return
	 */
	private List<TrimmingItemSizeInputInfo> createItemSizeInputInfoList(List<OrderPhotoInfo> targetPhotoList) {

		// マスタデータ連携
		List<TrimmingPhotoInfo> photoList = new ArrayList<TrimmingPhotoInfo>();
		// The item master record is looked up from the photo's order menu type and its item id.
		for (OrderPhotoInfo orderPhotoInfo : targetPhotoList) {
			// 品目マスタ情報の取得
			Item item = itemInfoService.getItemForTrimming(orderPhotoInfo.getOrder().getMenuType(), orderPhotoInfo.getItemId());
			// 品目単位情報の初期マッピング
			photoList.add(new TrimmingPhotoInfo(orderPhotoInfo, item));
		}

		// 「品目_出力サイズ」ごとの入力情報に分割
		List<TrimmingItemSizeInputInfo> itemSizeInputInfoList = new ArrayList<TrimmingItemSizeInputInfo>();
		// distinct() keeps the order of first appearance. For photos named A, B, A, the groups are
		// [A, B], and group A holds the first and third photos in their original order.
		List<String> itemSizeNameList = photoList.stream().map(p -> p.getItemSizeName()).distinct().collect(Collectors.toList());
		for (String itemSizeName : itemSizeNameList) {
			// 初期化
			TrimmingItemSizeInputInfo sizeInfo = new TrimmingItemSizeInputInfo(itemSizeName);
			// 対象「品目_出力サイズ」に該当する画像を追加
			photoList.stream().filter(p -> itemSizeName.equals(p.getItemSizeName())).forEach(p -> sizeInfo.addPhotoInfo(p));
			// 追加
			itemSizeInputInfoList.add(sizeInfo);
		}

		return itemSizeInputInfoList;
	}

	/**
	 * 「品目_画像」毎のTrimmingData設定
	 *
	 * @param order
	 */
	private void initTrimmingData(Order order) {
		for (TrimmingItemSizeInputInfo sizeInfo : itemSizeInputInfoList) {
			for (TrimmingPhotoInfo photoInfo : sizeInfo.getPhotoInfoList()) {
				// 取り込み済みデータか否か
				String fileName = photoInfo.getOrigFilePath();
				// The lookup key is the MD5 hex of the original file path joined with the
				// sub-event id. The same file under the same sub-event gives the same key,
				// whichever size group it sits in.
				String inputGroup = DigestUtils.md5Hex(fileName + photoInfo.getSubEventId());

				TrimmingData orderTrimmingData = order.getTrimmingData(inputGroup);
				TrimmingData trimmingData;
				// A saved entry is taken from the order through clone(). A new entry gets the key,
				// the group's size name and a detail from the overridable initializer.
				if (orderTrimmingData != null) {
					// 取り込み済みデータ
					trimmingData = orderTrimmingData.clone();
				} else {
					// 新規データ
					trimmingData = new TrimmingData();
					// 対象グループ（品目_画像）
					trimmingData.setTrimmingInputGroup(inputGroup);
					// 品目サイズ
					trimmingData.setItemSizeName(sizeInfo.getSizeName());

					TrimmingDataDetail trimmingDataDetail = getInitializedTrimmingDataDetail(sizeInfo);

					trimmingData.setTrimmingDataDetail(trimmingDataDetail);
				}

				// 品目単位情報にセット
				photoInfo.setTrimmingData(trimmingData);
			}
		}
	}

	/**
	 * 「品目_出力サイズ」毎の設定値から、対象PhotoInfoのTrimmingDataを初期化。
	 * 
	 * @param sizeInfo
	 * @return
	 */
	protected TrimmingDataDetail getInitializedTrimmingDataDetail(TrimmingItemSizeInputInfo sizeInfo) {
		// By default this returns an empty detail. Subclasses override it to fill values from the
		// size group's settings.
		return new TrimmingDataDetail();
	}

	/**
	 * Falls back only on null; for example (null, 5) gives 5 and (0, 5) gives 0.
	 */
	protected <T> T getNonNullValue(T savedValue, T defaultValue) {
		return savedValue == null ? defaultValue : savedValue;
	}

	protected HorizonAlignType itemValueToHorizonAlignType(Integer horizonPosition) {
		// 1 maps to LEFT, 2 to RIGHT, and every other value, including 0, to CENTER. A null
		// argument throws NullPointerException when it is unboxed for the comparison.
		if (horizonPosition == 1) {
			return HorizonAlignType.LEFT;
		} else if (horizonPosition == 2) {
			return HorizonAlignType.RIGHT;
		} else {
			return HorizonAlignType.CENTER;
		}
	}

	protected VerticalAlignType itemValueToVerticalAlignType(Integer verticalPosition) {
		// 1 maps to TOP, 2 to BOTTOM, and anything else to MIDDLE. A null argument also throws
		// here when it is unboxed.
		if (verticalPosition == 1) {
			return VerticalAlignType.TOP;
		} else if (verticalPosition == 2) {
			return VerticalAlignType.BOTTOM;
		} else {
			return VerticalAlignType.MIDDLE;
		}
	}

	// 現在表示対象画像のビットマップ作成
	private void setCurrentImage() {
		// Copies the current photo's getImage() pixels into a new WritableImage. Fractional
		// dimensions are truncated to int.
		currentImage = getWritableImage(getCurrentPhotoInfo().getImage());
	}

	/**
	 * フレームを考慮したトリミング時のサイズを取得。
	 * useThumbnailがtrueの場合はサムネイル画像、falseの場合は元画像を対象とする。
	 * 
	 * @param toggleFrame
	 * @param useThumbnail
	 * @return
	 */
	public double[] getTrimPhotoLengthByFrame(boolean toggleFrame, boolean useThumbnail) {

		// トリミング後画像サイズ
		int frameWidth = getItemFrameWidth() * 2;	// 両側分のフレーム幅
		int width;
		int height;
		// The frame is removed from both sides, and toggleFrame swaps the axes. For example, a
		// 150x100 mm item with a 5 mm frame gives 140x90, or 90x140 when toggled.
		if (!toggleFrame) {
			width = getItemWidth() - frameWidth;
			height = getItemHeight() - frameWidth;
		} else {
			width = getItemHeight() - frameWidth;
			height = getItemWidth() - frameWidth;
		}
		double[] trimLength = null;
		// The thumbnail path passes frame 0, so the two frame-inclusive entries come back as 0.
		// The original-image path passes the doubled frame, which adds the full item size back to
		// the crop.
		if (useThumbnail) {
			trimLength = getTrimPhotoLength(getCurrentPhotoInfo().getImage(), width, height, 0);
		} else {
			trimLength = getTrimPhotoLength(getCurrentPhotoInfo().getOriginalImage(), width, height, frameWidth);
		}

		return trimLength;

	}

	/**
	 * 未トリミング画像のうち、sRGB以外の画像があるか否か
	 * 
	 * @return
	 */
	public boolean checkColorSpace() {
		boolean isInclude = false;
		for (TrimmingItemSizeInputInfo sizeInfo : itemSizeInputInfoList) {
			for (TrimmingPhotoInfo photoInfo : sizeInfo.getPhotoInfoList()) {
				// A photo counts only if it has no trimming yet and is not sRGB. The loop does not
				// stop early, so it scans every photo in every group.
				if (!photoInfo.getTrimmingData().getTrimmingDataDetail().isHasTrimming()
						&& !photoInfo.isSRGB()) {
					isInclude = true;
				}
			}
		}
		return isInclude;
	}

	/**
	 * 次の「品目_出力サイズ」
	 */
	public void nextInputInfo() {
		// 前の設定値を保持
		TrimmingDataDetail beforeDetail = getTrimmingDataDetail();
		// The detail and orientation are read before the index moves, because afterwards the
		// getters point at the new group.
		PhotoOrientation beforeOrientation = getCurrentPhotoOrientation();
		int beforeIndex = currentItemSizeIndex;
		// 次の「品目_出力サイズ」に移動
		nextInputInfoIndex();
		// Callers check hasNextInputInfo first. Past the last group, getCurrentInputInfo returns
		// null, and setCurrentImage would dereference it.
		currentPhotoIndex = 0;
		if (beforeIndex == currentItemSizeIndex) {
			// 同じ「品目_出力サイズ」であれば、前の設定値を引き継ぐ
			TrimmingDataDetail detail = createTrimmingDetailForOtherOrientation(beforeDetail, beforeOrientation);
			getTrimmingData().setTrimmingDataDetail(detail);
		}
		// 現在の画像を変更
		setCurrentImage();
		// ケース別の追加処理
		postNextInputInfo();
	}

	/**
	 * The default simply returns beforeDetail.clone(). Subclasses may adapt the detail for the
	 * other orientation.
	 */
	protected TrimmingDataDetail createTrimmingDetailForOtherOrientation(TrimmingDataDetail beforeDetail, PhotoOrientation beforeOrientation) {
		return beforeDetail.clone();
	}

	/**
	 * Runs after the index, photo cursor and bitmap already point at the new group.
	 */
	protected void postNextInputInfo() {
		// サブクラスでの追加処理用。既定では何もしない。
	}

	/**
	 * 次の「品目_出力サイズ」の有無
	 *
	 * @return
	 */
	public boolean hasNextInputInfo() {
		// Probes by stepping forward, testing the bounds, then stepping back. The step back also
		// skips groups that need no input, so it lands on the nearest earlier group that needs
		// input. That is the starting index only when the starting group needs input.
		nextInputInfoIndex();
		boolean ret = !isInputInfoIndexOutOfBounds();
		reviewInputInfoIndex();
		return ret;
	}

	/**
	 * 次の「品目_出力サイズ」（ダミー画像のみのケースを考慮し、再帰的に実装）
	 */
	private void nextInputInfoIndex() {
		// Each call skips groups whose needsInput() is false. With 3 groups, index 0, and groups 1
		// and 2 needing no input, the index ends at 3, out of bounds. Recursion depth is bounded
		// by the list size.
		currentItemSizeIndex++;
		if (isInputInfoIndexOutOfBounds()) {
			return;
		}

		TrimmingItemSizeInputInfo itemSizeInputInfo = getCurrentItemSizeInputInfo();
		if (itemSizeInputInfo.needsInput()) {
			return;
		}

		nextInputInfoIndex();
	}

	/**
	 * 前の「品目_出力サイズ」
	 */
	public void reviewInputInfo() {
		// Unlike nextInputInfo, this carries no detail over and calls no hook.
		reviewInputInfoIndex();
		currentPhotoIndex = 0;
		setCurrentImage();
	}

	/**
	 * 前の「品目_出力サイズ」の有無
	 *
	 * @return
	 */
	public boolean hasReviewInputInfo() {
		// The mirror probe of hasNextInputInfo, stepping back first and then forward with the same
		// skipping rules.
		reviewInputInfoIndex();
		boolean ret = !isInputInfoIndexOutOfBounds();
		nextInputInfoIndex();
		return ret;
	}

	/**
	 * 前の「品目_出力サイズ」（ダミー画像のみのケースを考慮し、再帰的に実装）
	 */
	private void reviewInputInfoIndex() {
		// Can reach -1, which isInputInfoIndexOutOfBounds treats as the stop condition.
		currentItemSizeIndex--;
		if (isInputInfoIndexOutOfBounds()) {
			return;
		}

		TrimmingItemSizeInputInfo itemSizeInputInfo = getCurrentItemSizeInputInfo();
		if (itemSizeInputInfo.needsInput()) {
			return;
		}

		reviewInputInfoIndex();
	}

	/**
	 * index存在チェック。
	 *
	 * @return
	 */
	private boolean isInputInfoIndexOutOfBounds() {
		// Covers both ends, so the forward and backward recursions share one stop test.
		return currentItemSizeIndex < 0 || itemSizeInputInfoList.size() <= currentItemSizeIndex;
	}

	/**
	 * 次の写楽写真（同一品目・同一サイズ）
	 *
	 */
	public void nextPhotoInfo() {
		// Clamps at the last photo instead of wrapping. With 3 photos, index 2 goes to 3 and back
		// to 2.
		currentPhotoIndex++;
		if (getCurrentInputInfo().getPhotoInfoListSize() <= currentPhotoIndex) {
			currentPhotoIndex = getCurrentInputInfo().getPhotoInfoListSize() - 1;
		}
		// 次の画像を表示
		setCurrentImage();
	}

	/**
	 * 次の写楽写真（同一品目・同一サイズ、末尾の次は先頭に戻る）
	 *
	 */
	public void nextSyasyokuPhotoInfo() {
		// Wraps from the last photo to 0. It does not call setCurrentImage, so getImage keeps
		// returning the previous photo's bitmap.
		currentPhotoIndex++;
		if (getCurrentInputInfo().getPhotoInfoListSize() <= currentPhotoIndex) {
			currentPhotoIndex = 0;
		}
	}

	/**
	 * 前の写楽写真（同一品目・同一サイズ）
	 *
	 */
	public void prevPhotoInfo() {
		currentPhotoIndex--;
		// Clamps at 0. When the decrement lands exactly on 0 the reset changes nothing.
		if (0 >= currentPhotoIndex) {
			currentPhotoIndex = 0;
		}
		// 前の画像を表示
		setCurrentImage();
	}

	/**
	 * 次の写楽写真の有無
	 *
	 * @return
	 */
	public boolean hasNextPhotoInfo() {
		// True while a later photo exists; for example, index 1 of 3 gives true and index 2 of 3
		// gives false.
		return currentPhotoIndex + 1 < getCurrentInputInfo().getPhotoInfoListSize();
	}

	/**
	 * 前の写楽写真の有無
	 *
	 * @return
	 */
	public boolean hasPrevPhotoInfo() {
		return currentPhotoIndex != 0;
	}

	/**
	 * 縦向き写真を入力する必要があるか否か
	 * 
	 * @return
	 */
	public boolean needsNextOrientationInput() {
		// For landscape, the answer is the group's needsInput(); for portrait it is always false.
		if (getCurrentPhotoOrientation().isLandscape()) {
			return getCurrentItemSizeInputInfo().needsInput();
		} else {
			// 縦向き写真の場合は不要。
			return false;
		}
	}

	/**
	 * テキスト入力可能か否か
	 * 
	 * @return
	 */
	public boolean isPossibleInputText() {
		if (getCurrentPhotoOrientation().isLandscape()) {
			// 横向き写真の場合は常に入力可能
			return true;
		} else {
			// 縦向き写真の場合は、入力が必要でない場合のみ入力可能。
			return !getCurrentItemSizeInputInfo().needsInput();
		}
	}

	/**
	 * 現在表示している品目単位情報
	 *
	 * @return
	 */
	protected TrimmingItemSizeInputInfo getCurrentItemSizeInputInfo() {
		// ArrayList.get throws IndexOutOfBoundsException when the index has run to -1 or size.
		return itemSizeInputInfoList.get(currentItemSizeIndex);
	}

	/**
	 * 現在表示している画像単位情報
	 *
	 * @return
	 */
	private TrimmingPhotoInfo getCurrentPhotoInfo() {
		// Assumes the group index is in bounds; otherwise getCurrentInputInfo returns null here.
		return getCurrentInputInfo().getPhotoInfo(currentPhotoIndex);
	}

	/**
	 * 現在表示している商品単位情報
	 *
	 * @return
	 */
	private TrimmingInputInfo getCurrentInputInfo() {
		// The null result is not checked by the callers in this class, which dereference it
		// directly.
		if (isInputInfoIndexOutOfBounds()) {
			return null;
		}
		return getCurrentItemSizeInputInfo().getInputInfo();
	}

	/**
	 * These three item sizes are in millimetres, as getPhotoItemSettings stores them raw as the MM
	 * values and converts them with mmToPx.
	 */
	private int getItemWidth() {
		return getCurrentPhotoInfo().getItemWidth();
	}

	private int getItemHeight() {
		return getCurrentPhotoInfo().getItemHeight();
	}

	private int getItemFrameWidth() {
		return getCurrentPhotoInfo().getItemFrameWidth();
	}

	/**
	 * ビットマップをトリミング時のサイズにして返却。
	 *
	 * @param image
	 * @param width
	 * @param height
	 * @return
	 */
	private Image trimPhotoImage(Image image, double width, double height) {
		double photoWidth = image.getWidth();
		double photoHeight = image.getHeight();

		// 実際に削るサイズ
		double trimWidth;
		double trimHeight;

		if (width / photoWidth * photoHeight < height) {
			// 右、左を削る
			trimWidth = photoWidth - width / height * photoHeight;
			trimHeight = 0;
		} else {
			// 上、下を削る
			trimWidth = 0;
			trimHeight = photoHeight - height / width * photoWidth;
		}

		// 実際に削ったビットマップを返す（左右、上下均等）
		WritableImage resizedImage = new WritableImage(
				image.getPixelReader(),
				(int)(trimWidth / 2),
				(int)(trimHeight / 2),
				(int)(image.getWidth() - trimWidth),
				(int)(image.getHeight() - trimHeight));
		return resizedImage;
	}

	/**
	 * トリミング時のサイズ（幅、高さ、フレーム込みの幅、高さ）を返却。
	 *
	 * @param image
	 * @param width
	 * @param height
	 * @param frameWidth
	 * @return
	 */
	public double[] getTrimPhotoLength(Image image, double width, double height, double frameWidth) {
		double photoWidth = image.getWidth();
		double photoHeight = image.getHeight();

		// 実際に削るサイズ
		double trimWidth;
		double trimHeight;

		double frameTrimWidth = 0;
		double frameTrimHeight = 0;

		// Center crop to the width:height ratio. If scaling the image to the target width would
		// leave it shorter than the target height, the image is relatively wider, so the sides are
		// cut. For a 2000x1000 px image and a 150x100 target, 150/2000*1000 = 75 < 100, so
		// trimWidth = 2000 - 1.5*1000 = 500, giving 1500x1000.
		if (width / photoWidth * photoHeight < height) {
			// 右、左を削る
			trimWidth = photoWidth - width / height * photoHeight;
			trimHeight = 0;
		} else {
			// 上、下を削る
			trimWidth = 0;
			trimHeight = photoHeight - height / width * photoWidth;
		}

		// The size after the crop. The cut is shared equally on both sides, but only the remaining
		// size is returned.
		double targetWidth = image.getWidth() - trimWidth;
		double targetHeight = image.getHeight() - trimHeight;

		// フレーム削り幅pixel取得
		if (frameWidth > 0) {
			// フレーム幅があるケースのみ
			if (width > height) {
				// The ratio simplifies to targetWidth * (width + frameWidth) / width; the other side
				// is enlarged the same way, so the frame goes round all four sides. With width 150,
				// height 100 and frameWidth 10, a 1500 x 1000 px crop becomes 1600 x 1100 px.
				frameTrimWidth = targetWidth / ((width / height) / ((width + frameWidth) / height));
				frameTrimHeight = targetHeight * (height + frameWidth) / height;
			} else {
				// This branch covers height >= width, including equal sides. Both sides grow by
				// (side + frameWidth) / side; for example, 100x100 with frame 10 scales each side
				// by 1.1.
				frameTrimWidth = targetWidth * (width + frameWidth) / width;
				frameTrimHeight = targetHeight / ((height / width) / ((height + frameWidth) / width));
			}
		}

		// The order is the cropped width, the cropped height, then the frame-inclusive width and
		// height. The last two stay 0 when frameWidth is not positive.
		double[] length = {targetWidth, targetHeight, frameTrimWidth, frameTrimHeight};
		return length;
	}

	/**
	 * ビットマップを変換し、WritableImage型として取得
	 *
	 * @param image
	 * @return
	 */
	private Image getWritableImage(Image image) {
		// Copies the pixels into a new WritableImage with truncated int dimensions, so later edits
		// do not write into the source.
		return new WritableImage(image.getPixelReader(),
				(int)image.getWidth(), (int)image.getHeight()
				);
	}

	/**
	 * 画像最大サイズを取得（プレビュー用）。
	 * 
	 * @return
	 */
	private Dimension2D calcImageMaxSizeDimension() {
        // The preview area is 40% of the stage width and 80% of the stage height minus 350 px. For
        // example, a 1600x1050 stage gives 640x560.
        double width = NeosApp.stage.getWidth() * 0.40;
        double height = (NeosApp.stage.getHeight() - 350) * 0.80;
        return new Dimension2D(width, height);
	}

	/**
	 * 現在表示対象画像のbitmap取得
	 *
	 */
	public Image getImage() {
		return currentImage;
	}

	public String getTargetFileLabelString() {

		// Dummy photos are excluded from the count. The name and file still come from the current
		// photo, whether or not it is a dummy.
		List<TrimmingPhotoInfo> photoInfoList = getCurrentItemSizeInputInfo().getPhotoInfoList().stream().filter(p -> !p.isDummy()).collect(Collectors.toList());

		// イベント名, ファイル名
		TrimmingPhotoInfo photoInfo = getCurrentPhotoInfo();
		String subEventName = photoInfo.getSubEventName();
		String fileName = photoInfo.getFileName();
		// 対象ファイル数
		int targetNum = photoInfoList.size();
		String totalNumber = "";
		// The suffix appears only when more than one real photo exists; for 3 photos it reads
		// 他、全3枚.
		if (1 < targetNum) {
			totalNumber = String.format("他、全%s枚", targetNum);
		}

		return String.format("「%s」%s%sにトリミング中", subEventName, fileName, totalNumber);
	}

	public String getScreenTitle() {
		String sizeName = getCurrentItemSizeInputInfo().getSizeName();
		return String.format("%s：トリミング", sizeName);
	}

	/**
	 * 写真単位のサイズ、フレーム幅、スケールを設定
	 *
	 */
	public TrimmingPhotoItemSettings getPhotoItemSettings(boolean toggleFrame) {
		TrimmingPhotoItemSettings settings = new TrimmingPhotoItemSettings();

		// 写真単位のサイズ
		if (!toggleFrame) {
			// Pixel values go through mmToPx, and the MM values stay raw. toggleFrame swaps width
			// and height but not the frame width.
			settings.setItemWidth(ScaleUtils.mmToPx(getItemWidth()));
			settings.setItemHeight(ScaleUtils.mmToPx(getItemHeight()));
			settings.setItemWidthMM(getItemWidth());
			settings.setItemHeightMM(getItemHeight());

		} else {
			settings.setItemWidth(ScaleUtils.mmToPx(getItemHeight()));
			settings.setItemHeight(ScaleUtils.mmToPx(getItemWidth()));
			settings.setItemWidthMM(getItemHeight());
			settings.setItemHeightMM(getItemWidth());
		}

		settings.setFrameWidth(ScaleUtils.mmToPx(getItemFrameWidth()));
		settings.setFrameWidthMM(getItemFrameWidth());

		// 最大サイズを考慮し、倍率を決定
		settings.setScaleRate(calcScaleRate());

		return settings;
	}

	/**
	 * 写真のトリミングエリア設定を取得
	 *
	 */
	public TrimmingAreaSettings getTrimmingAreaSetting() {
		ItemString itemString = getCurrentPhotoInfo().getItemString();
		TrimmingAreaSettings settings = new TrimmingAreaSettings();

		// ItemStringが無い場合は処理しない。
		if (itemString == null) {
			return null;
		}

		// intValue() drops any fractional millimetres before each value is converted to pixels.
		settings.setWidth(ScaleUtils.mmToPx(itemString.getWidth().intValue()));
		settings.setHeight(ScaleUtils.mmToPx(itemString.getHeight().intValue()));
		settings.setMarginTop(ScaleUtils.mmToPx(itemString.getMarginTop().intValue()));
		settings.setMarginBottom(ScaleUtils.mmToPx(itemString.getMarginBottom().intValue()));
		settings.setMarginRight(ScaleUtils.mmToPx(itemString.getMarginRight().intValue()));
		settings.setMarginLeft(ScaleUtils.mmToPx(itemString.getMarginLeft().intValue()));

		return settings;
	}

	/**
	 * Scale計算
	 * 
	 * @return
	 */
	private double calcScaleRate() {
		//
		// 画像を、予め設定された画像最大サイズにフィットする比率を計算
		//
		Dimension2D imageMaxSizePaneDimension = calcImageMaxSizeDimension();
		double maxWidth = imageMaxSizePaneDimension.getWidth();
		double maxHeight = imageMaxSizePaneDimension.getHeight();

		double itemWidth = ScaleUtils.mmToPx(getItemWidth());
		double itemHeight = ScaleUtils.mmToPx(getItemHeight());

		// Fits the item into the preview area. With a 640x560 area and a 600x400 px item,
		// 640/600*400 = 426.7 < 560, so the width decides and the rate is 640/600, about 1.067.
		if (maxWidth / itemWidth * itemHeight < maxHeight) {
			// 縦のほうが余っている -> 倍率は横で決定
			return maxWidth / itemWidth;
		} else {
			// 横のほうが余っている -> 倍率は縦で決定
			return maxHeight / itemHeight;
		}
	}

	/**
	 * 現在表示対象のTrimmingData
	 *
	 * @return
	 */
	private TrimmingData getTrimmingData() {
		return getCurrentPhotoInfo().getTrimmingData();
	}

	/**
	 * 現在表示対象のTrimmingDataDetail
	 *
	 * @return
	 */
	public TrimmingDataDetail getTrimmingDataDetail() {
		return getTrimmingData().getTrimmingDataDetail();
	}

	/**
	 * 直前のTrimmingData
	 *
	 * @return
	 */
	private TrimmingData getPrevTrimmingData() {
		// Needs currentPhotoIndex >= 1; at index 0 this asks for photo -1. Callers check
		// hasPrevPhotoInfo first.
		return getCurrentInputInfo().getPhotoInfo(currentPhotoIndex - 1).getTrimmingData();
	}

	/**
	 * 直前のTrimmingDataDetail
	 *
	 * @return
	 */
	public TrimmingDataDetail getPrevTrimmingDataDetail() {
		return getPrevTrimmingData().getTrimmingDataDetail();
	}

	/**
	 * 現在のトリミングデータを更新
	 *
	 * @param dataDetail
	 */
	public void setTrimmingDataDetail(TrimmingDataDetail dataDetail) {
		// Replaces the detail only on this session's TrimmingData; the order changes only in
		// commitToOrder.
		getTrimmingData().setTrimmingDataDetail(dataDetail);
	}

	/**
	 * トリミングの確定（オーダへの反映）
	 *
	 * @param order
	 */
	public void commitToOrder(Order order) {
		// Visits every photo in every group, not just the current one.
		for (TrimmingItemSizeInputInfo sizeInfo : itemSizeInputInfoList) {
			for (TrimmingPhotoInfo photoInfo : sizeInfo.getPhotoInfoList()) {
				TrimmingData trimmingdata = photoInfo.getTrimmingData();
				// 品目・オーダとの紐付け
				if (trimmingdata.getTrimmingDataDetail().isHasTrimming()) {
					String trimmingInputGroup = photoInfo.getTrimmingInputGroup();
					photoInfo.setTrimmingInputGroup(trimmingInputGroup);
					// Only photos whose detail has trimming are added to the order.
					order.addTrimmingData(trimmingdata);
				} else {
					// For an untrimmed photo, any order entry under its key is removed and the
					// photo's group key is cleared to an empty string.
					if (order.getTrimmingDataMap().get(photoInfo.getTrimmingInputGroup()) != null) {
						order.getTrimmingDataMap().remove(photoInfo.getTrimmingInputGroup());
					}
					photoInfo.setTrimmingInputGroup("");
				}
			}
		}
	}

	/**
	 * 前の写真との向きの一致確認
	 *
	 * @return
	 */
	public boolean isSameOrientation() {
		// Compares with the previous photo, so it needs currentPhotoIndex >= 1.
		return getCurrentInputInfo().getPhotoInfo(currentPhotoIndex - 1).getPhotoOrientation() == getCurrentPhotoInfo().getPhotoOrientation();
	}

	/**
	 * 角度に応じて画像を回転し取得
	 *
	 * @param angle
	 * @param toggleFrame
	 * @return
	 */
	public Image getRotateImage(double angle, boolean toggleFrame) {
		// The preview path uses the current bitmap and the cheaper nearest-neighbour
		// interpolation.
		return getRotateImage(angle, toggleFrame, false);
	}

	public Image getRotateImage(double angle, boolean toggleFrame, boolean output) {

		// 画像（出力時は元画像を使用）
		Image image;
		// Output mode copies the original image, not the preview bitmap, and then uses bicubic
		// interpolation.
		if (!output) {
			image = getImage();
		} else {
			image = getWritableImage(getCurrentPhotoInfo().getOriginalImage());
		}

		BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);

		BufferedImage rotatedImage = rotateImageByAngle(bufferedImage, angle, toggleFrame, output);
		return SwingFXUtils.toFXImage(rotatedImage, null);
	}

	/**
	 * BufferedImageを任意の角度で回転
	 *
	 * @param in
	 * @param angle
	 * @return
	 */
	public static BufferedImage rotateImageByAngle(BufferedImage in, double angle, boolean toggleFrame, boolean output) {

		// The angle arrives in degrees and is converted to radians for Math and AffineTransform.
		angle = Math.toRadians(angle);

		int w = in.getWidth();
		int h = in.getHeight();

		// OUT image size
		Point diag1 = rotate(new Point(w, h), angle);
		Point diag2 = rotate(new Point(-w, h), angle);
		int width = Math.max(Math.abs(diag1.x), Math.abs(diag2.x));
		int height = Math.max(Math.abs(diag1.y), Math.abs(diag2.y));

		// center of rotated original image
		double cx = (w * Math.cos(angle) - h * Math.sin(angle)) / 2.0;
		double cy = (w * Math.sin(angle) + h * Math.cos(angle)) / 2.0;

		// make an affine transform
		AffineTransform af = new AffineTransform();
		double dx = width / 2.0 - cx;
		double dy = height / 2.0 - cy;
		// setToTranslation followed by rotate means each point is rotated first and then shifted,
		// which moves the rotated center onto the output center.
		af.setToTranslation(dx, dy);
		af.rotate(angle);

		// transform source image
		BufferedImage rotated = new BufferedImage(width, height, in.getType());

		int transformType;
		// Bicubic gives the smoother result for output. Nearest neighbour is the cheaper mode and
		// is used for the preview.
		if (output) {
			transformType = AffineTransformOp.TYPE_BICUBIC;
		} else {
			transformType = AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
		}

		AffineTransformOp op = new AffineTransformOp(af, transformType);
		op.filter(in, rotated);
		return rotated;
	}

	public static Point rotate(Point point, double angle) {
		// Rotates the point about the origin by -angle using polar form and rounds to whole
		// pixels. For example, (1,0) at 90° gives th = 0 and the result (0,-1).
		double th = Math.atan2(point.getY(), point.getX());
		double norm = Math.sqrt(point.getX() * point.getX() + point.getY() * point.getY());
		double x = norm * Math.cos(th - angle);
		double y = norm * Math.sin(th - angle);

		return new Point((int)Math.round(x), (int)Math.round(y));
	}

	/**
	 * 全画像にトリミングがあるか否かを判定
	 *
	 * @return
	 */
	public boolean allImageHasTrimmed() {
		// Stops at the first untrimmed photo. An empty photo list yields true.
		boolean hasTrimmed = true;
		for (TrimmingPhotoInfo photoInfo : getCurrentInputInfo().getPhotoInfoList()) {
			if (!photoInfo.getTrimmingData().getTrimmingDataDetail().isHasTrimming()) {
				hasTrimmed = false;
				break;
			}
		}
		return hasTrimmed;
	}

	/**
	 * 現在の商品単位情報の写真数
	 *
	 * @return
	 */
	public int getCurrentPhotoInfoListSize() {
		return getCurrentInputInfo().getPhotoInfoListSize();
	}

	/**
	 * 現在の写楽写真の向き
	 * 
	 * @return
	 */
	public PhotoOrientation getCurrentPhotoOrientation() {
		return getCurrentPhotoInfo().getPhotoOrientation();
	}

	/**
	 * サムネイルの作成（先頭のみ同期、以降はマルチスレッドで作成）
	 */
	public void createThumbnails() {
		// Only the first photo across all groups is ever built synchronously. isFirst is cleared
		// even when that photo already has a thumbnail.
		boolean isFirst = true;
		for (TrimmingItemSizeInputInfo sizeInfo : itemSizeInputInfoList) {
			for (TrimmingPhotoInfo photoInfo : sizeInfo.getPhotoInfoList()) {
				if (isFirst) {
					if (!photoInfo.existsThumbnail()) {
						photoInfo.createThumbnail();
					}
					isFirst = false;
				} else {
					// Every later photo without a thumbnail is built through
					// createThumbnailInMultiThread. Only photos lacking one are built.
					if (!photoInfo.existsThumbnail()) {
						photoInfo.createThumbnailInMultiThread();
					}
				}
			}
		}
	}

	/**
	 * 組写真使うかどうか
	 * 
	 * @return
	 */
	public boolean isAssembleSyasyoku() {
		// Reads the flag from the current photo, so it follows both cursors.
		return getCurrentPhotoInfo().isAssembleSyasyoku();
	}

	/**
	 * @return the currentPhotoIndex
	 */
	public int getCurrentPhotoIndex() {
		return currentPhotoIndex;
	}
}
