/*
 * Drives the step screen where a group-photo order's goods-sample options are chosen: syasyoku,
 * trimming, monitor judge, product item, and absentee frame shape and position. The controls are
 * filled from the order's common GROUP_PHOTO type setting. saveToOrder writes them back before
 * each preset action, sub-event jump, save or step change. Toggle changes rebuild the item list,
 * and an item change drops the per-sub-event type settings, except while isIgnoreChangeEvent is
 * raised as the screen is being filled. Moving forward validates the chosen items, then may strip
 * absentee photos from complete-data sub-events and remove syasyoku or trimming data whose item
 * size no longer matches, each only after a confirmation.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GroupPhotoConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Built with the order it edits; the FXML fields are injected before initialize runs, and
 * initialize wires them and reads the saved state.
 */
public class GroupPhotoGoodsSettingController extends StepController {

	/**
	 * Controller of the included preset buttons; its load and save buttons get their handlers from
	 * initPresetButtons.
	 */
	@FXML
	private PresetControlButtonsController presetControlButtonsController;

	@FXML
	private VBox groupSettingBox;
	@FXML
	private Pane groupMonitorJudgePane;
	@FXML
	private Pane groupTrimmingPane;
	@FXML
	private Pane groupSyasyokuPane;
	@FXML
	private Pane groupAbsenteeFramePane;
	@FXML
	private Pane groupAbsenteePositionPane;

	@FXML
	private ToggleGroup groupSyasyokuToggleGroup;
	@FXML
	private ToggleButton groupSyasyokuYesToggle;
	@FXML
	private ToggleButton groupSyasyokuNoToggle;
	@FXML
	private ToggleGroup groupTrimmingToggleGroup;
	@FXML
	private ToggleButton groupTrimmingYesToggle;
	@FXML
	private ToggleButton groupTrimmingNoToggle;
	@FXML
	private ToggleButton groupTrimmingSelfToggle;
	@FXML
	private ToggleGroup groupMonitorJudgeToggleGroup;
	@FXML
	private ToggleButton groupMonitorJudgeYesToggle;
	@FXML
	private ToggleButton groupMonitorJudgeNoToggle;
	@FXML
	private ComboBox<Item> groupItemComboBox;
	@FXML
	private ToggleGroup groupAbsenteeFrameToggleGroup;
	@FXML
	private ToggleButton groupAbsenteeFrameEllipseToggle;
	@FXML
	private ToggleButton groupAbsenteeFrameSquareToggle;
	@FXML
	private ToggleButton groupAbsenteeFrameRoundCornerToggle;
	@FXML
	private ToggleGroup groupAbsenteePositionToggleGroup;
	@FXML
	private ToggleButton groupAbsenteePositionRightToLeftToggle;
	@FXML
	private ToggleButton groupAbsenteePositionLeftToRightToggle;
	@FXML
	private Button groupSubEventSettingButton;
	@FXML
	private ImageView groupSubEventSettingImage;

	private GoodsSampleSettingService service;

	/**
	 * The order's goods-sample setting, taken once in initGoodsSampleData; every read and write of
	 * the common type setting goes through this reference.
	 */
	private GoodsSampleSetting setting;

	private GroupPhotoConfig config;

	/**
	 * While true, clearSubEventSetting returns at once, so selection changes caused by filling the
	 * controls leave per-sub-event settings alone.
	 */
	private boolean isIgnoreChangeEvent;

	/**
	 * When true, clicking the item combo box with an item already chosen asks before the list
	 * opens; it is set in initialize and never reset here.
	 */
	private boolean needConfirm = false;

	private static Logger logger = LoggerFactory.getLogger(GroupPhotoGoodsSettingController.class);

	/**
	 * The service and the default group-photo config are bound to this order for the life of the
	 * screen; config supplies the defaults used when the order has no common setting yet.
	 */
	public GroupPhotoGoodsSettingController(Order order) {
		super(order);
		service = new GoodsSampleSettingService(order);
		config = BasicDefaultConfig.load().getGroupPhotoConfig();

		// Raised until initialize has filled the controls, so the first display keeps the
		// per-sub-event settings already saved in the order.
		isIgnoreChangeEvent = true;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		// Order matters: goods data must exist before anything reads it, and the toggle and combo
		// listeners are attached before initDisplay selects saved values, so the item list is
		// rebuilt to match them.
		initPresetButtons();
		initGoodsSampleData();
		initToggleButtons();
		initComboBoxes();
		initDisplay();
		// From here on, item changes clear per-sub-event settings.
		isIgnoreChangeEvent = false;

		// Trimming data counts only when the order asks for confirmation, while any syasyoku entry
		// with an input group counts regardless; either one makes needConfirm true.
		if (order.isNeedConfirm()) {
			// トリミングあり
			order.getTrimmingDataMap().forEach((key, value) -> {
				if (value.getTrimmingDataDetail().isHasTrimming()) {
					needConfirm = true;
				}
			});
		}
		// 写植あり
		order.getSyasyokuDataMap().forEach((key, value) -> {
			if (value.getSyasyokuInputGroup() != null) {
				needConfirm = true;
			}
		});
	}

	private void initPresetButtons() {
		// Both preset actions write the on-screen state into the order first, so the preset
		// controller works on current values.
		presetControlButtonsController.getLoadPresetButton().setOnAction(this::loadPresetButtonOnAction);
		presetControlButtonsController.getSavePresetButton().setOnAction(this::savePresetButtonOnAction);

		// The load button is fired on mouse press through presetLoadButtonOnPressed.
		presetControlButtonsController.getLoadPresetButton()
				.setOnMousePressed(this::presetLoadButtonOnPressed);

	}

	private void loadPresetButtonOnAction(ActionEvent event) {
		saveToOrder();
		// Controls are refreshed only when loadPreset reports true; otherwise the screen keeps
		// what was just saved.
		if (presetControlButtonsController.loadPreset()) {
			loadSetting();
		}
	}

	private void savePresetButtonOnAction(ActionEvent event) {
		saveToOrder();
		presetControlButtonsController.savePreset();
	}

	private void initGoodsSampleData() {
		// Makes sure a common GROUP_PHOTO type setting exists, built from the default config, so
		// the load, save and validation paths have something to read.
		if (order.getGoodsSampleSetting() == null) {
			order.setGoodsSampleSetting(new GoodsSampleSetting());
		}

		setting = order.getGoodsSampleSetting();

		if (!hasData()) {
			setting.addTypeSettingList(createCommonTypeSetting());
		}
	}

	private void initToggleButtons() {

		// 写植ボタン
		// トリミングボタン
		// 黒目判定ボタン
		// 欠席者枠形状ボタン
		// 欠席者位置ボタン
		ToggleUtils.addListenerRejectNonSelected(groupSyasyokuToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(groupTrimmingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(groupMonitorJudgeToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(groupAbsenteeFrameToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(groupAbsenteePositionToggleGroup);

		// Syasyoku and trimming feed both the item filter and the absentee enablement; monitor
		// judge only filters items. Rebuilding the list can drop the chosen item, and any
		// resulting selection change reaches clearSubEventSetting through the combo listener.
		groupSyasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			resetItemList();
			setGroupAbsenteeConfigDisable();
		});

		groupTrimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			resetItemList();
			setGroupAbsenteeConfigDisable();
		});

		groupMonitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			resetItemList();
		});

		// Only these three groups ask for confirmation on press; the absentee toggles do not
		// affect the item list and are not hooked.
		groupSyasyokuYesToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupSyasyokuNoToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupTrimmingYesToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupTrimmingNoToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupTrimmingSelfToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupMonitorJudgeYesToggle.setOnMousePressed(this::toggleButtonOnPressed);
		groupMonitorJudgeNoToggle.setOnMousePressed(this::toggleButtonOnPressed);

	}

	private void initComboBoxes() {
		// 商品名コンボボックス
		groupItemComboBox.setConverter(service.getItemConverter());
		// 商品種リスト作成
		resetItemList();

		// Every selection change, including ones caused by resetItemList, goes to
		// clearSubEventSetting, which does nothing while isIgnoreChangeEvent is set.
		groupItemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
			itemComboBoxOnChange();
		});

		groupItemComboBox.setOnMouseClicked(this::itemComboBoxOnClicked);
	}

	private void initDisplay() {
		// loadSetting runs first so that, for complete-data orders, initCategorySetting can
		// override the saved choices with fixed values before hiding the panes that would show
		// them.
		loadSetting();
		initCategorySetting();
	}

	private void initCategorySetting() {
		// Complete-data orders get syasyoku, trimming and monitor judge off, a square frame and
		// right-to-left position; these stay on screen only until the next saveToOrder writes them
		// into the common setting.
		if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {

			setGroupAssembleSyasyoku(false);
			setGroupAssembleTrimming(false, false);
			setGroupAssembleMonitorJudge(false);
			setGroupAbsenteeFrame(AbsenteeFrame.SQUARE);
			setGroupAbsenteePosition(AbsenteePosition.RIGHT_TO_LEFT);

			// 黒目判定ボタンを表示しない
			groupSettingBox.getChildren().remove(groupMonitorJudgePane);
			// トリミングボタンを表示しない
			groupSettingBox.getChildren().remove(groupTrimmingPane);
			// 写植ボタンを表示しない
			groupSettingBox.getChildren().remove(groupSyasyokuPane);

			// 欠席者枠形状ボタンを表示しない
			groupSettingBox.getChildren().remove(groupAbsenteeFramePane);

			// 欠席者位置ボタンを表示しない
			groupSettingBox.getChildren().remove(groupAbsenteePositionPane);
		}
	}

	/**
	 * Seeds the common setting from the GROUP_PHOTO goods-sample config entry for trimming, self
	 * trimming, monitor judge, item, frame and position; date print is forced off, and syasyoku is
	 * not taken from the config.
	 */
	private GoodsSampleTypeSetting createCommonTypeSetting() {
		GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.GROUP_PHOTO, true);

		GoodsSampleConfig goodsSampleConfig = config.getGoodsSampleConfig(PhotoType.GROUP_PHOTO);
		setting.setAssembleTrimming(goodsSampleConfig.getIsAssembleTrimming());
		setting.setSelfTrimming(goodsSampleConfig.getIsSelfTrimming());
		setting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
		setting.setItemId(goodsSampleConfig.getItemId());
		setting.setAbsenteeFrame(goodsSampleConfig.getAbsenteeFrame());
		setting.setAbsenteePosition(goodsSampleConfig.getAbsenteePosition());

		setting.setDatePrint(false);

		return setting;
	}

	private void itemComboBoxOnChange() {
		// 商品種を変更した場合、商品種以外の設定をクリア
		clearSubEventSetting();
	}

	/**
	 * With an item already chosen and needConfirm set, the user must accept the warning before
	 * show() opens the popup; on refusal this handler opens nothing. With no item or needConfirm
	 * false, the handler does nothing.
	 */
	@FXML
	private void itemComboBoxOnClicked(MouseEvent event) {
		// 商品種選択済みで確認が必要な場合
		if (groupItemComboBox.getValue() != null && needConfirm) {
			ConfirmDialog dialog = new ConfirmDialog("確認", "商品種を変更すると設定されていた写植／トリミングの情報が\u200b\r\n"
					+ "破棄されますがよろしいですか？\u200b\r\n"
					+ "\r\n"
					+ "※同サイズの商品種の場合は破棄されません");
			if (dialog.confirm()) {
				groupItemComboBox.show();
			}
		}
	}

	/**
	 * Drops the pressed pseudo-class from the source before any dialog opens. With an item chosen,
	 * accepting selects the pressed toggle, and its group listener then rebuilds the item list;
	 * refusing leaves the selection untouched by this handler. With no item chosen, no dialog
	 * appears.
	 */
	@FXML
	private void toggleButtonOnPressed(MouseEvent event) {
		((ToggleButton) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);

		if (groupItemComboBox.getValue() != null) {
			ConfirmDialog dialog = new ConfirmDialog("確認", "この項目を変更する場合\r\n"
					+ "選択済みの商品種がリセットされますが\u200bよろしいですか？\u200b\r\n"
					+ "\r\n"
					+ "\u200b\u200b※同サイズの商品種を再選択すると\r\n"
					+ "\u200b\u200b写植／トリミングの情報は維持されます");

			if (dialog.confirm()) {
				((ToggleButton) event.getSource()).setSelected(true);
			} // else処理なし
		}
	}

	/**
	 * Same pseudo-class reset as the toggles, then fire() runs the load action from the press.
	 */
	@FXML
	private void presetLoadButtonOnPressed(MouseEvent event) {
		((Button) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);
		((Button) event.getSource()).fire();
	}

	/**
	 * Replaces the combo's items with the service's list for the current syasyoku, trimming and
	 * monitor-judge states.
	 */
	private void resetItemList() {
		groupItemComboBox.getItems().clear();
		groupItemComboBox.getItems().addAll(getItemList());
	}

	/**
	 * Trimming passes true only for Yes, so the self-trimming choice filters the same as No.
	 */
	private List<Item> getItemList() {
		return service.getGroupPhotoItemList(
				getGroupAssembleSyasyoku(), getGroupAssembleTrimming(), getGroupAssembleMonitorJudge());
	}

	private void loadSetting() {
		loadGroupSetting();
	}

	/**
	 * Toggles are set before the item because each toggle change can rebuild the item list, and
	 * setGroupItem can pick only an item that is in the current list. The sub-event icon is then
	 * refreshed from the order.
	 */
	private void loadGroupSetting() {
		GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
		if (groupSetting != null) {
			setGroupAssembleSyasyoku(groupSetting.isAssembleSyasyoku());
			setGroupAssembleTrimming(groupSetting.isAssembleTrimming(), groupSetting.isSelfTrimming());
			setGroupAssembleMonitorJudge(groupSetting.isAssembleMonitorJudge());
			setGroupItem(groupSetting.getItemId());
			setGroupAbsenteeFrame(groupSetting.getAbsenteeFrame());
			setGroupAbsenteePosition(groupSetting.getAbsenteePosition());

			// サブイベント設定アイコンの表示制御
			controlSubEventSettingIcon();
		}
	}

	private void saveToOrder() {
		// グループ設定保存
		saveGroupSetting();
	}

	/**
	 * Returns without change when no common setting exists. The enhance flag and sample ids are
	 * updated only when an item is chosen, so with no item they keep their earlier values.
	 */
	private void saveGroupSetting() {
		GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
		if (groupSetting == null) {
			return;
		}

		groupSetting.setAssembleSyasyoku(getGroupAssembleSyasyoku());
		groupSetting.setAssembleTrimming(getGroupAssembleTrimming());
		groupSetting.setSelfTrimming(getGroupSelfTrimming());
		groupSetting.setAssembleMonitorJudge(getGroupAssembleMonitorJudge());
		groupSetting.setItemId(getGroupItemId());
		groupSetting.setAbsenteeFrame(getGroupAbsenteeFrame());
		groupSetting.setAbsenteePosition(getGroupAbsenteePosition());

		// Example: item type 424 with monitor judge Yes saves enhanceAllowed false; any other type
		// with Yes saves true, and with No saves false.
		if (getGroupItem() != null) {
			// 商品タイプ424は高精細を許可しない
			if (getGroupItem().getItemType().equals(424)) {
				groupSetting.setEnhanceAllowed(false);
			} else {
				groupSetting.setEnhanceAllowed(getGroupAssembleMonitorJudge());
			}

			// The sample item is looked up from the chosen item's id, and its template from the
			// sample item's id; a missing link stores null, which validateRequireSelects then
			// rejects.
			Item sampleItem = service.getGroupPhotoSampleItemByServiceItemId(getGroupItemId());
			groupSetting.setSampleItemId(sampleItem == null ? null : sampleItem.getId());
			Template template = sampleItem == null ? null : service.getItemTemplateById(sampleItem.getId());
			groupSetting.setSampleItemTemplateId(template == null ? null : template.getId());
		}

		// 常に false
		groupSetting.setPagingBySubEvent(false);

		// 欠席者枠形状、欠席者位置をすべての商品種に保存
		order.getGoodsSampleSetting().getTypeSettingList().stream().forEach(typeSetting -> {
			// The list includes the common setting and every per-sub-event setting, so all of them
			// share the on-screen frame and position.
			typeSetting.setAbsenteeFrame(getGroupAbsenteeFrame());
			typeSetting.setAbsenteePosition(getGroupAbsenteePosition());
		});
	}

	@FXML
	public void groupSubEventSettingButtonOnAction(ActionEvent event) {
		subEventSettingButtonOnClick();
	}

	/**
	 * Saving first matters because validation reads the common setting, not the controls; the
	 * transition happens only when all three checks pass.
	 */
	private void subEventSettingButtonOnClick() {
		// 画面の状態を保存
		saveToOrder();

		// 入力値チェック。エラーメッセージは入力チェックで表示。
		if (!validateRequireSelects()) {
			return;
		}

		// 画面遷移
		transitionTo(new GroupPhotoGoodsSubEventSettingController(order));

	}

	/**
	 * Passes only when validateRequireSelects does.
	 */
	private boolean validateSetting() {
		if (!validateRequireSelects()) {
			return false;
		}


		return true;
	}

	/**
	 * Checks run in order and stop at the first failure, so only one error dialog appears: item
	 * id, then sample item id, then the sample item's template. A missing common setting passes
	 * every check.
	 */
	private boolean validateRequireSelects() {
		GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
		if (groupSetting != null && groupSetting.getItemId() == null) {
			showErrorDialog("集合商品種情報がありません");
			return false;
		}

		if (groupSetting != null && groupSetting.getSampleItemId() == null) {
			showErrorDialog("見本商品種情報がありません");
			return false;
		}
        if (groupSetting != null && service.getItemTemplateById(groupSetting.getSampleItemId()) == null) {
            showErrorDialog("見本商品種テンプレート情報がありません");
            return false;
        }

		return true;
	}

	private boolean hasData() {
		return setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO) != null;
	}


	/**
	 * 共通設定以外の商品種設定とサブイベントの商品種設定をクリア
	 */
	private void clearSubEventSetting() {
		// Skipped while the screen is being filled, so loading saved values does not wipe
		// per-sub-event choices.
		if (isIgnoreChangeEvent) {
			return;
		}

		// An explicit iterator lets non-common entries be removed during the walk; the common
		// entry stays.
		Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
		while (it.hasNext()) {
			GoodsSampleTypeSetting typeSetting = it.next();
			if (!typeSetting.isCommonSetting()) {
				it.remove();
			}
		}

		// Sub-events lose their link to any type setting, then the icon is shown or hidden from
		// what remains in the order.
		order.getAllSubEvent().forEach(s -> s.setGoodsSampleTypeSettingId(null));


		controlSubEventSettingIcon();
	}


	/**
	 * Removes a photo's syasyoku data when its sub-event no longer assembles syasyoku, its item id
	 * resolves to no item, or the stored item size name differs from the item's. The map entry
	 * keyed by the photo's input group is removed and the group set to empty. Example: data saved
	 * for size name A under an item now sized B is removed.
	 */
	private void deleteDifferentSizeSyasyokuData() {
		// Sub-events and photos are collected into lists first, so the loops walk snapshots.
		for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {

			GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
			Item item = service.getItemById(subEventSetting.getItemId());

			for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
				SyasyokuData syasyokuData = photoInfo.getSyasyokuData();

				if (syasyokuData != null) {

					if (!subEventSetting.isAssembleSyasyoku() ||
							item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {

						order.getSyasyokuDataMap().remove(photoInfo.getSyasyokuInputGroup());
						photoInfo.setSyasyokuInputGroup("");

						logger.info("サブイベント: " + subEvent.getName() + " の写植情報を削除しました");

					}
				}
			}
		}
	}

	/**
	 * 完全データから欠席者データを削除
	 * @return false:ユーザー操作で中断された
	 */
	private boolean deleteAbsenteeFilesFromCompleteData() {
		// confirmed makes the dialog appear at most once. The first complete-data sub-event with
		// absentees asks before anything is removed, so cancelling leaves every sub-event
		// untouched and returns false.
		boolean confirmed = false;
		for (SubEvent subEvent : order.getSubEventList(PhotoType.GROUP_PHOTO)) {
			// サブイベントの商品種情報を取得
			GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
			// 完全データ
			if (subEventSetting.isCompleteData()) {
				// 欠席者があるかどうか
				if (subEvent.hasAbsenteePhoto()) {

					if (!confirmed) {
						ConfirmDialog dialog = new ConfirmDialog("確認",
								String.format("完全データに欠席者が含まれています。%s欠席者を削除しますか？", System.lineSeparator()));
						// 削除取消時
						if (!dialog.confirm()) {
							return false;
						}

						confirmed = true;
					}

					// 全写真より
					subEvent.getAllOrderPhotoInfoStream().forEach(p -> p.removeAllAbsenteePhotoInfo());
				}
			}
		}
		return true;
	}

	/**
	 * Same test as the syasyoku pass but keyed on self trimming: the entry is dropped from the
	 * order's trimming map when self trimming is off, the item is missing, or the size names
	 * differ.
	 */
	private void deleteDifferentSizeTrimmingData() {
		for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {

			GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
			Item item = service.getItemById(subEventSetting.getItemId());

			for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
				TrimmingData trimmingData = photoInfo.getTrimmingData();

				if (trimmingData != null) {

					if (!subEventSetting.isSelfTrimming() ||
							item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())) {

						order.getTrimmingDataMap().remove(photoInfo.getTrimmingInputGroup());

						logger.info("サブイベント: " + subEvent.getName() + " のトリミング情報を削除しました");

					}
				}
			}
		}
	}



	/**
	 * Applies the same conditions as both delete passes and returns true at the first photo that
	 * would lose syasyoku or trimming data, so the confirmation in transitionToNext appears only
	 * when a deletion would happen.
	 */
	private boolean noticeDifferentSize() {

		for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {

			GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
			Item item = service.getItemById(subEventSetting.getItemId());

			for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
				SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
				TrimmingData trimmingData = photoInfo.getTrimmingData();

				if (syasyokuData != null) {

					if (!subEventSetting.isAssembleSyasyoku() ||
							item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {

						return true;
					}
				}

				if (trimmingData != null) {

					if (!subEventSetting.isSelfTrimming() ||
							item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())) {

						return true;
					}
				}
			}
		}

		return false;
	}

	private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
		return setting.getCommonTypeSetting(photoType);
	}

	@Override
	protected String getScreenTitle() {
		return "商品の設定";
	}


	private void controlSubEventSettingIcon() {
		// Shows the icon only when the order holds a per-sub-event goods setting for group photos.
		groupSubEventSettingImage.setVisible(order.hasSubEventGoodsSetting(PhotoType.GROUP_PHOTO));
	}

	@Override
	protected void transitionToBack() {
		// 前の画面に遷移
		saveToOrder();
		// Going back clears the order's sample-number assignment flag after the current screen has
		// been saved.
		order.setSampleNoAssigned(false);
		super.transitionToBack();
	}

	@Override
	protected void transitionToNext() {
		// 次の画面へ遷移
		saveToOrder();

		// On failure the screen stays, but the settings saved just before remain in the order.
		if (validateSetting()) {

			// 完全データから欠席者データを削除
			if (!deleteAbsenteeFilesFromCompleteData()) {
				return;
			}

			// 商品サイズの違い確認
			if (noticeDifferentSize()) {
				// Absentee removal has already run at this point, so declining here stops the step
				// but keeps that removal.
				ConfirmDialog dialog = new ConfirmDialog("確認", "商品サイズが別のものに変更されたので\u200b\r\n"
						+ "設定されていた写植／トリミングの情報が破棄されます\r\n"
						+ "\u200b\r\n"
						+ "次に進めてよろしいですか？");

				if (dialog.confirm()) {
					deleteDifferentSizeSyasyokuData();
					deleteDifferentSizeTrimmingData();
				} else {
					return;
				}
			}

			super.transitionToNext();
		}
	}

	@Override
	protected void save() {
		// 画面の状態を保存
		saveToOrder();
		// The controls are written into the order before the base save runs.
		super.save();
	}

	// --------------------------------------


	// Setter

	private void setGroupItem(String id) {
		// Matches by id among the current items only; an id missing from the list, or null, passes
		// null to select, which clears the selection.
		groupItemComboBox.getSelectionModel().select(groupItemComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null));
	}

	private void setGroupAssembleSyasyoku(boolean isAssembleSyasyoku) {
		if (isAssembleSyasyoku) {
			groupSyasyokuYesToggle.setSelected(true);
		} else {
			groupSyasyokuNoToggle.setSelected(true);
		}
	}

	/**
	 * Yes wins when both flags are true; self applies only when assemble is off; both false
	 * selects No.
	 */
	private void setGroupAssembleTrimming(boolean isAssembleTrimming, boolean isSelfTrimming) {
		// 排他なのですべてチェック
		if (isAssembleTrimming) {
			groupTrimmingYesToggle.setSelected(true);
		} else if (isSelfTrimming) {
			groupTrimmingSelfToggle.setSelected(true);
		} else {
			groupTrimmingNoToggle.setSelected(true);
		}
	}

	private void setGroupAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
		if (isAssembleMonitorJudge) {
			groupMonitorJudgeYesToggle.setSelected(true);
		} else {
			groupMonitorJudgeNoToggle.setSelected(true);
		}
	}

	/**
	 * Any value other than ELLIPSE or SQUARE, null included, selects round corner.
	 */
	private void setGroupAbsenteeFrame(AbsenteeFrame absenteeFrame) {
		if (AbsenteeFrame.ELLIPSE.equals(absenteeFrame)) {
			groupAbsenteeFrameEllipseToggle.setSelected(true);
		} else if (AbsenteeFrame.SQUARE.equals(absenteeFrame)) {
			groupAbsenteeFrameSquareToggle.setSelected(true);
		} else {
			groupAbsenteeFrameRoundCornerToggle.setSelected(true);
		}
	}

	/**
	 * Anything but RIGHT_TO_LEFT, null included, selects left to right.
	 */
	private void setGroupAbsenteePosition(AbsenteePosition absenteePosition) {
		if (AbsenteePosition.RIGHT_TO_LEFT.equals(absenteePosition)) {
			groupAbsenteePositionRightToLeftToggle.setSelected(true);
		} else {
			groupAbsenteePositionLeftToRightToggle.setSelected(true);
		}
	}

	// Getter

	private Item getGroupItem() {
		return groupItemComboBox.getValue();
	}

	private String getGroupItemId() {
		return getItemObjectId(getGroupItem());
	}

	private boolean getGroupAssembleSyasyoku() {
		// Each boolean getter dereferences the group's selected toggle, so the group must have a
		// selection when it is read.
		return groupSyasyokuToggleGroup.getSelectedToggle().equals(groupSyasyokuYesToggle);
	}

	private boolean getGroupAssembleTrimming() {
		return groupTrimmingToggleGroup.getSelectedToggle().equals(groupTrimmingYesToggle);
	}

	private boolean getGroupSelfTrimming() {
		return groupTrimmingToggleGroup.getSelectedToggle().equals(groupTrimmingSelfToggle);
	}

	private boolean getGroupAssembleMonitorJudge() {
		return groupMonitorJudgeToggleGroup.getSelectedToggle().equals(groupMonitorJudgeYesToggle);
	}

	/**
	 * Mirrors the setter: a selection that is neither ellipse nor square reads as ROUND_CORNER.
	 */
	private AbsenteeFrame getGroupAbsenteeFrame() {
		if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameEllipseToggle)) {
			return AbsenteeFrame.ELLIPSE;
		} else if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameSquareToggle)) {
			return AbsenteeFrame.SQUARE;
		} else {
			return AbsenteeFrame.ROUND_CORNER;
		}
	}

	private AbsenteePosition getGroupAbsenteePosition() {
		if (groupAbsenteePositionToggleGroup.getSelectedToggle().equals(groupAbsenteePositionRightToLeftToggle)) {
			return AbsenteePosition.RIGHT_TO_LEFT;
		} else {
			return AbsenteePosition.LEFT_TO_RIGHT;
		}
	}

	private String getItemObjectId(Item item) {
		if (item == null) {
			return null;
		}

		return item.getId();
	}

	/**
	 * Absentee controls are disabled only when syasyoku is No and trimming is neither Yes nor
	 * self. Example: syasyoku No with self trimming leaves them enabled. Disabling does not change
	 * the frame or position that saveGroupSetting stores.
	 */
	private void setGroupAbsenteeConfigDisable() {
		boolean isDisable = groupSyasyokuNoToggle.isSelected()
				&& !groupTrimmingYesToggle.isSelected()
				&& !groupTrimmingSelfToggle.isSelected();

		groupAbsenteeFrameEllipseToggle.setDisable(isDisable);
		groupAbsenteeFrameSquareToggle.setDisable(isDisable);
		groupAbsenteeFrameRoundCornerToggle.setDisable(isDisable);

		groupAbsenteePositionRightToLeftToggle.setDisable(isDisable);
		groupAbsenteePositionLeftToRightToggle.setDisable(isDisable);
	}
}
