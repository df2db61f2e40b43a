/*
 * Lists the input steps of the order entry flow, each carrying an id string, a display label and a
 * display flag that the private constructor sets once. The predicate methods compare the current
 * constant by identity, so callers can branch on the kind of step without matching strings.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 入力フェイズ
 *
 */
public enum InputStep {
	/* 入力フェイズ定義 */
	EVENT_SELECTION("eventSelection", "イベントの選択", true),
	ORGANIZER_SELECTION("organizerSelection", "主催団体の選択", true),
	GROUP_PHOTO_ORDER_START("groupPhotoOrderStart", "オーダーを始める", true),
	SHOMEI_ORDER_START("shomeiOrderStart", "オーダーを始める", true),
	DIGICAME_PRINT_ORDER_START("DigicamePrintOrderStart", "オーダーを始める", true),
	PHOTO_SELECTION("photoSelection", "撮影データの振り分け", true),
	SAMPLE_NUMBER_EDIT("sampleNumberEdit", "見本番号の編集", true),
	SNA_OMAKASE_SERIES_GOODS_SETTINGS("snaOmakaseSeriesGoodsSettings", "商品・展示見本の設定", true),
	GROUP_PHOTO_PRODUCT_SETTINGS("groupPhotoProductSettings", "商品の設定", true),
	DIGICAME_PRINT_PRODUCT_SETTINGS("DigicamePrintProductSettings", "商品の設定", true),
	QUICK_UPLOAD_PRODUCT_SETTINGS("quickUploadProductSettings", "商品の設定", true),
	SHOMEI_PRODUCT_SETTINGS("shomeiProductSettings", "商品の設定", true),
	TRIMMING_SETTINGS("trimmingSettings", "トリミング設定", true),
	TRIMMING_INPUT("trimmingInput", "トリミング", true),
	SYASYOKU_INPUT_SNAP("syasyokuInputSnap", "スナップ写植入力", true),
	SYASYOKU_INPUT_GROUP("syasyokuInputGroup", "集合写植入力", true),
	ORDER_QUANTITY_INPUT("orderQuantityInput", "注文枚数入力", true),
	/**
	 * The six confirm constants share the id "confirmOrder" and the same label, so the id alone
	 * cannot tell them apart; compare the constants themselves when the flow matters.
	 */
	CONFIRM_ORDER_SNAP("confirmOrder", "内容確認", true),
	CONFIRM_ORDER_OMAKASE("confirmOrder", "内容確認", true),
	CONFIRM_ORDER_GROUP_PHOTO("confirmOrder", "内容確認", true),
	CONFIRM_ORDER_DIGICAME_PRINT("confirmOrder", "内容確認", true),
	CONFIRM_ORDER_SHOMEI("confirmOrder", "内容確認", true),
	CONFIRM_ORDER_QUICK_UPLOAD("confirmOrder", "内容確認", true),
	ORDER_METHOD_SELECTION("orderMethodSelect", "データ送付方法選択", true),
	SEND_DATA("sendData", "データ送信", true);

	/**
	 * These fields are public and not final, and each enum constant is a single shared instance,
	 * so a write to one is seen by every user of that constant.
	 */
	public String id;
	public String label;
	public boolean isDisplay;

	/**
	 * Groups the two selection steps and the three order-start steps; every other constant,
	 * including all the confirm steps, returns false.
	 */
	public boolean isOrderTop() {
		return this == EVENT_SELECTION ||
				this == ORGANIZER_SELECTION ||
				this == GROUP_PHOTO_ORDER_START ||
				this == SHOMEI_ORDER_START ||
				this == DIGICAME_PRINT_ORDER_START;
	}

	/**
	 * トリミング設定の場合かどうか？
	 *
	 * @return トリミング設定の場合、true
	 */
	public boolean isTrimmingSettings() {
		return this == TRIMMING_SETTINGS;
	}

	/**
	 * トリミング自己入力する場合かどうか？
	 *
	 * @return トリミング自己入力の場合、true
	 */
	public boolean isSelfTrimmingSettings() {
		return this == TRIMMING_INPUT;
	}

	/**
	 * スナップ写植入力の場合かどうか？
	 *
	 * @return スナップ写植入力の場合、true
	 */
	public boolean isSnapSyasyokuSettings() {
		return this == SYASYOKU_INPUT_SNAP;
	}

	/**
	 * 集合写植入力の場合かどうか？
	 *
	 * @return 集合写植入力の場合、true
	 */
	public boolean isGroupSyasyokuSettings() {
		return this == SYASYOKU_INPUT_GROUP;
	}

	/**
	 * 見本番号の編集の場合かどうか？
	 *
	 * @return 見本番号の編集の場合、true
	 */
	public boolean isSampleNoEdit() {
		return this == SAMPLE_NUMBER_EDIT;
	}

	/**
	 * ID取得
	 *
	 * @return ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * ラベル取得
	 *
	 * @return ラベル
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 表示有無取得
	 *
	 * @return 表示有無
	 */
	public boolean isDisplay() {
		return isDisplay;
	}

	/**
	 * コンストラクタ
	 *
	 * @param id ID
	 * @param label ラベル
	 * @param isDisplay 表示有無
	 */
	private InputStep(String id, String label, boolean isDisplay) {
		this.id = id;
		this.label = label;
		this.isDisplay = isDisplay;
	}
}
