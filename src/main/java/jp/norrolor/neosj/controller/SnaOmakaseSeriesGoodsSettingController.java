/*
 * Runs the goods and display-sample settings step for snap and omakase menu orders, covering the
 * snap and group photo types that the order has sub-events for. At startup it makes sure the order
 * holds a global setting and one common type setting per present photo type, fills the combo
 * boxes, and then loads stored values into the toggles and combo boxes with change events muted.
 * While the user edits, listeners rebuild the item, sample item and background colour lists in a
 * cascade, and they drop sub-event-specific settings that no longer fit the common choice. Every
 * navigation, preset action and save first copies the widgets back into the order. Moving forward
 * then checks required choices, title length and group surface, and after confirmation it may
 * remove absentee photos and syasyoku or trimming data that no longer matches.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfigHolder;
import jp.norrolor.neosj.common.entity.config.PrintTypeSelection;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * スナップメニュー・おまかせメニュー共通の商品・展示見本設定画面
 */
public class SnaOmakaseSeriesGoodsSettingController extends StepController {

  /**
   * Nested controller of the included preset panel; initPresetButtons replaces the actions of its
   * load and save buttons.
   */
  @FXML
  private PresetControlButtonsController presetControlButtonsController;
  /**
   * Holds the snap and group panes; initGoodsSampleData removes a pane when the order has no
   * sub-events of that photo type.
   */
  @FXML
  private SplitPane splitPane;
  @FXML
  private AnchorPane globalAnchorPane;
  @FXML
  private VBox globalSettingVBox;

  @FXML
  private AnchorPane snapAnchorPane; // スナップ
  @FXML
  private AnchorPane groupAnchorPane; // 集合

  // 展示見本作成 ON/OFF によって表示を切り替える
  @FXML
  private AnchorPane globalSampleSettingPane;
  @FXML
  private AnchorPane snapSampleSettingPane;
  @FXML
  private AnchorPane groupSampleSettingPane;
  // 展示見本表示形式が「掲載」の場合のみ表示
  @FXML
  private AnchorPane snapImpositionSettingPane;
  @FXML
  private AnchorPane groupImpositionSettingPane;

  // おまかせでは表示しない
  @FXML
  private AnchorPane createSamplePane; // 展示見本作成有無
  /**
   * The selected property of its Yes toggle controls whether the three sample panes and the two
   * imposition panes are visible.
   */
  @FXML
  private ToggleGroup createSampleToggleGroup;
  @FXML
  private ToggleButton createSampleYesToggle;
  @FXML
  private ToggleButton createSampleNoToggle;
  @FXML
  private CheckBox isSampleTitleBlankCheckBox;
  /**
   * Its preferred size is bound to the global pane width in initSampleTitleNodes, and it is
   * disabled while the blank-title box is checked.
   */
  @FXML
  private TextArea sampleTitleTextField;

  // スナップ設定
  @FXML
  private ToggleGroup snapMonitorJudgeToggleGroup; // 自動校正・自動補正
  @FXML
  private ToggleButton snapMonitorJudgeYesToggle;
  @FXML
  private ToggleButton snapMonitorJudgeNoToggle;
  /**
   * Selecting an item here rebuilds the snap sample item list, and that in turn rebuilds the
   * background colour list.
   */
  @FXML
  private ComboBox<Item> snapItemComboBox; // 写真商品種
  @FXML
  private ToggleGroup snapDisplaySampleTypeToggleGroup; // 展示見本表示形式
  @FXML
  private ToggleButton snapDisplaySampleTypeImpositionToggle;
  @FXML
  private ToggleButton snapDisplaySampleTypeProductToggle;
  @FXML
  private HBox snapPrintTypeBox;
  @FXML
  private ToggleGroup snapPrintTypeToggleGroup; // 展示作成商品
  @FXML
  private ToggleButton snapPrintTypeSilverHalideToggle;
  @FXML
  private ToggleButton snapPrintTypePrinterToggle;
  @FXML
  private ComboBox<Item> snapSampleItemComboBox; // 展示見本商品情報
  @FXML
  private ComboBox<Type> snapSampleBackgroundColorComboBox; // 展示見本背景色
  @FXML
  private ToggleGroup snapPagingBySubEventToggleGroup;
  @FXML
  private ToggleButton snapPagingBySubEventYesToggle;
  @FXML
  private ToggleButton snapPagingBySubEventNoToggle;
  /**
   * Visible only for the OMAKASE menu type; see initByMenuType.
   */
  @FXML
  private Button snapSubEventSettingButton; // 個別設定
  @FXML
  private ImageView snapSubEventSettingImage; // 個別設定ステータスアイコン

  // 集合設定
  @FXML
  private ToggleGroup groupSyasyokuToggleGroup; // 写植合成
  @FXML
  private ToggleButton groupSyasyokuYesToggle;
  @FXML
  private ToggleButton groupSyasyokuNoToggle;
  @FXML
  private ToggleGroup groupTrimmingToggleGroup; // トリミング
  @FXML
  private ToggleButton groupTrimmingYesToggle;
  @FXML
  private ToggleButton groupTrimmingNoToggle;
  @FXML
  private ToggleButton groupTrimmingSelfToggle;
  @FXML
  private ToggleGroup groupMonitorJudgeToggleGroup; // 自動校正・自動補正
  @FXML
  private ToggleButton groupMonitorJudgeYesToggle;
  @FXML
  private ToggleButton groupMonitorJudgeNoToggle;
  /**
   * Its choices depend on the syasyoku, trimming and monitor judge toggles, so changing any of
   * them rebuilds the list and leaves nothing selected.
   */
  @FXML
  private ComboBox<Item> groupItemComboBox; // 写真商品種
  @FXML
  private ToggleGroup groupAbsenteeFrameToggleGroup; // 欠席者囲み枠
  @FXML
  private ToggleButton groupAbsenteeFrameEllipseToggle;
  @FXML
  private ToggleButton groupAbsenteeFrameSquareToggle;
  @FXML
  private ToggleButton groupAbsenteeFrameRoundCornerToggle;
  @FXML
  private ToggleGroup groupAbsenteePositionToggleGroup; // 欠席者位置
  @FXML
  private ToggleButton groupAbsenteePositionRightToLeftToggle;
  @FXML
  private ToggleButton groupAbsenteePositionLeftToRightToggle;
  @FXML
  private ToggleGroup groupDisplaySampleTypeToggleGroup; // 展示見本表示形式
  @FXML
  private ToggleButton groupDisplaySampleTypeImpositionToggle;
  @FXML
  private ToggleButton groupDisplaySampleTypeProductToggle;
  @FXML
  private HBox groupPrintTypeBox;
  @FXML
  private ToggleGroup groupPrintTypeToggleGroup; // 展示作成商品
  @FXML
  private ToggleButton groupPrintTypeSilverHalideToggle;
  @FXML
  private ToggleButton groupPrintTypePrinterToggle;
  @FXML
  private ComboBox<Item> groupSampleItemComboBox; // 展示見本商品情報
  @FXML
  private ComboBox<Type> groupSampleBackgroundColorComboBox; // 展示見本背景色
  @FXML
  private ToggleGroup groupPagingBySubEventToggleGroup;
  @FXML
  private ToggleButton groupPagingBySubEventYesToggle;
  @FXML
  private ToggleButton groupPagingBySubEventNoToggle;
  @FXML
  private Button groupSubEventSettingButton; // 個別設定
  @FXML
  private ImageView groupSubEventSettingImage; // 個別設定ステータスアイコン

  /**
   * Limit in the units counted by getByteLength: one per single-byte character and two per
   * multi-byte one. A limit of 100 therefore allows 50 full-width or 100 half-width characters.
   */
  private static Integer MAX_BYTE_LENGTH_EVENT_NAME = 100;

  /**
   * Created per order in the constructor; supplies item lists, converters, templates and item
   * lookups by ID.
   */
  private GoodsSampleSettingService service;
  /**
   * The order's goods sample setting, fetched or created in initGoodsSampleData; every load, save
   * and validation reads or writes through it.
   */
  private GoodsSampleSetting setting;

  // 初期表示中は個別設定をクリアしない
  private boolean isIgnoreChangeEvent;

  private BasicConfig basicConfig; // 展示見本作成有無 のため
  /**
   * Per-photo-type defaults chosen by menu type in the constructor; left null when neither branch
   * there matches.
   */
  private GoodsSampleConfigHolder goodsConfig;

  /**
   * Set in initialize when the order holds trimming data that has a trimming (checked only if the
   * order asks for confirmation) or any syasyoku input group. itemComboBoxOnClicked reads it
   * before warning.
   */
  private boolean needConfirm = false;

  /**
   * Kept as a field so the forEach lambda in snapItemComboBoxOnClicked can assign it; it is reset
   * to false on each click.
   */
  private boolean isSyasyoku = false;

  private static Logger logger = LoggerFactory.getLogger(SnaOmakaseSeriesGoodsSettingController.class);

  /**
   * Builds the service for this order and loads the default configs; FXML widgets are not injected
   * yet, so all widget work waits for initialize.
   */
  public SnaOmakaseSeriesGoodsSettingController(Order order) {
    super(order);

    this.service = new GoodsSampleSettingService(order);

    BasicDefaultConfig config = BasicDefaultConfig.load();
    basicConfig = config.getBasicConfig();

    // Snap menus take their defaults from the SNA series config and omakase menus from the omakase
    // config.
    if (order.getMenuType().isSnaSeries()) {
      goodsConfig = config.getSnaSeriesConfig(); // スナップメニュー
    } else if (order.getMenuType().isOmakase()) {
      goodsConfig = config.getOmakaseConfig(); // おまかせ
    }
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    super.initialize(location, resources);

    // The order of these steps matters: the goods sample data must exist before initPrintType
    // reads the common settings, and the combo boxes must be filled before initDisplay selects
    // saved values in them.
    this.initPresetButtons();
    this.initGoodsSampleData();
    this.initByMenuType();
    this.initToggleButtons();
    this.initComboBoxes();
    this.initSampleSettingPanes();
    this.initImpositionSettingPanes();
    this.initSampleTitleNodes();
    this.initPrintType();

    // Loading sets toggles and combo boxes, which fires the listeners registered above. The flag
    // makes clearSubEventSetting do nothing, so restoring saved values does not wipe the sub-event
    // settings.
    this.isIgnoreChangeEvent = true;
    this.initDisplay();
    this.isIgnoreChangeEvent = false;

    // Trimming data counts toward the confirmation flag only when the order itself asks for
    // confirmation; the syasyoku data below counts in every case.
    if (order.isNeedConfirm()) {
      order.getTrimmingDataMap().forEach((key, value) -> {
        if (value.getTrimmingDataDetail().isHasTrimming()) {
          this.needConfirm = true;
        }
      });
    }
    order.getSyasyokuDataMap().forEach((key, value) -> {
      if (value.getSyasyokuInputGroup() != null) {
        this.needConfirm = true;
      }
    });

  }

  private void initPresetButtons() {
    // Both preset actions first save the screen into the order so the preset controller works with
    // current values; after a successful load the setting is shown again through loadSetting.
    presetControlButtonsController.getLoadPresetButton().setOnAction(event -> {
      this.saveToOrder();
      if (presetControlButtonsController.loadPreset()) {
        // Unlike initDisplay, this call runs with isIgnoreChangeEvent false, so toggles and
        // selections it changes go through the normal listeners, including clearSubEventSetting.
        this.loadSetting();
      }
    });
    presetControlButtonsController.getSavePresetButton().setOnAction(event -> {
      this.saveToOrder();
      presetControlButtonsController.savePreset();
    });

    // On mouse press the pressed style is cleared and fire() runs the load action at once; see
    // presetLoadButtonOnPressed.
    presetControlButtonsController.getLoadPresetButton().setOnMousePressed(event -> this.presetLoadButtonOnPressed(event));
  }

  private void initGoodsSampleData() {
    // On the first visit this builds the setting tree: a setting object, a global setting made
    // from defaults, and one common type setting for each photo type that has sub-events.
    if (order.getGoodsSampleSetting() == null) {
      order.setGoodsSampleSetting(new GoodsSampleSetting());
    }
    setting = order.getGoodsSampleSetting();

    if (setting.getGlobalSetting() == null) {
      setting.setGlobalSetting(this.createGlobalSetting());
    }

    // A photo type with no sub-events gets no new common setting and loses its pane; the load,
    // save and validate methods skip any type whose common setting is null.
    int snapSubEventCount = order.getSubEventList(PhotoType.SNAP).size();
    if (0 < snapSubEventCount) {
      if (!this.hasDataOf(PhotoType.SNAP)) {
        setting.addTypeSettingList(this.createCommonTypeSetting(PhotoType.SNAP));
      }
    } else {
      splitPane.getItems().remove(snapAnchorPane);
    }

    int groupSubEventCount = order.getSubEventList(PhotoType.GROUP).size();
    if (0 < groupSubEventCount) {
      if (!this.hasDataOf(PhotoType.GROUP)) {
        setting.addTypeSettingList(this.createCommonTypeSetting(PhotoType.GROUP));
      }
    } else {
      splitPane.getItems().remove(groupAnchorPane);
    }

  }

  /**
   * メニュー種別別 個別設定ボタン表示有無切替
   */
  private void initByMenuType() {
    // The check before re-adding keeps the create-sample pane from being inserted twice when this
    // runs for a non-omakase menu after an earlier removal.
    if (order.getMenuType().equals(MenuType.OMAKASE)) {
      snapSubEventSettingButton.setVisible(true);
      // おまかせは展示見本作成が常に true なので展示見本作成有無は非表示
      globalSettingVBox.getChildren().remove(createSamplePane);
    } else {
      snapSubEventSettingButton.setVisible(false);
      if (!globalSettingVBox.getChildren().stream().anyMatch(p -> p == createSamplePane)) {
        globalSettingVBox.getChildren().add(0, createSamplePane);
      }
    }
  }

  private void initToggleButtons() {
    // トグルボタンは必ずどれかひとつが選択状態にする
    ToggleUtils.addListenerRejectNonSelected(createSampleToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(snapMonitorJudgeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(snapDisplaySampleTypeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(snapPrintTypeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(snapPagingBySubEventToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupSyasyokuToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupTrimmingToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupMonitorJudgeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupAbsenteeFrameToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupAbsenteePositionToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupDisplaySampleTypeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupPrintTypeToggleGroup);
    ToggleUtils.addListenerRejectNonSelected(groupPagingBySubEventToggleGroup);

    // 写植・トリミング・自動補正の変更で集合商品種の選択肢が変わるのでリストを作り直す
    groupSyasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.resetItemList(PhotoType.GROUP);
      // The absentee controls follow the syasyoku and trimming choices; see
      // setGroupAbsenteeConfigDisable.
      this.setGroupAbsenteeConfigDisable();
    });
    groupTrimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.resetItemList(PhotoType.GROUP);
      this.setGroupAbsenteeConfigDisable();
    });
    groupMonitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.resetItemList(PhotoType.GROUP);
    });

    createSampleToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      // 展示見本作成の切替時は個別設定をクリア
      this.clearSubEventSetting(PhotoType.SNAP);
      this.clearSubEventSetting(PhotoType.GROUP);
    });

    // A change of display format changes which sample items apply. The sample list is rebuilt with
    // its first entry selected, and the snap sub-event settings are dropped.
    snapDisplaySampleTypeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.clearSubEventSetting(PhotoType.SNAP);
      this.resetSampleItemList(PhotoType.SNAP);
    });
    groupDisplaySampleTypeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.clearSubEventSetting(PhotoType.GROUP);
      this.resetSampleItemList(PhotoType.GROUP);
    });

    // The print type also filters the sample items, so it gets the same rebuild and clear as the
    // display format.
    snapPrintTypeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.clearSubEventSetting(PhotoType.SNAP);
      this.resetSampleItemList(PhotoType.SNAP);
    });
    groupPrintTypeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      this.clearSubEventSetting(PhotoType.GROUP);
      this.resetSampleItemList(PhotoType.GROUP);
    });

    // 集合商品種を選択している場合は確認メッセージを表示
    groupSyasyokuYesToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupSyasyokuNoToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupTrimmingYesToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupTrimmingNoToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupTrimmingSelfToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupMonitorJudgeYesToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
    groupMonitorJudgeNoToggle.setOnMousePressed(event -> this.toggleButtonOnPressed(event));
  }

  private void initComboBoxes() {
    // The converters decide how Item and Type values are shown as text in each box.
    snapItemComboBox.setConverter(service.getItemConverter());
    snapSampleItemComboBox.setConverter(service.getItemConverter());
    snapSampleBackgroundColorComboBox.setConverter(service.getTypeConverter());
    groupItemComboBox.setConverter(service.getItemConverter());
    groupSampleItemComboBox.setConverter(service.getItemConverter());
    groupSampleBackgroundColorComboBox.setConverter(service.getTypeConverter());

    // The lists are filled before the selection listeners are attached, so this first fill does
    // not run the change handlers.
    this.resetItemList(PhotoType.SNAP);
    // A change of item selection cascades: itemComboBoxOnChange rebuilds the sample list and
    // selects its first entry, and that selection's listener then rebuilds the colour list and
    // selects its first colour.
    snapItemComboBox.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> this.itemComboBoxOnChange(PhotoType.SNAP));
    snapSampleItemComboBox.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> this.sampleComboBoxOnChange(PhotoType.SNAP));

    this.resetItemList(PhotoType.GROUP);
    groupItemComboBox.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> this.itemComboBoxOnChange(PhotoType.GROUP));
    groupSampleItemComboBox.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> this.sampleComboBoxOnChange(PhotoType.GROUP));

    // 写植／トリミングのデータが登録されていて商品種を再選択した場合はメッセージを表示
    groupItemComboBox.setOnMouseClicked(event -> this.itemComboBoxOnClicked(event));
    // The snap box has its own click handler, which looks only at syasyoku data.
    snapItemComboBox.setOnMouseClicked(event -> this.snapItemComboBoxOnClicked(event));
  }

  private void initSampleSettingPanes() {
    // Visibility is bound, so these panes must not be shown or hidden with setVisible elsewhere;
    // JavaFX throws when a bound property is set directly.
    BooleanProperty isCreateSampleProperty = createSampleYesToggle.selectedProperty();

    globalSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
    snapSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
    groupSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
  }

  private void initImpositionSettingPanes() {
    BooleanProperty isCreateSampleProperty = createSampleYesToggle.selectedProperty();

    // The imposition panes show only when samples are created and the display format is
    // imposition; choosing product hides them.
    snapImpositionSettingPane.visibleProperty()
        .bind(Bindings.and(isCreateSampleProperty, snapDisplaySampleTypeImpositionToggle.selectedProperty()));
    groupImpositionSettingPane.visibleProperty()
        .bind(Bindings.and(isCreateSampleProperty, groupDisplaySampleTypeImpositionToggle.selectedProperty()));
  }

  private void initSampleTitleNodes() {
    // The title area is greyed out while the blank-title box is checked, but its text stays and
    // saveToOrder still stores it.
    sampleTitleTextField.disableProperty().bind(isSampleTitleBlankCheckBox.selectedProperty());

    // textArea の幅は左右 10 づつの余裕をとっている
    // 1文字幅を 12px と仮定し、1行あたりの文字数から 50 文字分の高さを計算
    DoubleBinding widthBinding = globalAnchorPane.widthProperty().subtract(20);
    // Example: a global pane 620 wide gives a width of 600 and 50 characters per line, which is
    // not above 50, so the height is ceil(50/50) * 22 = 22. At 320 wide it is 25 per line and
    // ceil(2) * 22 = 44; at 260 wide it is 20 per line, ceil(2.5) = 3, so 66.
    DoubleBinding heightBinding = Bindings.createDoubleBinding(() -> {
      double charNumParLine = widthBinding.divide(12).get();
      // Above 50 characters per line, one 22px line holds a whole 50-character title.
      if (50d < charNumParLine) {
        return 22d;
      } else {
        return Math.ceil(50d / charNumParLine) * 22d;
      }
    }, widthBinding);

    sampleTitleTextField.prefWidthProperty().bind(widthBinding);
    sampleTitleTextField.prefHeightProperty().bind(heightBinding);
  }

  private void initPrintType() {
    // When the config allows only one print type, the other toggle is removed from the box and the
    // common setting is forced to the allowed type. This runs before initDisplay, so the forced
    // value is the one selected on screen.
    if (this.hasDataOf(PhotoType.SNAP)) {
      PrintTypeSelection snapSelection = goodsConfig.getGoodsSampleConfig(PhotoType.SNAP).getPrintTypeSelection();

      if (PrintTypeSelection.ONLY_PRINTER.equals(snapSelection)) {
        snapPrintTypeBox.getChildren().remove(snapPrintTypeSilverHalideToggle);
        this.getCommonTypeSetting(PhotoType.SNAP).setPrintType(PrintType.PRINTER);
      } else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(snapSelection)) {
        snapPrintTypeBox.getChildren().remove(snapPrintTypePrinterToggle);
        this.getCommonTypeSetting(PhotoType.SNAP).setPrintType(PrintType.SILVER_HALIDE);
      }

    }
    if (this.hasDataOf(PhotoType.GROUP)) {
      PrintTypeSelection groupSelection = goodsConfig.getGoodsSampleConfig(PhotoType.GROUP).getPrintTypeSelection();

      if (PrintTypeSelection.ONLY_PRINTER.equals(groupSelection)) {
        groupPrintTypeBox.getChildren().remove(groupPrintTypeSilverHalideToggle);
        this.getCommonTypeSetting(PhotoType.GROUP).setPrintType(PrintType.PRINTER);
      } else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(groupSelection)) {
        groupPrintTypeBox.getChildren().remove(groupPrintTypePrinterToggle);
        this.getCommonTypeSetting(PhotoType.GROUP).setPrintType(PrintType.SILVER_HALIDE);
      }

    }
  }

  /**
   * Kept separate so that initialize can wrap the first load in the isIgnoreChangeEvent guard.
   */
  private void initDisplay() {
    this.loadSetting();
  }

  /**
   * Builds the first global setting. OMAKASE always creates samples; SNAPSNAP and SNAPPARK force
   * it for sample-only events and otherwise take the basic config default, as every other menu
   * type does. The title starts non-blank and holds the order name.
   */
  private GoodsSampleGlobalSetting createGlobalSetting() {
    GoodsSampleGlobalSetting globalSetting = new GoodsSampleGlobalSetting();
    if (order.getMenuType().equals(MenuType.OMAKASE)) {
      // おまかせは無条件で true
      globalSetting.setCreateSample(true);
    } else if (order.getMenuType().equals(MenuType.SNAPSNAP) || order.getMenuType().equals(MenuType.SNAPPARK)) {
      if (order.getEvent().getEventType().isOnlySample()) {
        // 展示見本のみの場合は強制的に true
        createSampleNoToggle.setDisable(true);
        globalSetting.setCreateSample(true);
      } else {
        globalSetting.setCreateSample(basicConfig.getIsSampleCreated());
      }
    } else {
      globalSetting.setCreateSample(basicConfig.getIsSampleCreated());
    }

    globalSetting.setTitleBlank(false);
    globalSetting.setSampleTitle(order.getName());

    return globalSetting;
  }

  /**
   * Snap defaults cover monitor judge, item, display format and paging. Group defaults also cover
   * syasyoku, trimming, self trimming and the absentee frame and position. Date print always
   * starts off.
   */
  private GoodsSampleTypeSetting createCommonTypeSetting(PhotoType photoType) {
    GoodsSampleTypeSetting commonSetting = new GoodsSampleTypeSetting(photoType, true);

    if (photoType.isSnap()) {
      GoodsSampleConfig goodsSampleConfig = goodsConfig.getGoodsSampleConfig(PhotoType.SNAP);
      commonSetting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
      commonSetting.setItemId(goodsSampleConfig.getItemId());
      commonSetting.setDisplaySampleType(goodsSampleConfig.getDisplaySampleType());
      commonSetting.setPagingBySubEvent(goodsSampleConfig.isPagingBySubEvent());
    } else if (photoType.isGroup()) {
      GoodsSampleConfig goodsSampleConfig = goodsConfig.getGoodsSampleConfig(PhotoType.GROUP);

      commonSetting.setAssembleSyasyoku(goodsSampleConfig.getIsAssembleSyasyoku());
      commonSetting.setAssembleTrimming(goodsSampleConfig.getIsAssembleTrimming());
      commonSetting.setSelfTrimming(goodsSampleConfig.getIsSelfTrimming());
      commonSetting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
      commonSetting.setItemId(goodsSampleConfig.getItemId());
      commonSetting.setAbsenteeFrame(goodsSampleConfig.getAbsenteeFrame());
      commonSetting.setAbsenteePosition(goodsSampleConfig.getAbsenteePosition());
      commonSetting.setDisplaySampleType(goodsSampleConfig.getDisplaySampleType());
      commonSetting.setPagingBySubEvent(goodsSampleConfig.isPagingBySubEvent());
    }

    commonSetting.setDatePrint(false);

    return commonSetting;
  }

  /**
   * 写真商品種コンボボックスの ChangeEvent (Item用)
   * 
   * @param photoType
   */
  private void itemComboBoxOnChange(PhotoType photoType) {
    // 商品種の変更に合わせて見本商品のリストを作り直す
    this.resetSampleItemList(photoType);
    // Sub-event settings made for the old item no longer match the common choice, so they are
    // dropped; while the first load is running this does nothing.
    this.clearSubEventSetting(photoType);
  }

  /**
   * 集合商品種選択時に、写植／トリミングのデータがあれば確認してから選択肢を表示する
   * 
   * @param event
   */
  @FXML
  private void itemComboBoxOnClicked(MouseEvent event) {
    // Warns only when an item is already selected and needConfirm was set at initialize; the flag
    // is not recomputed here.
    if (groupItemComboBox.getValue() != null) {
      if (this.needConfirm) {
        ConfirmDialog dialog = new ConfirmDialog("確認",
            "商品種を変更すると設定されていた写植／トリミングの情報が\u200b\r\n"
                + "破棄されますがよろしいですか？\u200b\r\n" + "\r\n" + "※同サイズの商品種の場合は破棄されません");
        if (dialog.confirm()) {
          // 選択肢を切り替えて選択肢がなくなるとコンボボックスが閉じるので強制的に再表示
          groupItemComboBox.show();
        }
      }
    }
  }

  /**
   * 商品種選択時に、写植データがあれば確認してから選択肢を表示する
   * 
   * @param event
   */
  @FXML
  private void snapItemComboBoxOnClicked(MouseEvent event) {
    if (snapItemComboBox.getValue() != null) {
      // Recomputed on every click from the order's syasyoku map, so data added after initialize is
      // taken into account.
      isSyasyoku = false;

      order.getSyasyokuDataMap().forEach((key, value) -> {
        if (value.getSyasyokuInputGroup() != null) {
          isSyasyoku = true;
        }
      });
      if (isSyasyoku) {
        ConfirmDialog dialog = new ConfirmDialog("確認",
            "商品種を変更すると設定されていた写植の情報が\u200b\r\n" + "破棄されますがよろしいですか？\u200b\r\n" + "\r\n"
                + "※同サイズの商品種の場合は破棄されません");
        if (dialog.confirm()) {
          // 選択肢を切り替えて選択肢がなくなるとコンボボックスが閉じるので強制的に再表示
          snapItemComboBox.show();
        }
      }
    }
  }

  @FXML
  private void toggleButtonOnPressed(MouseEvent event) {
    // 一旦擬似要素を無効にする
    ((ToggleButton) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);

    // Any selected group item triggers the warning, even without syasyoku or trimming data.
    // Confirming selects the pressed toggle, and its group listener then rebuilds the group item
    // list, leaving no item selected.
    if (groupItemComboBox.getValue() != null) {
      ConfirmDialog dialog = new ConfirmDialog("確認", "この項目を変更する場合\r\n" + "選択済みの商品種がリセットされますが\u200bよろしいですか？\u200b\r\n" + "\r\n"
          + "\u200b\u200b※同サイズの商品種を再選択すると\r\n" + "\u200b\u200b写植／トリミングの情報は維持されます");
      if (dialog.confirm()) {
        ((ToggleButton) event.getSource()).setSelected(true);
      }
    }
  }

  /**
   * Runs the load action on mouse press instead of waiting for the click to finish, after dropping
   * the pressed pseudo class.
   */
  @FXML
  private void presetLoadButtonOnPressed(MouseEvent event) {
    // 一旦擬似要素を無効にする
    ((Button) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);
    ((Button) event.getSource()).fire();
  }

  /**
   * 見本商品コンボボックスの ChangeEvent (Sample用)
   * 
   * @param photoType
   */
  private void sampleComboBoxOnChange(PhotoType photoType) {
    // Rebuilding the colour list selects its first entry, so a new sample item always starts with
    // the first colour.
    this.resetSampleBackgroundColorList(photoType);
    this.clearSubEventSetting(photoType);
  }

  /**
   * コンボボックスの商品種リストを更新する リストに変更がない場合も選択肢は未選択状態になる
   * 
   * @param photoType
   */
  private void resetItemList(PhotoType photoType) {
    // Photo types other than snap and group return without touching any box.
    ComboBox<Item> comboBox;
    if (photoType.isSnap()) {
      comboBox = snapItemComboBox;
    } else if (photoType.isGroup()) {
      comboBox = groupItemComboBox;
    } else {
      return;
    }
    comboBox.getItems().clear();
    // The group list depends on the current syasyoku, trimming and monitor judge toggles, so those
    // must be set before this runs.
    comboBox.getItems().addAll(this.getItemList(photoType));
  }

  private void resetSampleItemList(PhotoType photoType) {
    ComboBox<Item> comboBox;
    if (photoType.isSnap()) {
      comboBox = snapSampleItemComboBox;
    } else if (photoType.isGroup()) {
      comboBox = groupSampleItemComboBox;
    } else {
      return;
    }
    comboBox.getItems().clear();
    comboBox.getItems().addAll(this.getSampleItemList(photoType));
    comboBox.getSelectionModel().selectFirst(); // ここで背景色もリセットされる
  }

  private void resetSampleBackgroundColorList(PhotoType photoType) {
    ComboBox<Type> comboBox;
    if (photoType.isSnap()) {
      comboBox = snapSampleBackgroundColorComboBox;
    } else if (photoType.isGroup()) {
      comboBox = groupSampleBackgroundColorComboBox;
    } else {
      return;
    }
    comboBox.getItems().clear();
    comboBox.getItems().addAll(this.getSampleBackgroundColorList(photoType));
    comboBox.getSelectionModel().selectFirst();
  }

  /**
   * コンボボックスに設定する商品種リストを取得する
   * 
   * @param photoType
   * @return
   */
  private List<Item> getItemList(PhotoType photoType) {
    // Snap items take no toggle inputs, while group items are filtered by the three group toggles;
    // any other photo type yields null.
    if (photoType.isSnap()) {
      return service.getSnaOmakaseSeriesSnapItemList();
    } else if (photoType.isGroup()) {
      return service.getSnaOmakaseSeriesGroupItemList(this.getGroupAssembleSyasyoku(), this.getGroupAssembleTrimming(),
          this.getGroupAssembleMonitorJudge());
    }
    return null;
  }

  /**
   * Reads the current item, print type and display format from the widgets, so it must run after
   * they are set. For a photo type that is neither snap nor group, all three stay null.
   */
  private List<Item> getSampleItemList(PhotoType photoType) {
    String itemId = null;
    PrintType printType = null;
    DisplaySampleType sampleType= null;

    if (photoType.isSnap()) {
      itemId = this.getSnapItemId();
      printType = this.getSnapPrintType();
      sampleType = this.getSnapDisplaySampleType();
    } else if (photoType.isGroup()) {
      itemId = this.getGroupItemId();
      printType = this.getGroupPrintType();
      sampleType = this.getGroupDisplaySampleType();
    }

    return service.getSnaOmakaseSeriesSampleItemList(itemId, printType, sampleType, photoType);
  }

  /**
   * The background colours depend only on the selected sample item of that photo type.
   */
  private List<Type> getSampleBackgroundColorList(PhotoType photoType) {
    if (photoType.isSnap()) {
      return service.getSnaOmakaseSeriesBackgroundColorList(this.getSnapSampleItem(), photoType);
    } else if (photoType.isGroup()) {
      return service.getSnaOmakaseSeriesBackgroundColorList(this.getGroupSampleItem(), photoType);
    }
    return null;
  }

  /**
   * 個別設定の有無に合わせてステータスアイコンを設定する
   * 
   * @param photoType
   */
  private void controlSubEventSettingIcon(PhotoType photoType) {
    ImageView icon;
    if (photoType.isSnap()) {
      icon = snapSubEventSettingImage;
    } else if (photoType.isGroup()) {
      icon = groupSubEventSettingImage;
    } else {
      return;
    }
    // The icon is visible exactly when the order reports a sub-event goods setting for this photo
    // type.
    icon.setVisible(order.hasSubEventGoodsSetting(photoType));
  }

  /**
   * Pushes the stored global and common settings onto the widgets. Each setter fires listeners, so
   * the calls inside loadSnapSetting and loadGroupSetting are ordered to rebuild the lists before
   * the saved selections are put back.
   */
  private void loadSetting() {
    GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

    this.setCreateSample(globalSetting.isCreateSample());
    isSampleTitleBlankCheckBox.setSelected(globalSetting.isTitleBlank());
    sampleTitleTextField.setText(globalSetting.getSampleTitle());

    this.loadGroupSetting();
    this.loadSnapSetting();

    // Repeated on every load because a preset or stored setting may hold false for a sample-only
    // event.
    if (order.getMenuType().equals(MenuType.SNAPSNAP) || order.getMenuType().equals(MenuType.SNAPPARK)) {
      if (order.getEvent().getEventType().isOnlySample()) {
        // 展示見本のみのイベントは展示見本作成を強制
        createSampleNoToggle.setDisable(true);
        createSampleYesToggle.setSelected(true);
      }
    }

  }

  private void loadSnapSetting() {

    // Null when the order has no snap common setting; nothing on the snap pane is loaded then.
    GoodsSampleTypeSetting snapSetting = this.getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting != null) {
      this.setSnapAssembleMonitorJudge(snapSetting.isAssembleMonitorJudge());
      // Selecting the item rebuilds the sample list, so the saved sample item and colour have to
      // be applied after it.
      this.setSnapItem(snapSetting.getItemId());

      // 展示見本作成 する場合
      if (setting.getGlobalSetting().isCreateSample()) {
        // The display format and print type each rebuild the sample list and select its first
        // entry, which is why the saved sample item is applied after them.
        this.setSnapDisplaySampleType(snapSetting.getDisplaySampleType());
        this.setSnapPrintType(snapSetting.getPrintType());
        this.setSnapSampleItem(snapSetting.getSampleItemId());
        this.setSnapSampleBackgroundColor(snapSetting.getSampleBackgroundColorId());
        this.setSnapPagingBySubEvent(snapSetting.isPagingBySubEvent());
      }

      this.controlSubEventSettingIcon(PhotoType.SNAP);
    }

  }

  private void loadGroupSetting() {
    GoodsSampleTypeSetting groupSetting = this.getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting != null) {
      // Syasyoku, trimming and monitor judge each rebuild the group item list, so they are set
      // before the saved item is selected; otherwise that selection would be cleared.
      this.setGroupAssembleSyasyoku(groupSetting.isAssembleSyasyoku());
      this.setGroupAssembleTrimming(groupSetting.isAssembleTrimming(), groupSetting.isSelfTrimming());
      this.setGroupAssembleMonitorJudge(groupSetting.isAssembleMonitorJudge());
      this.setGroupItem(groupSetting.getItemId());
      this.setGroupAbsenteeFrame(groupSetting.getAbsenteeFrame());
      this.setGroupAbsenteePosition(groupSetting.getAbsenteePosition());

      // When samples are off, the sample widgets keep whatever the listener cascade selected.
      if (setting.getGlobalSetting().isCreateSample()) {
        this.setGroupDisplaySampleType(groupSetting.getDisplaySampleType());
        this.setGroupPrintType(groupSetting.getPrintType());
        this.setGroupSampleItem(groupSetting.getSampleItemId());
        this.setGroupSampleBackgroundColor(groupSetting.getSampleBackgroundColorId());
        this.setGroupPagingBySubEvent(groupSetting.isPagingBySubEvent());
      }

      this.controlSubEventSettingIcon(PhotoType.GROUP);
    }
  }

  /**
   * Copies the widget state back into the setting; called before every navigation, preset action
   * and save.
   */
  private void saveToOrder() {
    GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

    globalSetting.setCreateSample(this.getCreateSample());
    globalSetting.setTitleBlank(isSampleTitleBlankCheckBox.isSelected());
    globalSetting.setSampleTitle(sampleTitleTextField.getText());

    this.saveGroupSetting();
    this.saveSnapSetting();

    // 「展示見本作成しない」場合、全商品種で下記IDをセット
    if (!globalSetting.isCreateSample()) {
      setting.getTypeSettingList().forEach(typeSetting -> {
        // Every type setting, common and sub-event alike, gets these fixed sample IDs and NONE for
        // display format and print type, overwriting what the snap and group saves just wrote.
        typeSetting.setSampleItemId("jpit600438");
        typeSetting.setSampleItemTemplateId("jpdt009633");
        typeSetting.setPagingBySubEvent(false);
        typeSetting.setDisplaySampleType(DisplaySampleType.NONE);
        typeSetting.setPrintType(PrintType.NONE);
      });
    }

  }

  private void saveSnapSetting() {
    // Null when the order has no snap sub-events; the snap pane is gone in that case and nothing
    // is saved.
    GoodsSampleTypeSetting snapSetting = this.getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting == null) {
      return;
    }

    Item item = null;

    snapSetting.setAssembleMonitorJudge(this.getSnapAssembleMonitorJudge());
    snapSetting.setItemId(this.getSnapItemId());
    // Enhancement permission mirrors the monitor judge toggle.
    snapSetting.setEnhanceAllowed(this.getSnapAssembleMonitorJudge());

    snapSetting.setDisplaySampleType(this.getSnapDisplaySampleType());
    snapSetting.setPrintType(this.getSnapPrintType());
    snapSetting.setSampleItemId(this.getSnapSampleItemId());
    snapSetting.setSampleBackgroundColorId(this.getSnapSampleBackgroundColorId());
    snapSetting.setPagingBySubEvent(this.getSnapPagingBySubEvent());

    // With no snap item selected the save stops here: the fields above are stored, but syasyoku,
    // trimming and the template ID keep their earlier values.
    item = snapItemComboBox.getValue();
    if (item == null) {
      return;
    }
    // Snap syasyoku follows the chosen item instead of a toggle, and snap never uses trimming.
    snapSetting.setAssembleSyasyoku(service.isSnapSyasyokuItem(item));
    snapSetting.setAssembleTrimming(false);

    // The template is looked up from the sample item, display format and colour; when none is
    // found an empty ID is stored.
    Template template = service.getSampleItemTemplateById(this.getSnapSampleItemId(), this.getSnapDisplaySampleType(),
        this.getSnapSampleBackgroundColorId());
    snapSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

    if (DisplaySampleType.PRODUCT.equals(snapSetting.getDisplaySampleType())) {
      // 展示見本表示形式が「商品」の場合はイベントごとの台紙設定を強制的に解除
      setting.getTypeSettingListByPhotoType(PhotoType.SNAP).forEach(typeSetting -> {
        typeSetting.setPagingBySubEvent(false);
      });
    }

  }

  private void saveGroupSetting() {

    // Null when the order has no group sub-events, and nothing is saved then.
    GoodsSampleTypeSetting groupSetting = this.getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting == null) {
      return;
    }

    // Unlike snap, group saves every field even when no item is selected;
    // validateRequireSelectsGroup catches the null item ID.
    groupSetting.setAssembleSyasyoku(this.getGroupAssembleSyasyoku());
    groupSetting.setAssembleTrimming(this.getGroupAssembleTrimming());
    groupSetting.setSelfTrimming(this.getGroupSelfTrimming());
    groupSetting.setAssembleMonitorJudge(this.getGroupAssembleMonitorJudge());
    groupSetting.setItemId(this.getGroupItemId());
    groupSetting.setAbsenteeFrame(this.getGroupAbsenteeFrame());
    groupSetting.setAbsenteePosition(this.getGroupAbsenteePosition());
    groupSetting.setEnhanceAllowed(this.getGroupAssembleMonitorJudge());

    groupSetting.setDisplaySampleType(this.getGroupDisplaySampleType());
    groupSetting.setPrintType(this.getGroupPrintType());
    groupSetting.setSampleItemId(this.getGroupSampleItemId());
    groupSetting.setSampleBackgroundColorId(this.getGroupSampleBackgroundColorId());
    groupSetting.setPagingBySubEvent(this.getGroupPagingBySubEvent());

    // The same template rule as for snap applies: the ID is empty when the lookup finds nothing.
    Template template = service.getSampleItemTemplateById(this.getGroupSampleItemId(), this.getGroupDisplaySampleType(),
        this.getGroupSampleBackgroundColorId());
    groupSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

    if (DisplaySampleType.PRODUCT.equals(groupSetting.getDisplaySampleType())) {
      // 展示見本表示形式が「商品」の場合はイベントごとの台紙設定を強制的に解除
      setting.getTypeSettingListByPhotoType(PhotoType.GROUP).forEach(typeSetting -> {
        typeSetting.setPagingBySubEvent(false);
      });
    }

  }

  @FXML
  public void snapSubEventSettingButtonOnClick(MouseEvent event) {
    this.subEventSettingButtonOnClick(PhotoType.SNAP);
  }

  @FXML
  public void groupSubEventSettingButtonOnClick(MouseEvent event) {
    this.subEventSettingButtonOnClick(PhotoType.GROUP);
  }

  /**
   * 個別設定にオーダーを渡して表示する
   * 
   * @param photoType
   */
  private void subEventSettingButtonOnClick(PhotoType photoType) {
    // ここでは setting の全要素チェックはしなくてよい
    this.saveToOrder();
    // Only the requested photo type is checked, so the sub-event screen can open while the other
    // type is still incomplete; the title and surface checks wait for transitionToNext.
    if (photoType.isSnap()) {
      if (!this.validateRequireSelectsSnap()) {
        return;
      }
    }
    if (photoType.isGroup()) {
      if (!this.validateRequireSelectsGroup()) {
        return;
      }
    }
    this.transitionTo(new SnaOmakaseSeriesGoodsSubEventSettingController(order, photoType));
  }

  /**
   * 商品設定/展示見本設定のチェック 次画面への遷移時に呼ばれる
   *
   * @return true=正常、false=エラー
   */
  private boolean validateSetting() {

    // The checks run in a fixed order and stop at the first failure, which has already shown its
    // own error dialog.
    if (!this.validateRequireSelectsSnap()) {
      return false;
    }

    if (!this.validateRequireSelectsGroup()) {
      return false;
    }

    if (!this.validateSampleTitle()) {
      return false;
    }

    if (!this.validateSurface()) {
      return false;
    }

    return true;
  }

  /**
   * 集合の商品種に異なる面質が含まれていないか確認する
   * 
   * @return
   */
  private boolean validateSurface() {
    String tempSurface = null;
    // Only SNA series menus require a single surface; other menus pass.
    if (!order.getMenuType().isSnaSeries()) {
      return true;
    }
    // Covers the common and sub-event group settings alike. The first item with a known surface
    // sets the reference and each later one must match; example: surfaces A, none, A pass, and A,
    // B fail at B.
    for (GoodsSampleTypeSetting typeSetting : setting.getTypeSettingListByPhotoType(PhotoType.GROUP)) {
      // A setting with no known item has no surface either.
      Item item = service.getItemById(typeSetting.getItemId());
      if (item != null && item.getSurface() != null) {
        if (tempSurface == null) {
          tempSurface = item.getSurface().getId();
        } else {
          if (!tempSurface.equals(item.getSurface().getId())) {
            this.showErrorDialog("異なる面質が含まれています。");
            return false;
          }
        }
      }
    }

    return true;
  }

  private boolean validateSampleTitle() {
    GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

    // Nothing is checked when samples are off or the title is marked blank.
    if (setting.getGlobalSetting().isCreateSample()) {

      if (!globalSetting.isTitleBlank()) {
        // isBlank also rejects a title made only of whitespace.
        if (globalSetting.getSampleTitle().isBlank()) {
          this.showErrorDialog("展示見本タイトル（イベント名）\n" + "を入力してください");
          return false;
        }
        // Example: 50 full-width characters count 100 and pass, 51 count 102 and fail, and 100
        // half-width characters count 100 and pass.
        if (MAX_BYTE_LENGTH_EVENT_NAME < this.getByteLength(globalSetting.getSampleTitle())) {
          this.showErrorDialog("展示見本タイトル（イベント名）は\n" + "全角50文字（半角100文字）\n" + "以内で入力してください");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Counts each char as 1 when the platform default charset encodes it in one byte, otherwise as
   * 2; example: "ab" gives 2, and two full-width characters give 4.
   */
  private int getByteLength(String text) {
    int ret = 0;
    char[] ch = text.toCharArray();
    for (char c : ch) {
      if (1 < String.valueOf(c).getBytes().length) {
        ret += 2;
      } else {
        ret++;
      }
    }
    return ret;
  }

  /**
   * スナップ関連項目バリデート
   * 
   * @return
   */
  private boolean validateRequireSelectsSnap() {
    // A null common setting means the photo type is absent and passes; a present one needs an
    // item.
    GoodsSampleTypeSetting snapSetting = this.getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting != null) {
      if (snapSetting.getItemId() == null) {
        this.showErrorDialog("スナップ商品種情報がありません");
        return false;
      }
    }

    GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();
    // The sample item and colour are required only when samples are created.
    if (globalSetting.isCreateSample()) {
      if (snapSetting != null) {
        if (snapSetting.getSampleItemId() == null || snapSetting.getSampleBackgroundColorId() == null) {
          this.showErrorDialog("スナップ見本商品情報がありません");
          return false;
        }
      }
    }

    return true;
  }

  /**
   * 集合関連項目バリデート
   * 
   * @return
   */
  private boolean validateRequireSelectsGroup() {
    // Same rules as the snap check, with group messages.
    GoodsSampleTypeSetting groupSetting = this.getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting != null) {

      if (groupSetting.getItemId() == null) {
        this.showErrorDialog("集合商品種情報がありません");
        return false;
      }
    }

    GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();
    if (globalSetting.isCreateSample()) {
      if (groupSetting != null) {
        if (groupSetting.getSampleItemId() == null || groupSetting.getSampleBackgroundColorId() == null) {
          this.showErrorDialog("集合見本商品情報がありません");
          return false;
        }
      }
    }

    return true;
  }

  /**
   * True when the setting already holds a common type setting for this photo type.
   */
  private boolean hasDataOf(PhotoType photoType) {
    return (setting.getCommonTypeSetting(photoType) != null);
  }

  /**
   * 当画面で変更された商品種の組み合わせと個別設定で変更されたデータのコンフリクトを回避するために必要 イベント数には影響しない
   * 
   * @param photoType
   */
  private void clearSubEventSetting(PhotoType photoType) {
    // While initDisplay runs, every clear triggered by a listener is skipped, so the stored
    // sub-event settings survive the first load.
    if (this.isIgnoreChangeEvent) {
      return;
    }

    // 指定 photoType の個別設定をクリア
    Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
    while (it.hasNext()) {
      GoodsSampleTypeSetting typeSetting = it.next();

      // The common setting is kept and only sub-event settings of the given type are removed;
      // removing through the iterator avoids a ConcurrentModificationException.
      if (typeSetting.isCommonSetting()) {
        continue;
      }

      if (!typeSetting.getPhotoType().equals(photoType)) {
        continue; // 別の photoType の設定は残す
      }

      it.remove();
    }

    // サブイベントの設定状態をすべてリセット
    order.getSubEventList(photoType).forEach(s -> s.setGoodsSampleTypeSettingId(null));
    this.controlSubEventSettingIcon(photoType); // アイコン表示も更新
  }

  /**
   * 写植データに保持されているサイズと変更された商品種のサイズが違える場合は写植データを削除
   */
  private void deleteDifferentSizeSyasyokuData() {
    // Walks every sub-event of every photo type and looks up the item named by that sub-event's
    // own type setting.
    List<SubEvent> subEventList = order.getAllSubEvent().collect(Collectors.toList());
    for (SubEvent subEvent :subEventList) {
      // A setting with no known item counts as a changed size.
      GoodsSampleTypeSetting subEventSetting =  subEvent.getGoodsSampleTypeSetting();
      Item item = service.getItemById(subEventSetting.getItemId());
      List<OrderPhotoInfo> photoInfoList = subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList());
      for (OrderPhotoInfo photoInfo : photoInfoList) {
        SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
        if (syasyokuData != null) {
          // Syasyoku data is dropped when syasyoku is off for the sub event, it has no known item
          // or the size name differs. The photo keeps an empty group id rather than null.
          if (!subEventSetting.isAssembleSyasyoku() || item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {
            // The map entry is keyed by the photo's input group, so it is removed before the group
            // is overwritten; in the reverse order the key would be lost.
            order.getSyasyokuDataMap().remove(photoInfo.getSyasyokuInputGroup());
            photoInfo.setSyasyokuInputGroup("");
            logger.info("サブイベント: " + subEvent.getName() + " の写植情報を削除しました");
          }

        }
      }
    }
  }

  /**
   * トリミングデータに保持されているサイズと変更された商品種のサイズが違える場合は削除
   */
  private void deleteDifferentSizeTrimmingData() {
    // Same walk as the syasyoku cleanup, but here self trimming, not syasyoku, is what keeps the
    // data.
    List<SubEvent> subEventList = order.getAllSubEvent().collect(Collectors.toList());
    for (SubEvent subEvent :subEventList) {
      GoodsSampleTypeSetting subEventSetting =  subEvent.getGoodsSampleTypeSetting();
      Item item = service.getItemById(subEventSetting.getItemId());
      List<OrderPhotoInfo> photoInfoList = subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList());
      for (OrderPhotoInfo photoInfo : photoInfoList) {
        TrimmingData trimmingData = photoInfo.getTrimmingData();
        if (trimmingData != null) {
          // Trimming data is dropped when self trimming is off, the item is unknown or the size
          // name differs; only the map entry is removed here.
          if (!subEventSetting.isSelfTrimming() || item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())) {
            order.getTrimmingDataMap().remove(photoInfo.getTrimmingInputGroup());
            logger.info("サブイベント: " + subEvent.getName() + " のトリミング情報を削除しました");
          }

        }
      }
    }
  }

  /**
   * 写植／トリミングデータに保持されているサイズと変更された商品種のサイズが違えるかをたしかめる
   * 
   * @return
   * 
   */
  private boolean noticeDifferentSize() {
    // Uses the same drop conditions as the two delete methods, so true means confirming will
    // remove at least one syasyoku or trimming entry; it returns at the first match.
    List<SubEvent> subEventList = order.getAllSubEvent().collect(Collectors.toList());
    for (SubEvent subEvent :subEventList) {
      GoodsSampleTypeSetting subEventSetting =  subEvent.getGoodsSampleTypeSetting();
      Item item = service.getItemById(subEventSetting.getItemId());
      List<OrderPhotoInfo> photoInfoList = subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList());
      for (OrderPhotoInfo photoInfo : photoInfoList) {
        SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
        TrimmingData trimmingData = photoInfo.getTrimmingData();
        if (syasyokuData != null) {
          if (!subEventSetting.isAssembleSyasyoku() || item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {
            return true;
          }

        }
        if (trimmingData != null) {
          if (!subEventSetting.isSelfTrimming() || item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())) {
            return true;

          }
        }
      }
    }
    return false;
  }

  /**
   * 個別設定で設定した完全データ
   * 欠席者を削除する
   * 
   * @return
   */
  private boolean deleteAbsenteeFilesFromCompleteData() {
    boolean confirmed = false;

    // Only group sub-events are checked, and only those that have both complete data and an
    // absentee photo.
    List<SubEvent> subEventList = order.getSubEventList(PhotoType.GROUP);
    for (SubEvent subEvent : subEventList) {
      GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
      if (subEventSetting.isCompleteData() && subEvent.hasAbsenteePhoto()) {
        // The dialog appears once, before any removal, so declining leaves every photo unchanged
        // and stops the transition.
        if (!confirmed) {
          ConfirmDialog dialog = new ConfirmDialog("確認",
              String.format("完全データに欠席者が含まれています。%s欠席者を削除しますか？", System.lineSeparator()));
          if (!dialog.confirm()) {
            return false;
          }
          confirmed = true;
        }
        subEvent.getAllOrderPhotoInfoStream().forEach(p -> {
          p.removeAllAbsenteePhotoInfo();
        });
      }
    }
    return true;
  }

  /**
   * 共通設定を取得する
   */
  private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
    // Null for a photo type that has no common setting in the order.
    return setting.getCommonTypeSetting(photoType);
  }

  /**
   * 全サブイベントの台紙活用設定に共通設定の値をコピーする。
   */
  private void copyPagingBySubEvent() {
    // The common setting is looked up per sub-event, so a photo type without sub-events never
    // reaches that lookup.
    PhotoType[] photoTypes = { PhotoType.SNAP, PhotoType.GROUP };
    for (PhotoType type : photoTypes) {
      order.getSubEventList(type).stream().forEach(subEvent -> {
        GoodsSampleTypeSetting commonSetting = setting.getCommonTypeSetting(type);
        GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
        subEventSetting.setPagingBySubEvent(commonSetting.isPagingBySubEvent());
      });
    }
  }

  @Override
  protected String getScreenTitle() {
    return "商品・展示見本の設定";
  }

  /**
   * 保存してから前の画面に戻る
   */
  @Override
  protected void transitionToBack() {
    // Going back saves without checking, so incomplete choices are kept.
    this.saveToOrder();
    super.transitionToBack();
  }

  /**
   * 保存してから次画面のバリデートをして問題なければ次画面へ進む
   */
  @Override
  protected void transitionToNext() {
    // Order matters: the save comes first so the checks read current widget values; then the
    // setting is validated, absentee photos are handled, and mismatched syasyoku and trimming data
    // is confirmed and deleted. Any failure or refusal keeps the user on this screen.
    this.saveToOrder();
    if (!this.validateSetting()) {
      return;
    }

    if (!this.deleteAbsenteeFilesFromCompleteData()) {
      return;
    }

    // 商品サイズが変更されたら写植／トリミングデータを削除
    if (this.noticeDifferentSize()) {
      ConfirmDialog dialog = new ConfirmDialog("確認",
          "商品サイズが別のものに変更されたので\u200b\r\n" + "設定されていた写植／トリミングの情報が破棄されます\r\n" + "\u200b\r\n" + "次に進めてよろしいですか？");
      if (dialog.confirm()) {
        this.deleteDifferentSizeSyasyokuData();
        this.deleteDifferentSizeTrimmingData();
      } else { // 次画面へ進まない
        return;
      }

    }

    super.transitionToNext();
  }

  /**
   * 保存する
   */
  @Override
  protected void save() {
    // Saves into the order before the base save runs.
    this.saveToOrder();
    super.save();
  }

  private void setGroupAbsenteeConfigDisable() {
    // The absentee options are disabled only when syasyoku is No and trimming is No; example:
    // syasyoku No with self trimming keeps them enabled.
    boolean isDisable = groupSyasyokuNoToggle.isSelected() && !groupTrimmingYesToggle.isSelected()
        && !groupTrimmingSelfToggle.isSelected();
    groupAbsenteeFrameEllipseToggle.setDisable(isDisable);
    groupAbsenteeFrameSquareToggle.setDisable(isDisable);
    groupAbsenteeFrameRoundCornerToggle.setDisable(isDisable);
    groupAbsenteePositionRightToLeftToggle.setDisable(isDisable);
    groupAbsenteePositionLeftToRightToggle.setDisable(isDisable);
  }

  private Item getItemFromComboBoxById(ComboBox<Item> comboBox, String id) {
    // A null or unknown ID matches nothing and yields null, and passing null to select clears the
    // selection.
    return comboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null);
  }

  /**
   * setting の Item ID から写真商品情報コンボボックスを選択状態にセット
   * 
   * @param id
   */
  private void setSnapItem(String id) {
    snapItemComboBox.getSelectionModel().select(this.getItemFromComboBoxById(snapItemComboBox, id));
  }

  /**
   * setting の Item ID から展示見本商品情報コンボボックスを選択状態にセット
   * id が null の場合は先頭を選択
   * 
   * @param id
   */
  private void setSnapSampleItem(String id) {
    if (id == null) {
      snapSampleItemComboBox.getSelectionModel().selectFirst();
      return;
    }
    // An ID missing from the rebuilt list clears the selection instead of falling back to the
    // first entry.
    snapSampleItemComboBox.getSelectionModel().select(this.getItemFromComboBoxById(snapSampleItemComboBox, id));
  }

  /**
   * setting の Type ID から展示用背景色コンボボックスを選択状態にセット
   * 
   * @param id
   */
  private void setSnapSampleBackgroundColor(String id) {
    // A null ID selects the first colour, while an unknown ID clears the selection.
    if (id == null) {
      snapSampleBackgroundColorComboBox.getSelectionModel().selectFirst();
      return;
    }
    snapSampleBackgroundColorComboBox.getSelectionModel()
        .select(snapSampleBackgroundColorComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst()
            .orElse(null));
  }

  /**
   * setting の Item ID から写真商品情報コンボボックスを選択状態にセット
   * 
   * @param id
   */
  private void setGroupItem(String id) {
    groupItemComboBox.getSelectionModel().select(this.getItemFromComboBoxById(groupItemComboBox, id));
  }

  /**
   * setting の Item ID から展示見本商品情報コンボボックスを選択状態にセット
   * id が null の場合は先頭を選択
   * 
   * @param id
   */
  private void setGroupSampleItem(String id) {
    if (id == null) {
      groupSampleItemComboBox.getSelectionModel().selectFirst();
      return;
    }
    groupSampleItemComboBox.getSelectionModel().select(this.getItemFromComboBoxById(groupSampleItemComboBox, id));
  }

  /**
   * setting の Type ID から展示用背景色コンボボックスを選択状態にセット
   * 
   * @param id
   */
  private void setGroupSampleBackgroundColor(String id) {
    if (id == null) {
      groupSampleBackgroundColorComboBox.getSelectionModel().selectFirst();
      return;
    }
    groupSampleBackgroundColorComboBox.getSelectionModel().select(groupSampleBackgroundColorComboBox.getItems().stream()
        .filter(i -> i.getId().equals(id)).findFirst().orElse(null));
  }

  /**
   * Selecting one toggle deselects the other and fires the create-sample listener, which clears
   * sub-event settings unless the first load is running.
   */
  private void setCreateSample(boolean isCreateSample) {
    if (isCreateSample) {
      createSampleYesToggle.setSelected(true);
    } else {
      createSampleNoToggle.setSelected(true);
    }
  }

  private void setSnapAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
    if (isAssembleMonitorJudge) {
      snapMonitorJudgeYesToggle.setSelected(true);
    } else {
      snapMonitorJudgeNoToggle.setSelected(true);
    }
  }

  private void setSnapDisplaySampleType(DisplaySampleType displaySampleType) {
    if (DisplaySampleType.IMPOSITION.equals(displaySampleType)) {
      snapDisplaySampleTypeImpositionToggle.setSelected(true);
    } else if (DisplaySampleType.PRODUCT.equals(displaySampleType)) {
      snapDisplaySampleTypeProductToggle.setSelected(true);
    } else {
      // それ以外は掲載にする
      snapDisplaySampleTypeImpositionToggle.setSelected(true);
    }
  }

  private void setSnapPrintType(PrintType printType) {
    if (PrintType.SILVER_HALIDE.equals(printType)) {
      snapPrintTypeSilverHalideToggle.setSelected(true);
    } else if (PrintType.PRINTER.equals(printType)) {
      snapPrintTypePrinterToggle.setSelected(true);
    } else {
      // それ以外は銀塩にする
      snapPrintTypeSilverHalideToggle.setSelected(true);
    }
  }

  private void setSnapPagingBySubEvent(boolean isPagingBySubEvent) {
    if (isPagingBySubEvent) {
      snapPagingBySubEventYesToggle.setSelected(true);
    } else {
      snapPagingBySubEventNoToggle.setSelected(true);
    }
  }

  private void setGroupAssembleSyasyoku(boolean isAssembleSyasyoku) {
    if (isAssembleSyasyoku) {
      groupSyasyokuYesToggle.setSelected(true);
    } else {
      groupSyasyokuNoToggle.setSelected(true);
    }
  }

  /**
   * Assemble trimming wins over self trimming when both are true; when neither is true, No is
   * selected.
   */
  private void setGroupAssembleTrimming(boolean isAssembleTrimming, boolean isSelfTrimming) {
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
   * Anything other than ELLIPSE or SQUARE, null included, selects round corner.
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
   * Anything other than RIGHT_TO_LEFT, null included, selects left to right.
   */
  private void setGroupAbsenteePosition(AbsenteePosition absenteePosition) {
    if (AbsenteePosition.RIGHT_TO_LEFT.equals(absenteePosition)) {
      groupAbsenteePositionRightToLeftToggle.setSelected(true);
    } else {
      groupAbsenteePositionLeftToRightToggle.setSelected(true);
    }
  }

  private void setGroupDisplaySampleType(DisplaySampleType displaySampleType) {
    if (DisplaySampleType.IMPOSITION.equals(displaySampleType)) {
      groupDisplaySampleTypeImpositionToggle.setSelected(true);
    } else if (DisplaySampleType.PRODUCT.equals(displaySampleType)) {
      groupDisplaySampleTypeProductToggle.setSelected(true);
    } else {
      // それ以外は掲載にする
      groupDisplaySampleTypeImpositionToggle.setSelected(true);
    }
  }

  private void setGroupPrintType(PrintType printType) {
    if (PrintType.SILVER_HALIDE.equals(printType)) {
      groupPrintTypeSilverHalideToggle.setSelected(true);
    } else if (PrintType.PRINTER.equals(printType)) {
      groupPrintTypePrinterToggle.setSelected(true);
    } else {
      // それ以外は銀塩にする
      groupPrintTypeSilverHalideToggle.setSelected(true);
    }
  }

  private void setGroupPagingBySubEvent(boolean isPagingBySubEvent) {
    if (isPagingBySubEvent) {
      groupPagingBySubEventYesToggle.setSelected(true);
    } else {
      groupPagingBySubEventNoToggle.setSelected(true);
    }
  }

  private Item getSnapItem() {
    return snapItemComboBox.getValue();
  }

  private String getSnapItemId() {
    return this.getItemObjectId(this.getSnapItem());
  }

  private Item getSnapSampleItem() {
    return snapSampleItemComboBox.getValue();
  }

  private String getSnapSampleItemId() {
    return this.getItemObjectId(this.getSnapSampleItem());
  }

  private Type getSnapSampleBackgroundColor() {
    return snapSampleBackgroundColorComboBox.getValue();
  }

  private String getSnapSampleBackgroundColorId() {
    return this.getTypeObjectId(this.getSnapSampleBackgroundColor());
  }

  private Item getGroupItem() {
    return groupItemComboBox.getValue();
  }

  private String getGroupItemId() {
    return this.getItemObjectId(this.getGroupItem());
  }

  private Item getGroupSampleItem() {
    return groupSampleItemComboBox.getValue();
  }

  private String getGroupSampleItemId() {
    return this.getItemObjectId(this.getGroupSampleItem());
  }

  private Type getGroupSampleBackgroundColor() {
    return groupSampleBackgroundColorComboBox.getValue();
  }

  private String getGroupSampleBackgroundColorId() {
    return this.getTypeObjectId(this.getGroupSampleBackgroundColor());
  }

  /**
   * This and the toggle-based getters below call equals on the selected toggle, so they rely on
   * the reject-non-selected listeners to keep one toggle selected in each group.
   */
  private boolean getCreateSample() {
    return createSampleToggleGroup.getSelectedToggle().equals(createSampleYesToggle);
  }

  private boolean getSnapAssembleMonitorJudge() {
    return snapMonitorJudgeToggleGroup.getSelectedToggle().equals(snapMonitorJudgeYesToggle);
  }

  /**
   * Only IMPOSITION or PRODUCT can come from the screen; NONE is written only by saveToOrder when
   * samples are off.
   */
  private DisplaySampleType getSnapDisplaySampleType() {
    if (snapDisplaySampleTypeToggleGroup.getSelectedToggle().equals(snapDisplaySampleTypeImpositionToggle)) {
      return DisplaySampleType.IMPOSITION;
    } else {
      return DisplaySampleType.PRODUCT;
    }
  }

  /**
   * Any toggle other than silver halide maps to PRINTER.
   */
  private PrintType getSnapPrintType() {
    if (snapPrintTypeToggleGroup.getSelectedToggle().equals(snapPrintTypeSilverHalideToggle)) {
      return PrintType.SILVER_HALIDE;
    } else {
      return PrintType.PRINTER;
    }
  }

  private boolean getSnapPagingBySubEvent() {
    return snapPagingBySubEventToggleGroup.getSelectedToggle().equals(snapPagingBySubEventYesToggle);
  }

  private boolean getGroupAssembleSyasyoku() {
    return groupSyasyokuToggleGroup.getSelectedToggle().equals(groupSyasyokuYesToggle);
  }

  /**
   * Trimming has three toggles: Yes maps to assemble trimming, Self to self trimming, and No to
   * both being false.
   */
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
   * Any toggle other than ellipse or square maps to ROUND_CORNER.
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

  private DisplaySampleType getGroupDisplaySampleType() {
    if (groupDisplaySampleTypeToggleGroup.getSelectedToggle().equals(groupDisplaySampleTypeImpositionToggle)) {
      return DisplaySampleType.IMPOSITION;
    } else {
      return DisplaySampleType.PRODUCT;
    }
  }

  private PrintType getGroupPrintType() {
    if (groupPrintTypeToggleGroup.getSelectedToggle().equals(groupPrintTypeSilverHalideToggle)) {
      return PrintType.SILVER_HALIDE;
    } else {
      return PrintType.PRINTER;
    }
  }

  private boolean getGroupPagingBySubEvent() {
    return groupPagingBySubEventToggleGroup.getSelectedToggle().equals(groupPagingBySubEventYesToggle);
  }

  /**
   * Returns null when nothing is selected; the validators check for exactly that null.
   */
  private String getItemObjectId(Item item) {
    if (item == null) {
      return null;
    }
    return item.getId();
  }

  private String getTypeObjectId(Type type) {
    if (type == null) {
      return null;
    }
    return type.getId();
  }

}
