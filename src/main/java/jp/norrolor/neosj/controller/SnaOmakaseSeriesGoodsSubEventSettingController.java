/*
 * A JavaFX step screen for editing the goods and display-sample setting of each sub-event of one
 * photo type (snap or group) in an order. Each table row holds one sub-event and its own setting
 * object. Selecting a row first saves the on-screen choices into the previous row's setting, then
 * loads the new row's setting into the toggles and combo boxes. The combo boxes form a chain:
 * item, then sample item, then background colour, each rebuilt when the one before it changes. On
 * OK the row settings are written into the order's type-setting list and linked to their
 * sub-events, and they are rolled back if the user declines the size-change warning.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.tableView.GoodsSampleSubEventTableProperty;

/**
 * スナ・お任せシリーズ　商品・展示見本－イベント設定画面
 */
public class SnaOmakaseSeriesGoodsSubEventSettingController extends StepController {

    // サブイベント一覧テーブル
    @FXML
    private TableView<GoodsSampleSubEventTableProperty> subEventTable;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> nameCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleNoCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, Integer> photoNumberCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> itemTypeCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleItemCol;

    // 設定用パネル
    @FXML
    private AnchorPane settingAreaPane;
    @FXML
    private AnchorPane syasyokuPane;
    @FXML
    private AnchorPane trimmingPane;

    // 写植組み　選択用ボタン
    @FXML
    private ToggleGroup syasyokuToggleGroup;
    @FXML
    private ToggleButton syasyokuYesToggle;
    @FXML
    private ToggleButton syasyokuNoToggle;
    // トリミング組み　選択用ボタン
    @FXML
    private ToggleGroup trimmingToggleGroup;
    @FXML
    private ToggleButton trimmingYesToggle;
    @FXML
    private ToggleButton trimmingNoToggle;
    @FXML
    private ToggleButton trimmingSelfToggle;
    // モニタージャッジ組み　選択用ボタン
    @FXML
    private ToggleGroup monitorJudgeToggleGroup;
    @FXML
    private ToggleButton monitorJudgeYesToggle;
    @FXML
    private ToggleButton monitorJudgeNoToggle;
    // 商品種　選択用リスト
    @FXML
    private ComboBox<Item> itemComboBox;
    // 見本商品＿選択用パネル
    @FXML
    private AnchorPane sampleSettingPane;
    // 見本商品種　選択用リスト
    @FXML
    private ComboBox<Item> sampleItemComboBox;
    // 見本背景色　選択用リスト
    @FXML
    private ComboBox<Type> sampleBackgroundColorComboBox;

    // キャンセル　決定ボタン
    @FXML
    private Button cancelButton;
    @FXML
    private Button okButton;

    /** イベント種別(スナップ/集合) */
    private PhotoType photoType;
    /** 商品見本設定サービス */
    private GoodsSampleSettingService service;
    /** 選択されているイベント設定 */
    private GoodsSampleTypeSetting selectedSetting;
    /** データ更新時の保存処理を無視するフラグ */
    private boolean isIgnoreSave;

    /**
     * Constructor
     * @param order 発注データ(Order)
     * @param photoType イベント種別
     */
    public SnaOmakaseSeriesGoodsSubEventSettingController(Order order, PhotoType photoType) {
        super(order);
        // The service is built from the same order the step holds. It supplies the combo
        // converters, the item, sample and colour lists, template lookup and item lookup by id.
        this.service = new GoodsSampleSettingService(order);
        this.photoType = photoType;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The parent setup runs first. The steps below then run in a fixed order: the group-mode
        // toggle listeners exist before the item list is first filled, and the table listener
        // exists before initDisplay adds the rows.
        super.initialize(location, resources);

        initToggleButtons();
        initChoiceBoxes();
        initSubEventTable();
        initSampleSettingPanes();
        initDisplay();
    }

    /**
     * 共通設定のトグルボタン初期化
     */
    private void initToggleButtons() {
        // The same helper is applied to all three groups before any other listener is added.
        ToggleUtils.addListenerRejectNonSelected(syasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(trimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(monitorJudgeToggleGroup);

        // Only group events show the syasyoku and trimming panes, and only group events rebuild
        // the item list on a toggle change, because the group item list depends on all three
        // toggle values. The monitor-judge pane stays visible for both types.
        if (photoType.isGroup()) {
            syasyokuPane.setVisible(true);
            trimmingPane.setVisible(true);
            // 集合の場合は{写植組み}{トリミング組み}{モニタージャッジ組み}選択時に商品種のリストを切替
            syasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
            trimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
            monitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        } else {
            syasyokuPane.setVisible(false);
            trimmingPane.setVisible(false);
        }

        // 商品種選択済みの場合はトグル変更時に確認ダイアログを表示
        syasyokuYesToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        syasyokuNoToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        trimmingYesToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        trimmingNoToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        trimmingSelfToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        monitorJudgeYesToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
        monitorJudgeNoToggle.setOnMousePressed((event) -> toggleButtonOnPressed(event));
    }

    /**
     * ChoiceBox初期化
     */
    private void initChoiceBoxes() {
        // The converters decide how Item and Type objects are shown as text in the lists.
        itemComboBox.setConverter(service.getItemConverter());
        sampleItemComboBox.setConverter(service.getItemConverter());
        sampleBackgroundColorComboBox.setConverter(service.getTypeConverter());
        // The first fill happens before the selection listeners below are attached. It therefore
        // does not run the change handlers, which refresh the selected table row, and no row is
        // selected at this point.
        resetItemList();

        // Changing the item rebuilds the sample list and selects its first entry. The sample
        // listener then rebuilds the colour list, so one item change cascades through all three
        // combos.
        itemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> itemChoiceBoxOnChange());
        sampleItemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> sampleChoiceBoxOnChange());

        // スナ系＆サイズ変更が必要な場合に商品種の変更に確認ダイアログを表示
        itemComboBox.setOnMouseClicked(event -> itemComboBoxOnClicked(event));
    }

    /**
     * サブイベントテーブル 初期化
     */
    private void initSubEventTable() {
        // PropertyValueFactory reads each column by name from GoodsSampleSubEventTableProperty,
        // through a matching xxxProperty() or getXxx() method.
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        sampleNoCol.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
        photoNumberCol.setCellValueFactory(new PropertyValueFactory<>("photoNumber"));
        itemTypeCol.setCellValueFactory(new PropertyValueFactory<>("itemType"));
        sampleItemCol.setCellValueFactory(new PropertyValueFactory<>("sampleItem"));

        subEventTable.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldSelection, newSelection) -> {
                    // Saving runs while selectedSetting still points at the old row, so the screen
                    // values go to the row being left and not to the new one.
                    saveToSubEventSetting();
                    if (newSelection == null) {
                        selectedSetting = null;
                        settingAreaPane.setVisible(false);

                    } else {
                        selectedSetting = newSelection.getSubEventSetting();
                        settingAreaPane.setVisible(true);
                    }
                    // When there is no selection this returns at once and the hidden panel keeps
                    // its old values.
                    loadSubEventSetting();
                });
    }

    /**
     * サンプル設定パネル初期化
     */
    private void initSampleSettingPanes() {
        // Checked once at start: the sample panel appears only if sample creation is on globally
        // and the common setting for this photo type uses IMPOSITION display.
        sampleSettingPane.setVisible(
                getGlobalSetting().isCreateSample()
                        && DisplaySampleType.IMPOSITION.equals(getCommonTypeSetting().getDisplaySampleType())
        );
    }

    /**
     * データ表示
     */
    private void initDisplay() {
        // The setting panel stays hidden until a row is selected. One row is added per sub-event
        // of this photo type, in order-list order.
        settingAreaPane.setVisible(false);
        for(SubEvent subEvent : order.getSubEventList(photoType)) {
            subEventTable.getItems().add(new GoodsSampleSubEventTableProperty(subEvent, service.getItemInfoService()));
        }
    }

    /**
     * 商品リストタップ変更時
     */
    private void itemChoiceBoxOnChange() {
        // The sample list is rebuilt even while loading. The save is skipped while isIgnoreSave is
        // set. The row refresh updates the item-type column.
        resetSampleItemList();

        saveToSubEventSetting();
        subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    /**
     * 見本選択リストタップ変更時
     */
    private void sampleChoiceBoxOnChange() {
        // The colour list depends on the chosen sample item, so it is rebuilt before the save
        // reads its selection.
        resetSampleBackgroundColorList();

        saveToSubEventSetting();
        subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    /**
     * 商品種選択リスト選択ボタン押下時
     * @param event イベント情報
     */
    @FXML
    private void itemComboBoxOnClicked(MouseEvent event) {
        // 商品種設定済みの時のみ確認を表示
        if (itemComboBox.getValue() == null) return;

        // The warning appears only when the selected sub-event already has trimming entries. If
        // the user cancels, the list popup is not opened from here.
        SubEvent subEvent = subEventTable.getSelectionModel().getSelectedItem().getSubEvent();
        if (subEvent.getTrimming().size() > 0) {
            ConfirmDialog dialog = new ConfirmDialog("確認",
                    "商品種を変更すると設定されていた写植／トリミングの情報が​\r\n" +
                            "破棄されますがよろしいですか？​\r\n" +
                            "\r\n" +
                            "※同サイズの商品種の場合は破棄されません");
            // 開くを選択された場合のみ商品種リストを開く
            if (dialog.confirm()) {
                itemComboBox.show();
            }
        }
    }

    /**
     * pressed擬似クラスを解除し、商品種選択済みの場合は変更確認を表示
     * @param event イベント情報
     */
    @FXML
    private void toggleButtonOnPressed(MouseEvent event) {
        ((ToggleButton) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);

        // 商品種設定済みの時のみ確認ダイアログを表示
        if (itemComboBox.getValue() == null) return;

        // Reached only when an item is already chosen. Confirming selects the pressed toggle in
        // code. For group events that fires the group listener and resets the item list.
        ConfirmDialog dialog = new ConfirmDialog(
                "確認",
                "この項目を変更する場合\r\n" +
                        "選択済みの商品種がリセットされますが​よろしいですか？​\r\n" +
                        "\r\n" +
                        "​​※同サイズの商品種を再選択すると\r\n" +
                        "​​写植／トリミングの情報は維持されます"
        );
        if (dialog.confirm()) {
            ((ToggleButton) event.getSource()).setSelected(true);
        }
    }

    /**
     * 商品種リストの値再設定
     */
    private void resetItemList() {
        // Clearing the selection after refilling means no item is chosen until setItem or the user
        // picks one.
        itemComboBox.getItems().clear();
        itemComboBox.getItems().addAll(getItemList());
        itemComboBox.getSelectionModel().clearSelection();
    }

    /**
     * 見本商品種リストの値再設定
     */
    private void resetSampleItemList() {
        sampleItemComboBox.getItems().clear();
        // The sample choices depend on the chosen item id (null when none), the common print and
        // display-sample types, and the photo type.
        sampleItemComboBox.getItems().addAll(service.getSnaOmakaseSeriesSampleItemList(
                getItemId(),
                getCommonTypeSetting().getPrintType(),
                getCommonTypeSetting().getDisplaySampleType(),
                photoType
        ));
        // selectFirst picks entry 0. It selects nothing when the service returns an empty list.
        sampleItemComboBox.getSelectionModel().selectFirst();
    }

    /**
     * 見本背景色情報リストの値再設定
     */
    private void resetSampleBackgroundColorList() {
        sampleBackgroundColorComboBox.getItems().clear();
        sampleBackgroundColorComboBox.getItems().addAll(
                service.getSnaOmakaseSeriesBackgroundColorList(getSampleItem(), photoType)
        );
        sampleBackgroundColorComboBox.getSelectionModel().selectFirst();
    }

    /**
     * イベント種別と画面の選択状態に応じた商品種リストを取得
     *
     * @return 商品種リスト(スナップ・集合以外はnull)
     */
    private List<Item> getItemList() {
        // イベントがスナップだった場合のみ
        if (photoType.isSnap()) return service.getSnaOmakaseSeriesSnapItemList();

        // イベントが集合だった場合のみ
        if (photoType.isGroup()) {
            // The group list is filtered by the three current toggle states, so these toggles must
            // each have a selection when this runs.
            return service.getSnaOmakaseSeriesGroupItemList(
                    getAssembleSyasyoku(),
                    getAssembleTrimming(),
                    getAssembleMonitorJudge()
            );
        }
        // Photo types that are neither snap nor group get no list here.
        return null;
    }

    /**
     * 選択済み商品種設定を画面に設定
     */
    private void loadSubEventSetting() {
        if (selectedSetting == null) return;

        // The flag stops the change listeners fired below from saving half-loaded values back into
        // selectedSetting.
        isIgnoreSave = true;

        // The toggles are set first because, for group events, they decide which items
        // resetItemList offers.
        setAssembleSyasyoku(selectedSetting.isAssembleSyasyoku());
        setAssembleTrimming(selectedSetting.isAssembleTrimming(), selectedSetting.isSelfTrimming());
        setAssembleMonitorJudge(selectedSetting.isAssembleMonitorJudge());

        // Then the combos are restored in chain order: item, then sample, then colour. Each
        // selection rebuilds the next list, so a stored sample id can only match after its item's
        // sample list exists.
        resetItemList();
        setItem(selectedSetting.getItemId());
        setSampleItem(selectedSetting.getSampleItemId());
        setSampleBackgroundColor(selectedSetting.getSampleBackgroundColorId());
        isIgnoreSave = false;
    }

    /**
     * 画面選択値をサブイベント設定情報に保存
     */
    private void saveToSubEventSetting() {
        // Nothing is saved with no selected row or during loadSubEventSetting.
        if (selectedSetting == null || isIgnoreSave) return;
        selectedSetting.setAssembleSyasyoku(getAssembleSyasyoku());
        selectedSetting.setAssembleTrimming(getAssembleTrimming());
        selectedSetting.setSelfTrimming(getSelfTrimming());
        selectedSetting.setAssembleMonitorJudge(getAssembleMonitorJudge());
        selectedSetting.setEnhanceAllowed(getAssembleMonitorJudge()); // モニター・ジャッジ組みによって変化

        selectedSetting.setSampleItemId(getSampleItemId());
        selectedSetting.setSampleBackgroundColorId(getSampleBackgroundColorId());
        selectedSetting.setItemId(getItemId());
        // The template is looked up from the sample id, this setting's display-sample type and the
        // colour id. When no template is found, the empty string is stored instead of null.
        Template template = service.getSampleItemTemplateById(
                getSampleItemId(),
                selectedSetting.getDisplaySampleType(),
                getSampleBackgroundColorId()
        );
        selectedSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

        // スナップの場合は組写植を選択商品種から判定
        if (photoType.isSnap()) {
            // For snap events the syasyoku toggle is hidden, so the flag is derived from the
            // chosen item. With no item the method ends and the toggle value saved above stays.
            Item item = itemComboBox.getValue();
            if (item == null) return;
            selectedSetting.setAssembleSyasyoku(service.isSnapSyasyokuItem(item));
        }
    }

    /**
     * 必須選択項目選択チェック
     *
     * @return チェックOKであればtrue
     */
    private boolean validateRequireSelects() {
        // Rows whose setting is null are skipped. Any other row without a sample item id fails the
        // check.
        boolean isAnySampleItemIdMissing =
                subEventTable.getItems().stream()
                        .map(s -> s.getSubEventSetting())
                        .filter(g -> g != null)
                        .anyMatch(g -> g.getSampleItemId() == null);
        // 全体設定 サンプル作成許可がプラスであればチェックする
        if (order.getGoodsSampleSetting().getGlobalSetting().isCreateSample()
                && (
                (selectedSetting != null && selectedSetting.getSampleItemId() == null)
                || isAnySampleItemIdMissing
        )
        ) {
            // The check applies only when sample creation is on globally. Then both the selected
            // setting and every row's setting need a sample item.
            showErrorDialog("見本商品種情報がありません");
            return false;
        }
        return true;
    }

    /**
     * キャンセルボタン押下時
     */
    @FXML
    public void cancelButtonOnClick(MouseEvent event) {
        // Discarding only leaves the screen. Values already saved into the row setting objects are
        // not written into the order's list, which happens only on OK.
        ConfirmDialog dialog = new ConfirmDialog("確認", "設定した内容を破棄して元のページに戻りますか？");
        if (dialog.confirm()) {
            transitionToNowStepMain();
        }
    }

    /**
     * 決定ボタン押下時
     */
    @FXML
    public void okButtonOnClick(MouseEvent event) {
        // 設定対象がある場合は商品種情報の必須選択確認
        if (settingAreaPane.isVisible() && getItem() == null) {
            // The item is required only when a row is selected (the panel is visible). Other rows
            // are not checked for an item here.
            showErrorDialog("集合商品種情報がありません");
            return;
        }

        // 画面選択値をサブイベント設定に保存
        saveToSubEventSetting();
        // 必須選択確認
        if (!validateRequireSelects()) return;

        // サブイベント設定を全体の設定リストに反映
        List<GoodsSampleTypeSetting> typeSettingList = order.getGoodsSampleSetting().getTypeSettingList();
        // 確認で取り消されたときに元に戻すため、反映前の状態を控える
        List<GoodsSampleTypeSetting> oldTypeSettingList = new ArrayList<>(typeSettingList);
        // Keyed by object identity, so each SubEvent instance keeps its own previous id whatever
        // its equals does.
        Map<SubEvent, UUID> oldSettingIds = new IdentityHashMap<>();
        for (GoodsSampleSubEventTableProperty property : subEventTable.getItems()) {
            SubEvent subEvent = property.getSubEvent();
            GoodsSampleTypeSetting subEventSetting = property.getSubEventSetting();
            GoodsSampleTypeSetting nowSubEventSetting = subEvent.getGoodsSampleTypeSetting();

            // Common settings are shared by many sub-events and stay in the list. Only a
            // sub-event's own individual setting is replaced by the row's setting.
            if (!nowSubEventSetting.isCommonSetting()) {
                // イベ個別の場合は一覧から削除
                typeSettingList.remove(nowSubEventSetting);
            }
            typeSettingList.add(subEventSetting);
            // The old id is recorded before the link is changed, so a decline can restore it.
            oldSettingIds.put(subEvent, subEvent.getGoodsSampleTypeSettingId());
            subEvent.setGoodsSampleTypeSettingId(subEventSetting.getId());
        }

        // This runs after the settings list has been updated, because the check reads the settings
        // through the order. If the user declines, the list and the links are put back and the
        // screen stays open.
        if (noticeDifferentSize()) {
            ConfirmDialog dialog = new ConfirmDialog("確認",
                    "商品サイズが別のものに変更されたので​\r\n" +
                            "設定されていた写植／トリミングの情報が破棄されます\r\n" +
                            "​\r\n" +
                            "次に進めてよろしいですか？"
            );
            if (!dialog.confirm()) {
                // Clearing and re-adding the snapshot restores both the content and the order of
                // the list, including any common settings.
                typeSettingList.clear();
                typeSettingList.addAll(oldTypeSettingList);
                // Each recorded sub-event is linked back to its previous setting id, so the order
                // is as it was before OK.
                oldSettingIds.forEach(SubEvent::setGoodsSampleTypeSettingId);
                return;
            }
        }

        // Reached after a passed check, or after the user accepts the loss of syasyoku or trimming
        // data.
        transitionToNowStepMain();
    }

    /**
     * サイズ変更により設定されていた情報が破棄されるかの判定
     *
     * @return true:影響あり false:影響なし
     */
    private boolean noticeDifferentSize() {
        // 写植情報 or トリミング情報 が存在し、
        // 現時点のイベント設定と合わない場合は影響ありとする
        for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            // Every sub-event in the order is checked, not just this photo type's, through the
            // setting each one now links to.
            GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
            // The item is looked up by the setting's item id. A null result counts as affected for
            // any existing syasyoku or trimming data.
            Item item = service.getItemById(subEventSetting.getItemId());
            for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
                SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
                TrimmingData trimmingData = photoInfo.getTrimmingData();
                // 設定等結果の商品種で設定されたサイズ指定が違う場合かつ
                // 写植、トリミング情報が存在する場合
                if (syasyokuData != null) {
                    // Any existing syasyoku data counts as affected when the event no longer uses
                    // assembled syasyoku, when its setting has no known item, or when its stored
                    // size name differs from the chosen item's size name.
                    if (!subEventSetting.isAssembleSyasyoku() || item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())
                    ) {
                        // The method returns at the first affected photo. Example: stored syasyoku
                        // size name "L" while the chosen item's size name is "2L" gives true.
                        return true;
                    }
                }
                if (trimmingData != null) {
                    // Trimming data is judged the same way, but against the self-trimming flag
                    // rather than the assembled-trimming flag.
                    if (!subEventSetting.isSelfTrimming() || item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())
                    ) {
                        return true;
                    }
                }
            }
        }

        // False only when no photo of any sub-event has syasyoku or trimming data that conflicts
        // with its setting.
        return false;
    }

    /**
     * デフォルト全体設定を取得
     *
     * @return 全体設定
     */
    private GoodsSampleGlobalSetting getGlobalSetting() {
        return order.getGoodsSampleSetting().getGlobalSetting();
    }

    /**
     * イベント種別の共通設定を取得
     *
     * @return 共通設定
     */
    private GoodsSampleTypeSetting getCommonTypeSetting() {
        // The common setting is chosen per photo type, so snap and group each have their own.
        return order.getGoodsSampleSetting().getCommonTypeSetting(photoType);
    }

    @Override
    protected String getScreenTitle() {
        return "商品・展示見本の設定";
    }

    private void setItem(String id) {
        // The first list entry with the given id is selected. A null or unknown id finds no match
        // and null is passed to select.
        itemComboBox.getSelectionModel().select(itemComboBox.getItems().stream().filter(
                i -> i.getId().equals(id)).findFirst().orElse(null)
        );
    }

    private void setSampleItem(String id) {
        sampleItemComboBox.getSelectionModel().select(sampleItemComboBox.getItems().stream().filter(
                i -> i.getId().equals(id)).findFirst().orElse(null)
        );
    }

    private void setSampleBackgroundColor(String id) {
        sampleBackgroundColorComboBox.getSelectionModel().select(sampleBackgroundColorComboBox.getItems().stream().filter(
                i -> i.getId().equals(id)).findFirst().orElse(null)
        );
    }

    // ------------- 枝葉 -------------
    private void setAssembleSyasyoku(boolean isAssembleSyasyoku) {
        // Exactly one of the two toggles is selected, so the group always ends with a value.
        if (isAssembleSyasyoku) {
            syasyokuYesToggle.setSelected(true);
        } else {
            syasyokuNoToggle.setSelected(true);
        }
    }

    private void setAssembleTrimming(boolean isAssembleTrimming, boolean isSelfTrimming) {
        // Assembled trimming takes precedence over self trimming. Example: both flags true gives
        // the Yes toggle, and only a setting with assembled false and self true shows the Self
        // toggle.
        if (isAssembleTrimming) {
            trimmingYesToggle.setSelected(true);
        } else if (isSelfTrimming) {
            trimmingSelfToggle.setSelected(true);
        } else {
            trimmingNoToggle.setSelected(true);
        }
    }

    private boolean getSelfTrimming() {
        // The method compares the group's selected toggle, so a toggle in the trimming group must
        // be selected.
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingSelfToggle);
    }

    private void setAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            monitorJudgeYesToggle.setSelected(true);
        } else {
            monitorJudgeNoToggle.setSelected(true);
        }
    }

    private Item getItem() {
        return itemComboBox.getValue();
    }
    private String getItemId() {
        return getItemObjectId(getItem());
    }

    private Item getSampleItem() {
        return sampleItemComboBox.getValue();
    }
    private String getSampleItemId() {
        return getItemObjectId(getSampleItem());
    }

    private Type getSampleBackgroundColor() {
        return sampleBackgroundColorComboBox.getValue();
    }
    private String getSampleBackgroundColorId() {
        return getTypeObjectId(getSampleBackgroundColor());
    }

    private boolean getAssembleSyasyoku() {
        // The result is true only when Yes is the selected toggle. No, or any other toggle, gives
        // false.
        return syasyokuToggleGroup.getSelectedToggle().equals(syasyokuYesToggle);
    }

    private boolean getAssembleTrimming() {
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingYesToggle);
    }

    private boolean getAssembleMonitorJudge() {
        return monitorJudgeToggleGroup.getSelectedToggle().equals(monitorJudgeYesToggle);
    }

    private String getItemObjectId(Item item) {
        // Null-safe: with nothing chosen, the stored id becomes null, which validateRequireSelects
        // treats as missing for the sample item.
        if (item == null) return null;
        return item.getId();
    }

    private String getTypeObjectId(Type type) {
        if (type == null) return null;
        return type.getId();
    }

}
