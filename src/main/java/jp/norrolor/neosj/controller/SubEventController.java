/*
 * Sorts dropped photo files into sub-events for each photo type, optionally grouped under middle
 * categories, and attaches absentee photos to a selected group photo. A drop goes through
 * processDroppedFiles or processDroppedFilesForAbsentee: names are validated, image files are
 * picked while duplicates and sample-number clashes are filtered, model objects and table rows are
 * added, and the files are handed to an acceptance task on a thread pool. That task reports back
 * through the public notice methods and endAcceptJpeg. The running counters totalDataSize and
 * photoNumberMap are adjusted on adds and removes and rendered by refreshNumberLabels, and
 * recorded errors block the next step until the error list is opened. Selecting a sub-event row
 * reloads the photo table and thumbnail pane asynchronously, and drags inside tables and thumbnail
 * panes reorder both the view and the model.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DialogCheckboxConfig;
import jp.norrolor.neosj.common.entity.config.SubEventConfig;
import jp.norrolor.neosj.common.entity.config.SubEventSortUnit;
import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.SortBy;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.MessageCheckboxDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.common.ui.node.FileDropPane;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.ui.node.ThumbnailPane;
import jp.norrolor.neosj.common.util.DataSizeUtils;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.common.util.ValidationUtils;
import jp.norrolor.neosj.controller.dialog.MessageCheckboxDialogController;
import jp.norrolor.neosj.controller.dialog.MiddleCategoryNameInputDialogController;
import jp.norrolor.neosj.controller.dialog.SubEventErrorListController;
import jp.norrolor.neosj.controller.dialog.SubEventNameInputDialogController;
import jp.norrolor.neosj.controller.dialog.SubEventPhotoViewController;
import jp.norrolor.neosj.controller.dialog.SubEventProgressListController;
import jp.norrolor.neosj.feature.acceptJpeg.AbstractJpegAcceptor;
import jp.norrolor.neosj.feature.acceptJpeg.AcceptJpegTask;
import jp.norrolor.neosj.feature.acceptJpeg.AcceptProgress;
import jp.norrolor.neosj.feature.acceptJpeg.SubEventAbsenteeJpegAcceptor;
import jp.norrolor.neosj.feature.acceptJpeg.SubEventJpegAcceptor;
import jp.norrolor.neosj.feature.tableView.AbsenteePhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.OrderPhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;
import jp.norrolor.neosj.feature.tableView.SubEventTableProperty;
import jp.norrolor.neosj.feature.tableView.servise.PhotoTableViewService;
import jp.norrolor.neosj.feature.tableView.servise.SubEventProgressStatusTableService;
import jp.norrolor.neosj.feature.tableView.servise.SubEventTableViewService;

/**
 * 撮影データの振り分け画面に関するコントローラークラスです。
 */
public class SubEventController extends StepController {

  @FXML
  private VBox dropFileBox;
  @FXML
  private Label addGroupLabel;
  @FXML
  private Label dropPaneTitleLabel;
  @FXML
  private Label subEventTableTitleLabel;
  @FXML
  private Label orderPhotoListTitleLabel;
  @FXML
  private Label subEventListMessageLabel;
  @FXML
  private Label totalNumberTitleLabel;
  @FXML
  private HBox numberLabelBox;
  @FXML
  private HBox snapNumberBox;
  @FXML
  private HBox groupNumberBox;
  @FXML
  private HBox totalNumberBox;
  @FXML
  private Button addSubEventButton;
  @FXML
  private Button addMiddleCategoryButton;
  @FXML
  private Button progressButton;
  @FXML
  private Button errorButton;
  @FXML
  private ToggleButton orderListToggleButton;
  @FXML
  private ToggleButton orderImageToggleButton;
  @FXML
  private ToggleButton absenteeListToggleButton;
  @FXML
  private ToggleButton absenteeImageToggleButton;
  @FXML
  private ImageView subEventListMaskImageView;
  @FXML
  private AnchorPane subEventTableAnchorPane;
  @FXML
  private AnchorPane snapDropAnchorPane;
  @FXML
  private AnchorPane groupDropAnchorPane;
  @FXML
  private AnchorPane subEventListAnchorPane;
  @FXML
  private AnchorPane subEventListMaskAnchorPane;
  @FXML
  private AnchorPane orderPhotoListPane;
  @FXML
  private ScrollPane orderPhotoImageScrollPane;
  @FXML
  private FlowPane orderPhotoImagePane;
  @FXML
  private AnchorPane absenteePhotoListPane;
  @FXML
  private ScrollPane absenteePhotoImageScrollPane;
  @FXML
  private FlowPane absenteePhotoImagePane;
  @FXML
  private HBox progressRateBox;
  @FXML
  private Label eventNameLabel;
  @FXML
  private Label totalDataSizeLabel;
  @FXML
  private Label totalNumberLabel;
  @FXML
  private Label groupNumberLabel;
  @FXML
  private Label snapNumberLabel;
  @FXML
  private Label errorNumberLabel;
  @FXML
  private Label acceptProgressRateLabel;
  @FXML
  private SplitPane photoInfoSplitPane;
  @FXML
  private AnchorPane orderPhotoInfoAnchorPane;
  @FXML
  private AnchorPane absenteePhotoInfoAnchorPane;
  @FXML
  private AnchorPane absenteeDropFilePane;

  @FXML
  private TableView<SubEventTableProperty> subEventTableView;
  @FXML
  private TableColumn<SubEventTableProperty, String> nameSubEventTableColumn;
  @FXML
  private TableColumn<SubEventTableProperty, String> photoNumberSubEventTableColumn;
  @FXML
  private TableColumn<SubEventTableProperty, ImageView> hasAbsenteeSubEventTableColumn;
  @FXML
  private TableColumn<SubEventTableProperty, HBox> buttonSubEventTableColumn;

  @FXML
  private TableView<OrderPhotoTableProperty> orderPhotoTableView;
  @FXML
  private TableColumn<OrderPhotoTableProperty, String> nameOrderPhotoTableColumn;
  @FXML
  private TableColumn<OrderPhotoTableProperty, String> dateOrderPhotoTableColumn;
  @FXML
  private TableColumn<OrderPhotoTableProperty, String> sampleNoOrderPhotoTableColumn;
  @FXML
  private TableColumn<OrderPhotoTableProperty, Integer> absenteeNumberOrderPhotoTableColumn;
  @FXML
  private TableColumn<OrderPhotoTableProperty, HBox> buttonOrderPhotoTableColumn;

  private ImageView sortNameImageView;
  private ImageView sortDateImageView;

  @FXML
  private TableView<AbsenteePhotoTableProperty> absenteePhotoTableView;
  @FXML
  private TableColumn<AbsenteePhotoTableProperty, String> nameAbsenteePhotoTableColumn;
  @FXML
  private TableColumn<AbsenteePhotoTableProperty, HBox> buttonAbsenteePhotoTableColumn;

  /**
   * Matched with matches() against the lower-cased name, so the whole name must end in one of
   * these extensions. For example "A.JPG" becomes "a.jpg" and matches, while "a.jpg.txt" does not.
   */
  private static final Pattern IMAGE_EXTENSION_PATTERN = Pattern
      .compile(".*\\.(png|jpeg|jpg|gif|bmp|tif|tiff)");
  /**
   * Used with find() on at most the last six characters of a base name, so the first run of digits
   * there becomes the sample number.
   */
  private static final Pattern FILES_SAMPLE_NO_PATTERN = Pattern.compile("([0-9]+)");

  /**
   * One progress object is shared by every acceptor this controller starts; endAcceptJpeg does its
   * finishing work only when it reports a total of zero.
   */
  private AcceptProgress progress = new AcceptProgress();

  private List<String> errorMessageList = new ArrayList<>();
  /**
   * Holds messages recorded with showFlag false, so they can be shown together in one dialog
   * later. endAcceptJpeg and acceptFilesForAbsentee copy this list and clear it before showing.
   */
  private List<String> errorMessageDialogList = new ArrayList<>();
  /**
   * Byte total of the original files of registered photos, absentees included. It is changed
   * incrementally with File.length at the time of each add or remove, not recomputed.
   */
  private long totalDataSize;
  /**
   * Photo count per photo type, with absentee photos counted under their sub-event's type. A
   * missing key reads as zero in refreshNumberLabels, and negative additions are used for
   * removals.
   */
  private Map<PhotoType, Long> photoNumberMap = new HashMap<>();
  /**
   * Counts both errors and alerts and is shown in errorNumberLabel; nothing in this class resets
   * it after initDisplay.
   */
  private long errorNumber;
  /**
   * Set by every recorded error or alert and cleared only when the error list dialog is opened;
   * while it is true, validateData refuses to move to the next step.
   */
  private boolean needsConfirmErrorList;

  private SubEventTableViewService<SubEventTableProperty> subEventTableViewService;
  private PhotoTableViewService<OrderPhotoTableProperty, OrderPhotoInfo> orderPhotoTableViewService;
  private PhotoTableViewService<AbsenteePhotoTableProperty, AbsenteePhotoInfo> absenteePhotoTableViewService;
  private SubEventProgressStatusTableService progressStatusTableService;

  /**
   * Supplies the sort unit and direction used to order accepted files in acceptFiles.
   */
  private SubEventConfig config;
  // メニュータイプごとの写真の上限枚数
  private Map<MenuType, Integer> photoCountLimitMap = Map.ofEntries(
      Map.entry(MenuType.SNAPSNAP, 15000),
      Map.entry(MenuType.SNAPPARK, 15000),
      Map.entry(MenuType.GROUP_PHOTO, 15000),
      Map.entry(MenuType.SHOMEI, 15000),
      Map.entry(MenuType.DIGICAME_PRINT, 15000),
      Map.entry(MenuType.OMAKASE, 15000),
      Map.entry(MenuType.QUICK_UPLOAD, 15000)
  );
  /**
   * In-memory copy of the setting that decides whether acceptDirectories shows its folder-added
   * message; the opt-out is written both here and to a freshly loaded, saved config.
   */
  private DialogCheckboxConfig dialogCheckboxConfig;

  /**
   * {@inheritDoc}
   *
   * @param order 入稿データ
   */
  public SubEventController(Order order) {
    super(order);
    // The two settings come from separate load calls made once, when the controller is built.
    config = BasicDefaultConfig.load().getSubEventConfig();
    dialogCheckboxConfig = BasicDefaultConfig.load().getDialogCheckboxConfig();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(URL location, ResourceBundle resources) {
    // The order of these calls matters. initSubEventTable creates subEventTableViewService, which
    // initOrderPhotoTable (through controlSortImages) and initDisplay use. initProgressStatusTable
    // runs last, so its rows reflect the sub-events already in the order.
    super.initialize(location, resources);

    initSubEventTable();
    initOrderPhotoTable();
    initAbsenteePhotoTable();

    initDisplay();
    initProgressStatusTable();

    // Both photo areas start in list view, with the thumbnail panes hidden.
    orderListToggleButton.setSelected(true);
    orderPhotoListPane.setVisible(true);
    orderImageToggleButton.setSelected(false);
    orderPhotoImagePane.setVisible(false);

    absenteeListToggleButton.setSelected(true);
    absenteePhotoListPane.setVisible(true);
    absenteeImageToggleButton.setSelected(false);
    absenteePhotoImagePane.setVisible(false);

    // The FlowPanes take the scroll pane's width, so thumbnails wrap at the visible edge, and at
    // least its height, so the pane covers the viewport even when it holds few thumbnails.
    orderPhotoImagePane.prefWidthProperty().bind(orderPhotoImageScrollPane.widthProperty());
    orderPhotoImagePane.minHeightProperty().bind(orderPhotoImageScrollPane.heightProperty());

    absenteePhotoImagePane.prefWidthProperty().bind(absenteePhotoImageScrollPane.widthProperty());
    absenteePhotoImagePane.minHeightProperty().bind(absenteePhotoImageScrollPane.heightProperty());

    // The mask image scales with the width of its pane.
    subEventListMaskImageView.fitWidthProperty().bind(subEventListMaskAnchorPane.widthProperty());

  }

  /**
   * Seeds the progress dialog's rows from sub-events already in the order, such as when returning
   * to this step. Each sub-event row is followed by the rows of its order photos.
   */
  private void initProgressStatusTable() {
    progressStatusTableService = new SubEventProgressStatusTableService();
    order.getAllSubEvent().forEach(subEvent -> {
      progressStatusTableService.addSubEventRow(subEvent);
      subEvent.getAllOrderPhotoInfoStream().forEach(photoInfo ->
          progressStatusTableService.addOrderPhotoRow(photoInfo));
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getScreenTitle() {
    return "撮影データの振り分け";
  }

  private void initSubEventTable() {
    nameSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
    photoNumberSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("photoNumber"));
    hasAbsenteeSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("hasAbsentee"));
    buttonSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
    subEventTableView.setRowFactory(getSubEventTableRowFactory());
    // Selection changes go through subEventSelectOnChange, which ignores photo-type heading rows
    // and handles middle-category rows separately.
    subEventTableView.getSelectionModel().selectedItemProperty()
        .addListener((obs, oldSelection, newSelection) -> subEventSelectOnChange(newSelection));
    subEventTableViewService = new SubEventTableViewService<>(subEventTableView);

    // Quick upload hides the absentee column and widens the button column.
    if (order.getMenuType().isQuickUpload()) {
      buttonSubEventTableColumn.setMinWidth(180);
      hasAbsenteeSubEventTableColumn.setVisible(false);
    }
  }

  private void initOrderPhotoTable() {
    // The header text is cleared and replaced by a clickable label whose handler cycles the
    // selected sub-event's SortBy.
    nameOrderPhotoTableColumn.setText("");
    nameOrderPhotoTableColumn.setGraphic(createNameSortLabel());
    nameOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
    dateOrderPhotoTableColumn.setText("");
    dateOrderPhotoTableColumn.setGraphic(createDateSortLabel());
    dateOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
    // Must run after both sort labels exist, because it sets images on sortNameImageView and
    // sortDateImageView, which stay null until createNameSortLabel and createDateSortLabel run.
    controlSortImages();
    sampleNoOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
    absenteeNumberOrderPhotoTableColumn
        .setCellValueFactory(new PropertyValueFactory<>("absenteeNumber"));
    buttonOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
    orderPhotoTableView.setRowFactory(getOrderPhotoTableRowFactory());
    orderPhotoTableView.setPlaceholder(new Label(""));
    orderPhotoTableView.getSelectionModel().selectedItemProperty()
        .addListener((obs, oldSelection, newSelection) ->
            orderPhotoSelectOnChange(newSelection));
    ResizePolicy.setSpecifyColumnResizePolicy(orderPhotoTableView, nameOrderPhotoTableColumn);
    orderPhotoTableViewService = new PhotoTableViewService<>(orderPhotoTableView);
  }

  /**
   * Besides building the label, this assigns sortNameImageView, which controlSortImages updates
   * later; createDateSortLabel does the same for sortDateImageView.
   */
  private Label createNameSortLabel() {
    sortNameImageView = new ImageView();
    return createSortLabel("ファイル名", sortNameImageView, event -> sortNameOnClicked(event));
  }

  private Label createDateSortLabel() {
    sortDateImageView = new ImageView();
    return createSortLabel("撮影日", sortDateImageView, event -> sortDateOnClicked(event));
  }

  /**
   * Builds a header label with a 15×15 sort icon to the right of its text. The mouse-click handler
   * is added with addEventHandler, and the "clickable" style class is applied.
   */
  private Label createSortLabel(String text, ImageView imageView,
      EventHandler<MouseEvent> onClickedEventHandler) {
    Label label = new Label(text);
    label.setGraphic(imageView);
    label.setContentDisplay(ContentDisplay.RIGHT);
    label.addEventHandler(MouseEvent.MOUSE_CLICKED, onClickedEventHandler);
    label.getStyleClass().add("clickable");

    imageView.setPreserveRatio(true);
    imageView.setFitWidth(15);
    imageView.setFitHeight(15);
    return label;
  }

  private void initAbsenteePhotoTable() {
    nameAbsenteePhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
    buttonAbsenteePhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
    absenteePhotoTableView.setRowFactory(getAbsenteePhotoTableRowFactory());
    absenteePhotoTableView.setPlaceholder(new Label(""));
    // Selecting an absentee row highlights the thumbnail with the same file name, through
    // absenteePhotoSelectOnChange.
    absenteePhotoTableView.getSelectionModel().selectedItemProperty()
        .addListener((obs, oldSelection, newSelection) ->
            absenteePhotoSelectOnChange(newSelection));
    ResizePolicy.setSpecifyColumnResizePolicy(absenteePhotoTableView, nameAbsenteePhotoTableColumn);
    absenteePhotoTableViewService = new PhotoTableViewService<>(absenteePhotoTableView);
  }

  private void initDisplay() {
    // メニュータイプに従う
    initDisplayPattern();
    // The sample number column is shown only in FILE mode, where sample numbers are taken from
    // file names.
    sampleNoOrderPhotoTableColumn
        .setVisible(SampleNoMode.FILE.equals(order.getSampleNoMode()));

    // 表示項目の初期化
    subEventTableViewService.clear();
    // The snap and group heading rows go in before any data row. The table stays hidden behind the
    // mask until addSubEventTableRow adds a row.
    subEventTableViewService.addPhotoTypeGroupingRow(new SubEventTableProperty(PhotoType.SNAP));
    subEventTableViewService.addPhotoTypeGroupingRow(new SubEventTableProperty(PhotoType.GROUP));
    subEventTableView.setVisible(false);
    subEventListMaskAnchorPane.setVisible(true);
    addSubEventButton.setVisible(true);
    addMiddleCategoryButton.setVisible(false);
    // With middle categories, the category rows are added before the sub-events, and the global
    // add button is swapped for the add-middle-category button; sub-events are then added through
    // each category row's own button.
    if (order.isMiddleCategoryUsed()) {
      // 中カテゴリーがある場合
      order.getAllMiddleCategoryStream().forEach(middleCategory ->
          addSubEventTableRow(middleCategory));
      addSubEventButton.setVisible(false);
      addMiddleCategoryButton.setVisible(true);
    }
    order.getAllSubEvent().forEach(subEvent -> addSubEventTableRow(subEvent));
    // Clears the selection, so the photo panes start empty.
    subEventTableViewService.select(null);
    progressRateBox.setVisible(false);

    // データの写真枚数カウント
    totalDataSize = 0;
    // Counts are rebuilt from the middle categories using the same per-sub-event stream that
    // removeSubEvent subtracts, so later adds and removes balance. photoNumberMap is not cleared
    // here, so this relies on initDisplay running once per controller.
    order.getAllMiddleCategoryStream().forEach(middleCategory -> addPhotoNumber(
        middleCategory.getPhotoType(),
        middleCategory.getSubEventList().stream()
            .flatMap(subEvent -> subEvent.getAllPhotoInfoStream())
            .count()
    ));

    errorNumber = 0;
    errorNumberLabel.setVisible(false);

    // Sizes are read from disk now. File.length returns 0 for a file that no longer exists, so
    // such a file adds nothing.
    order.getAllSubEvent()
        .flatMap(subEvent -> subEvent.getAllPhotoInfoStream())
        .forEach(photoInfo ->
            totalDataSize += photoInfo.getOrigFile().length());
    refreshNumberLabels();
  }

  private void initDisplayPattern() {
    String text;

    // スナップと集合が両方存在
    if (1 < order.getPhotoTypeList().size()) {
      // With both photo types there are two drop panes, one for each type. A drop on either always
      // creates a new sub-event through createFileDroppedHandler.
      dropFileBox.getChildren()
          .add(new FileDropPane("スナップ", createFileDroppedHandler(PhotoType.SNAP)));
      dropFileBox.getChildren()
          .add(new FileDropPane("集合", createFileDroppedHandler(PhotoType.GROUP)));
      // The service receives grouping type 2 when both types and middle categories are used, 1 for
      // both types without categories, and 0 for a single type. setDragDroppedHandlerSubEventRow
      // clamps row moves only when this value is not 0.
      if (order.isMiddleCategoryUsed()) {
        // 両方と中カテゴリーを利用している場合
        subEventTableViewService.setGroupingType(2);
      } else {
        subEventTableViewService.setGroupingType(1);
      }
      text = "サブイベント";
    } else {
      dropFileBox.getChildren().add(new FileDropPane("グループ追加",
          createFileDroppedHandler(order.getPhotoTypeList().get(0))));
      subEventTableViewService.setGroupingType(0);
      // With a single photo type, the first two children of the count box are removed and the
      // total is relabelled, leaving only the overall total.
      numberLabelBox.getChildren().remove(0, 2);
      totalNumberTitleLabel.setText("写真合計：");
      totalNumberTitleLabel.setPrefWidth(70);
      text = "グループ";
    }
    // The noun picked above, sub-event or group, fills every title, the empty-list hint and the
    // add button.
    dropPaneTitleLabel.setText(String.format("%sを追加", text));
    subEventTableTitleLabel.setText(String.format("%s一覧", text));
    orderPhotoListTitleLabel.setText(String.format("%sの画像", text));
    subEventListMessageLabel
        .setText(String.format("左側のフォルダイラストへ\r\n入稿したい画像をドラッグ＆ドロップして\r\n%sを追加します。",
            text));
    addSubEventButton.setText(String.format("%s追加", text));

    // 欠席者写真
    if (!isAbsenteeUsed()) {
      // Without absentees, the absentee pane is taken out of the split pane.
      // changeSelectedSubEvent adds it back only when isAbsenteeUsed is true, so here it stays
      // out.
      absenteeNumberOrderPhotoTableColumn.setVisible(false);
      if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
      }
    } else {
      // This drop pane reuses absenteePhotoListOnDragDropped, so it accepts files only while an
      // order photo is selected.
      FileDropPane pane =
          new FileDropPane("欠席者写真", event -> absenteePhotoListOnDragDropped(event), false);

      AnchorPane.setTopAnchor(pane, 0.0);
      AnchorPane.setLeftAnchor(pane, 0.0);
      AnchorPane.setRightAnchor(pane, 0.0);
      AnchorPane.setBottomAnchor(pane, 0.0);

      absenteeDropFilePane.getChildren().add(pane);
      // The binding listens to the items list, so the drop overlay shows while the absentee table
      // is empty and hides as soon as it has a row.
      absenteeDropFilePane.visibleProperty()
          .bind(Bindings.createBooleanBinding(() -> {
            boolean hasRow = 0 < absenteePhotoTableView.getItems().size();
            return !hasRow;
          }, absenteePhotoTableView.getItems()));
    }

    // Lets every drop pane share the box's height.
    for (Node node : dropFileBox.getChildren()) {
      VBox.setVgrow(node, Priority.ALWAYS);
    }
  }

  /**
   * Returns true only when a GROUP or GROUP_PHOTO sub-event list exists, no middle categories are
   * used, and the order category is not complete data. The result is recomputed on each call and
   * not cached.
   */
  private boolean isAbsenteeUsed() {
    // 集合の利用が不可の場合、欠席者登録不可
    if (order.getSubEventList(PhotoType.GROUP) == null
        && order.getSubEventList(PhotoType.GROUP_PHOTO) == null) {
      return false;
    }
    // 中カテゴリーがある場合、欠席者登録不可
    if (order.isMiddleCategoryUsed()) {
      return false;
    }
    // コンプリートデータ利用不可
    if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
      return false;
    }
    return true;
  }

  private EventHandler<DragEvent> createFileDroppedHandler(PhotoType photoType) {
    // Drops on the side panes always ask for a new sub-event with no middle category, using the
    // photo type fixed for that pane. The drop counts as completed only when processDroppedFiles
    // accepted it.
    return event -> {
      boolean isSuccess = processDroppedFiles(event.getDragboard(), photoType, null, true);
      event.setDropCompleted(isSuccess);
      event.consume();
    };
  }

  /**
   * 撮影データの振り分け画面の「サブイベント追加」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEventClickイベント
   * @throws IOException サブイベント名入力ダイアログのロードでエラーが発生した場合
   */
  @FXML
  public void addSubEventButtonOnAction(ActionEvent event) throws IOException {
    // With no sub-event and no middle category given, an ADD result lets addSubEvent choose the
    // category: a newly generated one when categories are used, or the type's first one otherwise.
    showSubEventNameInputDialog(null, null);
  }

  /**
   * 撮影データの振り分け画面の「中カテゴリ追加」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEventClickイベント
   * @throws IOException サブイベント名入力ダイアログのロードでエラーが発生した場合
   */
  @FXML
  public void addMiddleCategoryButtonOnAction(ActionEvent event) throws IOException {
    // A null category opens the dialog for adding; a non-null one, passed from a category row,
    // means a rename.
    showMiddleCategoryNameInputDialog(null);
  }

  /**
   * 撮影データの振り分け画面の「進捗表示」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEventClickイベント
   */
  @FXML
  public void progressButtonOnAction(ActionEvent event) {
    // The dialog shares the progress service, so it shows the statuses that noticeAcceptValidFile
    // and noticeRejectInvalidFile keep updating.
    SubEventProgressListController controller = new SubEventProgressListController(
        progressStatusTableService);
    UtilityDialog<SubEventProgressListController> dialog = new UtilityDialog<>(controller);
    dialog.show();
  }

  /**
   * 撮影データの振り分け画面の「エラー表示」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEventClickイベント
   */
  @FXML
  public void errorButtonOnAction(ActionEvent event) {
    SubEventErrorListController controller = new SubEventErrorListController(errorMessageList);
    UtilityDialog<SubEventErrorListController> dialog = new UtilityDialog<>(controller);
    dialog.show();
    // Opening the list counts as confirming the errors. This clears the flag that validateData
    // checks, while the counter and the recorded messages stay.
    needsConfirmErrorList = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void transitionToNext() {
    // Nothing is changed when validation fails. Otherwise sample numbers are pre-assigned, empty
    // middle categories and unused common settings are pruned, and only then does the parent
    // transition run.
    String message = validateData();
    if (message != null) {
      showErrorDialog(message);
      return;
    }

    // 見本番号の事前採番
    preAssignSampleNo();

    if (order.isMiddleCategoryUsed()) { // データが0の中カテゴリーは除去
      order.getPhotoTypeList().forEach(photoType -> {
        // Removal goes through the iterator, so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        Iterator<MiddleCategory> ite = order.getMiddleCategoryList(photoType).iterator();
        while (ite.hasNext()) {
          MiddleCategory middleCategory = ite.next();
          if (middleCategory.getSubEventList().size() == 0) {
            ite.remove();
          }
        }
      });
    }

    // サブイベントが無い写真種別の共通設定を除去
    if (order.getGoodsSampleSetting() != null) {
      order.getPhotoTypeList().forEach(photoType -> {
        GoodsSampleTypeSetting commonTypeSetting = order.getGoodsSampleSetting()
            .getCommonTypeSetting(photoType);
        if (order.getSubEventList(photoType).size() == 0 && commonTypeSetting != null) {
          order.getGoodsSampleSetting().getTypeSettingList().remove(commonTypeSetting);
        }
      });
    }
    // The parent transition runs only after the order has been cleaned up above.
    super.transitionToNext();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void transitionToBack() {
    // Confirmation is asked only when there is something to discard; declining leaves the screen
    // untouched.
    if (order.getAllSubEvent().count() > 0) {
      ConfirmDialog confirmDialog = new ConfirmDialog("確認",
          "「入稿するイベントの選択画面」に戻ります。\n撮影データが登録されている場合は破棄されます。");
      if (!confirmDialog.confirm()) {
        return;
      }
    }

    // PhotoType単位でのサブイベント削除
    order.getPhotoTypeList().forEach(photoType -> {
      // getSubEventList returns a new list, so removeSubEvent leaves this iterator intact.
      Iterator<SubEvent> ite = order.getSubEventList(photoType).iterator();
      while (ite.hasNext()) {
        SubEvent subEvent = ite.next();
        // removeSubEvent also removes the table row and subtracts the counters, so the screen
        // empties as the model does.
        removeSubEvent(subEvent);
      }
    });

    // 見本番号の事前採番
    preAssignSampleNo();

    // Middle categories emptied by the removal above are pruned in the same way as in
    // transitionToNext.
    if (order.isMiddleCategoryUsed()) {
      order.getPhotoTypeList().forEach(photoType -> {
        Iterator<MiddleCategory> ite = order.getMiddleCategoryList(photoType).iterator();
        while (ite.hasNext()) {
          MiddleCategory middleCategory = ite.next();
          if (middleCategory.getSubEventList().size() == 0) {
            ite.remove();
          }
        }
      });
    }

    // サブイベントが無い写真種別の共通設定を除去
    if (order.getGoodsSampleSetting() != null) {
      order.getPhotoTypeList().forEach(photoType -> {
        GoodsSampleTypeSetting commonTypeSetting = order.getGoodsSampleSetting()
            .getCommonTypeSetting(photoType);
        if (order.getSubEventList(photoType).size() == 0 && commonTypeSetting != null) {
          order.getGoodsSampleSetting().getTypeSettingList().remove(commonTypeSetting);
        }
      });
    }

    // The need-confirm flag and the trimming data are reset, so the earlier step starts from a
    // clean state.
    if (order.isNeedConfirm()) {
      order.setNeedConfirm(false);
    }

    // トリミングデータの削除
    if (!order.getTrimmingDataMap().isEmpty()) {
      order.getTrimmingDataMap().clear();
    }

    super.transitionToBack();
  }

  /**
   * Runs its checks in a fixed order and returns the first failing message, or null when the order
   * may go on. Unconfirmed errors are checked first, then an empty order, an empty sub-event,
   * duplicate category names and the photo limit.
   */
  private String validateData() {
    if (needsConfirmErrorList) {
      return "エラーを確認してください。";
    }

    if (order.getAllSubEvent().count() == 0) {
      return "写真が登録されていません。";
    }

    // Each sub-event needs at least one order photo. For example, an empty sub-event named "A"
    // yields "Aに写真が登録されていません。".
    for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
      if (subEvent.getAllOrderPhotoInfoStream().count() == 0) {
        return String.format("%sに写真が登録されていません。", subEvent.getName());
      }
    }

    // 中カテゴリーが重複している場合、エラーメッセージに重複するカテゴリー名を表記する
    String duplicatMess = order.getDuplicateMiddleCategoryName();
    if (duplicatMess != null) {
      return duplicatMess + "が重複しています。";
    }

    // 写真の上限枚数チェック
    try {
      // The map holds Integer values. For a menu type missing from the map, get returns null and
      // unboxing throws NullPointerException, which sends control to the catch block. With a limit
      // of 15000, a total of exactly 15000 already fails, since the check is <=. The total
      // includes absentee photos, because photoNumberMap counts them.
      long photoCountLimit = photoCountLimitMap.get(order.getMenuType());
      long totalPhotoCount = photoNumberMap.values().stream().mapToLong(n -> n).sum();
      if (photoCountLimit <= totalPhotoCount && 0 < photoCountLimit) {
        return String.format("写真の上限枚数(%d枚)を超えています。\n\n"
            + "画像枚数を%d枚未満に分割して\n再度取り込んでください\u200b。", photoCountLimit, photoCountLimit);
      }
    } catch (Exception e) { // photoCountLimitMapにメニュータイプが無い場合、15000枚を上限とする
      long photoCountLimit = 15000;
      long totalPhotoCount = photoNumberMap.values().stream().mapToLong(n -> n).sum();
      if (photoCountLimit <= totalPhotoCount && 0 < photoCountLimit) {
        return String.format("写真の上限枚数(%d枚)を超えています。\n\n"
            + "画像枚数を%d枚未満に分割して\n再度取り込んでください\u200b。", photoCountLimit, photoCountLimit);
      }
    }

    return null;
  }

  /**
   * Acts only when sample numbers are not taken from file names and are not already assigned.
   * Numbers start at 1 and run across sub-events in stream order, through each one's sorted order
   * photos. For example, A with two photos and B with one get 1, 2 and 3. The assigned flag is not
   * set here; drops and deletions reset it to false.
   */
  private void preAssignSampleNo() {
    if (!order.getSampleNoMode().isFile() && !order.isSampleNoAssigned()) {
      // An AtomicInteger serves as a mutable counter the lambda below can capture, since a local
      // int would have to be effectively final.
      AtomicInteger sampleNo = new AtomicInteger(1);
      order.getAllSubEvent().flatMap(s -> s.getSortedOrderPhotoInfoStream())
          .forEach(p -> {
            p.setSampleNo(sampleNo.getAndIncrement());
          });
    }
  }

  /**
   * 撮影データの振り分け画面の「画像切替(リスト表示)」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEvent
   */
  @FXML
  public void orderListToggleButtonOnAction(ActionEvent event) {
    orderListToggleButton.setSelected(true);
    orderPhotoListPane.setVisible(true);
    orderImageToggleButton.setSelected(false);
    orderPhotoImagePane.setVisible(false);
  }

  /**
   * 撮影データの振り分け画面の「 画像切替（画像表示）」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEvent(クリックイベント)
   */
  @FXML
  public void orderImageToggleButtonOnAction(ActionEvent event) {
    // Exactly one of the two views is visible. Each toggle is forced to a set state because
    // clicking an already-selected ToggleButton would otherwise unselect it.
    orderListToggleButton.setSelected(false);
    orderPhotoListPane.setVisible(false);
    orderImageToggleButton.setSelected(true);
    orderPhotoImagePane.setVisible(true);
  }

  /**
   * 撮影データの振り分け画面の「 画像切替(リスト表示)」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEvent(クリックイベント)
   */
  @FXML
  public void absenteeListToggleButtonOnAction(ActionEvent event) {
    absenteeListToggleButton.setSelected(true);
    absenteePhotoListPane.setVisible(true);
    absenteeImageToggleButton.setSelected(false);
    absenteePhotoImagePane.setVisible(false);
  }

  /**
   * 撮影データの振り分け画面の「画像切替(画像表示)」ボタンのクリックイベントを処理します。
   *
   * @param event ActionEvent(クリックイベント)
   */
  @FXML
  public void absenteeImageToggleButtonOnAction(ActionEvent event) {
    absenteeListToggleButton.setSelected(false);
    absenteePhotoListPane.setVisible(false);
    absenteeImageToggleButton.setSelected(true);
    absenteePhotoImagePane.setVisible(true);
  }

  /**
   * Does nothing without a selected sub-event. The sort is stored per sub-event and cycles
   * NAME_ASC, NAME_DESC, NONE. Clicking the name while a date sort is active starts again at
   * NAME_ASC, and sortDateOnClicked mirrors this for dates.
   */
  private void sortNameOnClicked(MouseEvent event) {
    if (!subEventTableViewService.isAnySelected()) {
      return;
    }
    SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();
    SortBy nowSort = subEvent.getSortBy();
    // The icons are updated first, then the table is rebuilt from the sub-event's new sorted
    // order.
    if (nowSort.equals(SortBy.NAME_ASC)) {
      subEvent.setSortBy(SortBy.NAME_DESC);
    } else if (nowSort.equals(SortBy.NAME_DESC)) {
      subEvent.setSortBy(SortBy.NONE);
    } else {
      subEvent.setSortBy(SortBy.NAME_ASC);
    }
    controlSortImages();
    sortOrderPhotoTable();
  }

  private void sortDateOnClicked(MouseEvent event) {
    if (!subEventTableViewService.isAnySelected()) {
      return;
    }
    SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();
    SortBy nowSort = subEvent.getSortBy();
    if (nowSort.equals(SortBy.DATE_ASC)) {
      subEvent.setSortBy(SortBy.DATE_DESC);
    } else if (nowSort.equals(SortBy.DATE_DESC)) {
      subEvent.setSortBy(SortBy.NONE);
    } else {
      subEvent.setSortBy(SortBy.DATE_ASC);
    }
    controlSortImages();
    sortOrderPhotoTable();
  }

  /**
   * 写真リストプレーンのドラッグオーバーを処理します。
   *
   * @param event ドラッグオーバー
   */
  @FXML
  public void orderPhotoListOnDragOver(DragEvent event) {
    Dragboard dragboard = event.getDragboard();
    // Files are accepted only while a sub-event is selected, because a drop here adds to the
    // selected sub-event.
    if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
      event.acceptTransferModes(TransferMode.COPY);
    }
    event.consume();
  }

  /**
   * 欠席者写真リストプレーンのドラッグオーバーを処理します。
   *
   * @param event ドラッグオーバー
   */
  @FXML
  public void absenteePhotoListOnDragOver(DragEvent event) {
    Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
      event.acceptTransferModes(TransferMode.COPY);
    }
    event.consume();
  }

  /**
   * 写真イメージのドラッグオーバーを処理します。
   *
   * @param event ドラッグオーバー
   */
  @FXML
  public void orderPhotoImagePaneOnDragOver(DragEvent event) {
    Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
      event.acceptTransferModes(TransferMode.COPY);
    } else if (dragboard.hasString()) {
      event.acceptTransferModes(TransferMode.MOVE);
    }
    event.consume();
  }

  /**
   * 欠席者写真イメージのドラッグオーバーを処理します。
   *
   * @param event ドラッグオーバー
   */
  @FXML
  public void absenteePhotoImagePaneOnDragOver(DragEvent event) {
    Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
      event.acceptTransferModes(TransferMode.COPY);
    } else if (dragboard.hasString()) {
      event.acceptTransferModes(TransferMode.MOVE);
    }
    event.consume();
  }

  /**
   * 写真リストプレーンのドロップを処理します。
   *
   * @param event ドロップ
   */
  @FXML
  public void orderPhotoListOnDragDropped(DragEvent event) {
    boolean isSuccess = false;
    Dragboard dragboard = event.getDragboard();
    // A drop on the list adds to the selected sub-event (isNewSubEvent false), so
    // processDroppedFiles refuses folders here. Other drops are left unconsumed.
    if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
      PhotoType type = subEventTableViewService.getSelectedSubEvent().getPhotoType();
      isSuccess = processDroppedFiles(dragboard, type, null, false);
      event.setDropCompleted(isSuccess);
      event.consume();
    }
  }

  /**
   * 欠席者リストプレーンのドロップを処理します。
   *
   * @param event ドロップ
   */
  @FXML
  public void absenteePhotoListOnDragDropped(DragEvent event) {
    boolean isSuccess = false;
    Dragboard dragboard = event.getDragboard();
    // Absentee files go to the order photo currently selected in the order table.
    if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
      isSuccess = processDroppedFilesForAbsentee(dragboard);
      event.setDropCompleted(isSuccess);
      event.consume();
    }
  }

  /**
   * 写真イメージエリアのドロップを処理します。
   *
   * @param event ドロップ
   */
  @FXML
  public void orderPhotoImagePaneOnDragDropped(DragEvent event) {
    boolean isSuccess = false;
    Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
      PhotoType type = subEventTableViewService.getSelectedSubEvent().getPhotoType();
      isSuccess = processDroppedFiles(dragboard, type, null, false);
      event.setDropCompleted(isSuccess);
      event.consume();
    } else if (dragboard.hasString()) {
      List<Node> list = orderPhotoImagePane.getChildren();
      int fromIndex = getDraggedItemIndex(dragboard, list);
      if (0 <= fromIndex) {
        // A drop on the pane itself, rather than on a thumbnail, uses the list size as the target,
        // which places the item after the last thumbnail.
        int toIndex = list.size();
        moveOrderPhotoList(fromIndex, toIndex);
      }
      event.consume();
    }
  }

  /**
   * 欠席者イメージエリアのドロップを処理します。
   *
   * @param event ドロップ
   */
  @FXML
  public void absenteePhotoImagePaneOnDragDropped(DragEvent event) {
    boolean isSuccess = false;
    Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
      isSuccess = processDroppedFilesForAbsentee(dragboard);
      event.setDropCompleted(isSuccess);
      event.consume();
    } else if (dragboard.hasString()) {
      List<Node> list = absenteePhotoImagePane.getChildren();
      int fromIndex = getDraggedItemIndex(dragboard, list);
      if (0 <= fromIndex) {
        int toIndex = list.size();
        moveAbsenteePhotoList(fromIndex, toIndex);
      }
      event.consume();
    }
  }

  /**
   * サブイベントテーブルの選択状態が変わったときのイベントハンドラです。
   *
   * @param selected 選択状態が変わった行のプロパティ。nullの場合は未選択状態になります。
   */
  public void subEventSelectOnChange(SubEventTableProperty selected) {
    // Photo-type heading rows never change what is shown.
    if (selected != null && selected.isPhotoTypeGroupingRow()) {
      return; // 写真種別のグルーピング行は無視する
    }
    SubEvent subEvent = null;
    String subEventName = null;
    MiddleCategory middleCategory = null;
    // Only a sub-event row gives a sub-event. A middle-category row or a cleared selection leaves
    // it null, and while the service reports stashing such a change is ignored.
    if (selected != null && !selected.isMiddleCategoryGroupingRow()) {
      subEvent = selected.getSubEvent();
      subEventName = subEvent.getName();
      middleCategory = subEvent.getMiddleCategory();
    } else if (subEventTableViewService.isStashing()) {
      return;
    }

    // When the resolved sub-event is already the selected one, only the stored selection is
    // updated and the photo panes are not reloaded.
    if (subEventTableViewService.isSelected(subEvent)) {
      subEventTableViewService.setSelected(selected);
      return;
    }

    subEventTableViewService.setSelected(selected);
    changeSelectedSubEvent(subEventName, subEvent, middleCategory);
  }

  /**
   * 写真リストのリスト行の選択状態が変わったときのイベントハンドラです。
   *
   * @param selected 選択状態が変わった行のプロパティ。nullの場合は未選択状態になります。
   */
  public void orderPhotoSelectOnChange(OrderPhotoTableProperty selected) {
    OrderPhotoInfo photoInfo = null;
    if (selected != null) {
      photoInfo = selected.getPhotoInfo();
    }
    // Re-selecting the same photo does not rebuild the absentee panes.
    if (orderPhotoTableViewService.isSelected(photoInfo)) {
      return;
    }
    orderPhotoTableViewService.setSelectedPhotoInfo(photoInfo);
    changeSelectedOrderPhotoInfo(photoInfo);
  }

  /**
   * 欠席者リストのリスト行の選択状態が変わったときのイベントハンドラです。
   *
   * @param selected 選択状態が変わった行のプロパティ。nullの場合は未選択状態になります。
   */
  public void absenteePhotoSelectOnChange(AbsenteePhotoTableProperty selected) {
    AbsenteePhotoInfo photoInfo = null;
    if (selected != null) {
      photoInfo = selected.getPhotoInfo();
    }
    // Re-selecting the same absentee leaves the thumbnail highlight as it is.
    if (absenteePhotoTableViewService.isSelected(photoInfo)) {
      return;
    }
    absenteePhotoTableViewService.setSelectedPhotoInfo(photoInfo);
    changeSelectedAbsenteePhotoInfo(photoInfo);
  }

  /* 写真類の各種ドロップ処理の共通処理 */
  private boolean processDroppedFiles(Dragboard dragBord, PhotoType photoType,
      MiddleCategory middleCategory, boolean isNewSubEvent) {
    boolean isSuccess = false;
    if (!dragBord.hasFiles()) {
      return isSuccess;
    }
    List<File> droppedFileList = dragBord.getFiles();

    // フォルダとファイルの混在は不可
    boolean hasFile = droppedFileList.stream().anyMatch(f -> f.isFile());
    boolean hasDir = droppedFileList.stream().anyMatch(f -> f.isDirectory());
    // Mixed drops and, below, folder drops onto an existing sub-event are refused with no message.
    // The method returns false, so the drop is not completed.
    if (hasDir && hasFile) {
      return isSuccess;
    }

    // 既存サブイベントへのフォルダのドロップは不可
    if (!isNewSubEvent && hasDir) {
      // Folders can only create new sub-events, because each folder becomes its own sub-event in
      // acceptDirectories.
      return isSuccess;
    }

    // A failed name check records the error, shows it at once and accepts nothing from the drop.
    String message = validateDropFiles(droppedFileList, isNewSubEvent, middleCategory);
    if (message != null) {
      showAndAddError(message);
      return isSuccess;
    }

    // A folder drop turns each folder, or each of its subfolders, into a sub-event; a file drop
    // goes into one sub-event.
    if (hasDir) {
      acceptDirectories(droppedFileList, photoType, middleCategory, isNewSubEvent);
    } else {
      acceptFiles(droppedFileList, photoType, middleCategory, isNewSubEvent);
    }

    // 受け入れ後、見本番号の採番済みフラグをリセット
    isSuccess = true;
    // isSuccess is true once acceptance has been started, even if every file was later filtered
    // out. The flag reset makes preAssignSampleNo renumber on the next transition.
    order.setSampleNoAssigned(false);
    return isSuccess;
  }

  private void acceptDirectories(List<File> directoryList, PhotoType photoType,
      MiddleCategory middleCategory, boolean isNewSubEvent) {
    // Folders are handled in name order, which fixes the order in which their sub-events and
    // categories are created.
    List<File> sortedList = directoryList.stream()
        .sorted((f1, f2) -> f1.getName().compareTo(f2.getName()))
        .collect(Collectors.toList());
    // サブディレクトリが存在するかどうかのフラグを立てる
    Map<File, Boolean> hasSubDirMap = sortedList.stream().collect(Collectors.toMap(dir -> dir, dir -> {
      File[] children = dir.listFiles();
      if (children == null) {
        return false;
      }
      return Arrays.stream(children).anyMatch(File::isDirectory);
    }));

    // Captured before the loop because middleCategory is reassigned inside it; later folders still
    // decide by whether the caller passed a category.
    boolean middleCategoryIsNull = middleCategory == null;
    boolean generateMiddleCategoryNameFlg = false;
    for (File file : sortedList) {
      boolean hasSubDir = hasSubDirMap.get(file);
      // 自動で階層整理
      if (order.isMiddleCategoryUsed() && middleCategoryIsNull && hasSubDir) {
        // フォルダを中カテゴリー、サブフォルダをサブイベントとして取り込む
        if (order.isMiddleCategoryUsed()) {
          // NFC normalisation makes a name stored as base characters plus combining marks, such as
          // decomposed voiced kana, compare equal to the same name typed in composed form.
          String middleName = Normalizer.normalize(file.getName(), Normalizer.Form.NFC);
          middleCategory = order.addMiddleCategory(photoType, middleName);
          addSubEventTableRow(middleCategory);
          // Arrays.sort orders the entries by pathname. Only subfolders become sub-events, named
          // after the subfolder, and loose files directly in the category folder are not taken.
          File[] files = file.listFiles();
          Arrays.sort(files);
          for (File subFile : files) {
            if (subFile.isDirectory()) {
              // The sub-event name is derived from the subfolder name by generateSubEventName,
              // which also normalises it to NFC.
              acceptFiles(Arrays.asList(subFile.listFiles()), photoType,
                  middleCategory, isNewSubEvent, subFile.getName());
            }
          }
        }
        continue;
      }
      // The first folder without subfolders gets one generated category. Later flat folders go
      // into whatever middleCategory holds at that point, which is that category unless a folder
      // with subfolders came between them in name order.
      if(order.isMiddleCategoryUsed() && middleCategoryIsNull && !generateMiddleCategoryNameFlg){
        middleCategory = order.addMiddleCategory(photoType, generateMiddleCategoryName(photoType));
        addSubEventTableRow(middleCategory);
        generateMiddleCategoryNameFlg = true;
      }
      // Each top-level folder becomes one sub-event named after the folder. Any subfolders in it
      // are skipped, because pickAcceptTargetFile keeps only files.
      acceptFiles(Arrays.asList(file.listFiles()), photoType, middleCategory,
          isNewSubEvent, file.getName());

    }

    // The notice appears only when a category was generated during this drop and the user has not
    // opted out.
    if(dialogCheckboxConfig.getIsQuickUploadMiddleCategoryDialogShowAgain() && generateMiddleCategoryNameFlg) {
      MessageCheckboxDialog messageCheckboxDialog = new MessageCheckboxDialog("確認","フォルダ階層が不足しているイベントが取り込まれましたので\nフォルダが追加されました\n必要に応じてフォルダ名を修正してください");
      MessageCheckboxDialogController controller = messageCheckboxDialog.getController();
      // Ticking the box turns the notice off both in the in-memory copy and in a freshly loaded
      // config that is saved to file.
      controller.setDialogCloseListener(checked -> {
        if (checked) {
          BasicDefaultConfig basicConfig = BasicDefaultConfig.load();
          dialogCheckboxConfig.setIsQuickUploadMiddleCategoryDialogShowAgain(false);
          basicConfig.getDialogCheckboxConfig().setIsQuickUploadMiddleCategoryDialogShowAgain(false);
          basicConfig.saveToFile();
        }
      });
      messageCheckboxDialog.showOnly();
    }
  }

  private boolean processDroppedFilesForAbsentee(Dragboard dragBord) {
    boolean isSuccess = false;
    if (!dragBord.hasFiles()) {
      return isSuccess;
    }
    List<File> droppedFileList = dragBord.getFiles();

    // ファイルのみのドロップを許可
    boolean hasDir = droppedFileList.stream().anyMatch(f -> f.isDirectory());
    // Absentees are added file by file, so any folder in the drop refuses the whole drop with no
    // message.
    if (hasDir) {
      return isSuccess;
    }

    // With no new sub-event and no category, each file gets only the length, prohibited-character
    // and blank-name checks.
    String message = validateDropFiles(droppedFileList, false, null);
    if (message != null) {
      showAndAddError(message);
      return isSuccess;
    }

    acceptFilesForAbsentee(droppedFileList);
    isSuccess = true;
    return isSuccess;
  }

  private SubEvent acceptFiles(List<File> fileList, PhotoType type,
                                       MiddleCategory middleCategory, boolean isNewSubEvent) {
   return acceptFiles(fileList, type, middleCategory, isNewSubEvent, null);
  }

  private SubEvent acceptFiles(List<File> fileList, PhotoType type,
      MiddleCategory middleCategory, boolean isNewSubEvent, String baseName) {

    // 取り込み対象ファイルを選定。すでに同じイベントにあるものは除外し、ErrorListに追加
    String middleCategroyName;
    // The category name narrows the duplicate check in pickAcceptTargetFile to sub-events in the
    // same category.
    if (middleCategory != null) {
      middleCategroyName = middleCategory.getName();
    } else {
      middleCategroyName = null;
    }
    // Files are sorted by name in the configured direction. With sort unit NONE, the comparator
    // returns 0 for every pair, and since a sorted ordered stream is stable the picked order is
    // kept. With descending order, "b.jpg" comes before "a.jpg".
    List<File> targetFileList = pickAcceptTargetFile(fileList, isNewSubEvent, baseName,middleCategroyName).stream()
        .sorted((f1, f2) -> {
              if (SubEventSortUnit.NONE.equals(config.getSortUnit())) {
                return 0;
              }
              int asc = (config.getIsAsc()) ? 1 : -1;
              return f1.getName().compareTo(f2.getName()) * asc;
            }
        ).collect(Collectors.toList());
    if (targetFileList.isEmpty()) {
      // Nothing to accept: the alerts collected while picking are shown as when an acceptance ends.
      endAcceptJpeg();
      return null;
    }

    // 新規サブイベントの場合は追加して選択
    if (isNewSubEvent) {
      // The new sub-event is selected so that getSelectedSubEvent below returns it; for a drop
      // onto an existing sub-event, the currently selected one receives the files.
      String subEventName = generateSubEventName(targetFileList, baseName);
      SubEvent subEvent = addSubEvent(type, middleCategory, subEventName);
      subEventTableViewService.select(subEvent);
      progressStatusTableService.addSubEventRow(subEvent);
    }
    SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();
    for (File file : targetFileList) {
      // In FILE mode, the sample number is parsed from the name again. pickAcceptTargetFile has
      // already rejected names that give no number or a duplicate one.
      OrderPhotoInfo photoInfo = subEvent.addPhoto(file);
      if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
        photoInfo.setSampleNo(getSampleNoByFileName(file.getName()));
      }
      progressStatusTableService.addOrderPhotoRow(photoInfo);
    }

    // データ量・枚数の更新
    targetFileList.stream().forEach(f -> totalDataSize += f.length());
    addPhotoNumber(type, targetFileList.size());
    refreshNumberLabels();
    refreshSubEvent(subEvent);
    // Rows and thumbnails for these photos are not created here; addOrderPhotoView is reached
    // through noticeAddOrderPhotoInfo or a later change of selected sub-event.
    startAcceptThread(targetFileList, subEvent);
    return subEvent;
  }

  private OrderPhotoInfo acceptFilesForAbsentee(List<File> fileList) {
    String baseName = null;
    String middleCategroyName = null;
    // An absentee is always added to the photo selected in the order table. Picking drops files
    // already in some sub-event; one already absent from this photo is left out when it is added.
    List<File> targetFileList = pickAcceptTargetFile(fileList, false, true, baseName,middleCategroyName);

    // Unlike acceptFiles, which leaves deferred messages to endAcceptJpeg, the alerts from picking
    // absentee files are shown right away.
    if (errorMessageDialogList.size() > 0) {
      List<String> errorList = new ArrayList<>(errorMessageDialogList);
      errorMessageDialogList.clear();
      showAlertDialog(errorList);
    }

    if (targetFileList.isEmpty()) {
      return null;
    }

    OrderPhotoInfo photoInfo = orderPhotoTableViewService.getSelectedPhotoInfo();
    // The loop runs over a copy, so targetFileList can be pruned inside it. Pruned files are kept
    // out of the counters and out of the acceptor below.
    for (File file : List.copyOf(targetFileList)) {
      AbsenteePhotoInfo absenteePhotoInfo = photoInfo.addAbsenteePhoto(file);
      if (absenteePhotoInfo == null) {
        targetFileList.remove(file);
        continue;
      }
      addAbsenteePhotoView(absenteePhotoInfo);
    }

    targetFileList.stream().forEach(f -> totalDataSize += f.length());
    // Absentee photos are counted under the photo type of the group photo they belong to.
    addPhotoNumber(photoInfo.getSubEvent().getPhotoType(), targetFileList.size());
    refreshNumberLabels();
    // Refreshing the order photo updates its row, including the absentee count; refreshing the
    // sub-event updates its has-absentee mark.
    refreshOrderPhotoInfo(photoInfo.getSubEvent(), photoInfo.getOrigFile());
    refreshSubEvent(photoInfo.getSubEvent()); // 欠席者ありの表示を更新
    startAcceptThreadForAbsentee(targetFileList, photoInfo);
    return photoInfo;
  }


  private void addPhotoNumber(PhotoType photoType, long additional) {
    // A negative amount lowers the count. For example, SNAP at 10 with −3 becomes 7, and a type
    // seen for the first time starts at the given amount.
    if (photoNumberMap.containsKey(photoType)) {
      photoNumberMap.put(photoType, photoNumberMap.get(photoType) + additional);
    } else {
      photoNumberMap.put(photoType, additional);
    }
  }

  private String validateDropFiles(List<File> files, boolean isNewSubEvent, MiddleCategory middleCategory) {
    String message = null;
    // Looks only one level below the dropped folders to find a nested layout.
    boolean hasSubDir = files.stream().filter(f -> f.isDirectory())
        .flatMap(f-> Stream.of(f.listFiles()))
        .anyMatch(f -> f.isDirectory());
    // In the nested case, the top folders become categories and are checked by folder name only
    // (subCheck false). Their subfolders become sub-events and are also checked for the names of
    // the images inside. The first failing message is returned.
    if (order.isMiddleCategoryUsed() && middleCategory == null && hasSubDir) {
      List<File> sortedList = files.stream()
          .sorted((f1, f2) -> f1.getName().compareTo(f2.getName()))
          .collect(Collectors.toList());
      for(File file : files) {
        message = validateFileNameLength(file, false);
        if (message != null) {
          break;
        }
        message = validateFileNameProhibitedChar(file);
        if (message != null) {
          break;
        }
        message = validateFileNameblanc(file);
        if (message != null) {
          break;
        }
      }
      if (message != null) {
        return  message;
      }
      for (File file : sortedList) {
        for (File subFile : file.listFiles()) {
          if (subFile.isDirectory()) {
            message = validateFileNameLength(subFile, true);
            if (message != null) {
              break;
            }
            message = validateFileNameProhibitedChar(subFile);
            if (message != null) {
              break;
            }
            message = validateFileNameblanc(subFile);
            if (message != null) {
              break;
            }
          }
        }
        if (message != null) {
          break;
        }
      }
      return message;
    }
    // Otherwise each dropped item is checked on its own: a folder by its name and the names of the
    // images directly inside it, a file by its name. The first failing check ends the loop.
    for(File file : files) {
      message = validateFileNameLength(file, true);
      if (message != null) {
        break;
      }
      message = validateFileNameProhibitedChar(file);
      if (message != null) {
        break;
      }
      message = validateFileNameblanc(file);
      if (message != null) {
        break;
      }
    }
    return message;
  }

  /* 禁則文字の判定 */
  private String validateFileNameProhibitedChar(File file) {
    return ValidationUtils.validateProhibited(file.getName()).orElse(null);
  }

  /**
   * The limit is 48 Java chars (UTF-16 units). For a folder with subCheck, both the folder message
   * and the file message can be joined with CRLF. For example, a 50-character folder holding a
   * 49-character image gets both, and only the first overlong image is reported.
   */
  private String validateFileNameLength(File file, boolean subCheck) {
    String message = null;
    if (file.isDirectory()) {
      if (48 < file.getName().length()) {
        message = "フォルダ名は４８文字以内にしてください。";
      }
      if (subCheck) {
        // Only files whose names match the image pattern are length-checked; other files in the
        // folder are not taken in later.
        List<File> fileList = Arrays.asList(file.listFiles());
        List<File> imageFileList = fileList.stream()
            .filter(f -> f.isFile())
            .filter(f -> IMAGE_EXTENSION_PATTERN.matcher(f.getName().toLowerCase()).matches())
            .collect(Collectors.toList());
        for (File imageFile : imageFileList) {
          if (48 < imageFile.getName().length()) {
            if (message == null) {
              message = "ファイル名（拡張子含む）は４８文字以内にしてください。";
            } else {
              message += "\r\nファイル名（拡張子含む）は４８文字以内にしてください。";
            }
            break;
          }
        }
      }
    } else {
      if (48 < file.getName().length()) {
        message = "ファイル名（拡張子含む）は４８文字以内にしてください。";
      }
    }
    return message;
  }

  // 名前が空白のみの場合、エラーメッセージを返す
  private String validateFileNameblanc(File file) {
    String message = null;
    // strip removes Unicode whitespace, including the ideographic space, so a folder named with
    // only full-width spaces is rejected too.
    if (file.getName().strip().isEmpty()) {
      message = "サブイベント名を入力してください。";
    }
    return message;
  }

  private String generateMiddleCategoryName(PhotoType type) {
    List<String> nameList = order.getMiddleCategoryList(type).stream()
        .map(m -> m.getName())
        .collect(Collectors.toList());
    String name = "";
    // Tries the type's display name followed by 1, 2 and so on until a name is unused in that
    // type's categories. With "D1" and "D2" taken, this gives "D3". If numbers up to 9999 are all
    // taken, the last name tried is returned.
    for (int i = 1; i < 10000; i++) {
      name = type.getDisplayName() + i;
      if (!nameList.contains(name)) {
        break;
      }
    }
    return name;
  }

  // サブイベント名を自動で取得
  private String generateSubEventName(List<File> targetFileList, String baseName) {
    String subEventName = baseName;
    // For a folder drop outside quick upload, a counter is appended while the name is taken. With
    // "Trip" and "Trip1" existing, this gives "Trip2". Quick upload keeps the folder name as it
    // is.
    if (baseName != null && order.getMenuType() != MenuType.QUICK_UPLOAD) {
            int i = 1;
        while (subEventName.length() <= 48 && order.existsSubEvent(subEventName)) {
          subEventName = baseName + i++;
        }
    }
    if (baseName == null) {
      // For loose files, the first file's name after sorting seeds the name, including its
      // extension, cut to 48 chars.
      subEventName = targetFileList.get(0).getName();
      if (48 < subEventName.length()) {
        subEventName = subEventName.substring(0, 48);
      }
      baseName = subEventName;
      int i = 1;
      while (i < 10000 && order.existsSubEvent(subEventName)) {
        subEventName = baseName + i;
        // When the counter pushes the name past 48 chars, the base loses its last character. A
        // taken 48-character name thus becomes its first 47 characters plus "1".
        if (48 < subEventName.length()) {
          baseName = baseName.substring(0, baseName.length() - 1);
          subEventName = baseName + i;
        }
        i++;
      }
      if (i == 10000) {
        subEventName = null;
      }
    }
    return Normalizer.normalize(subEventName, Normalizer.Form.NFC);
  }

  private void startAcceptThread(List<File> targetFileList, SubEvent subEvent) {
    // Each acceptor gets the shared progress, the files and this controller, which it calls back
    // through the public notice methods.
    executeAcceptJpegTask(new SubEventJpegAcceptor(progress, targetFileList, this, subEvent));
  }

  private void startAcceptThreadForAbsentee(List<File> targetFileList,
      OrderPhotoInfo orderPhotoInfo) {
    executeAcceptJpegTask(
        new SubEventAbsenteeJpegAcceptor(progress, targetFileList, this, orderPhotoInfo));
  }

  private void executeAcceptJpegTask(AbstractJpegAcceptor acceptor) {
    // Navigation stays disabled until endAcceptJpeg sees a progress total of zero, so the screen
    // cannot be left mid-acceptance.
    disableTransitionButtons();
    AcceptJpegTask task = new AcceptJpegTask(acceptor);
    NeosThreadPoolManager.getInstance().getFileAcceptThreadPool().submit(task);
  }

  /**
   * データの受け入れ作業完了後にデータ整理し、画面遷移ボタン等の活性化を行います。
   */
  public void endAcceptJpeg() {
    // Called both after an acceptance and directly from acceptFiles when nothing was picked; with
    // nothing queued the total is zero, so buttons are enabled again and deferred alerts are shown
    // at once.
    if (progress.getTotal() == 0) {
      enableTransitionButtons();
      sortOrderPhotoTable();
      if (errorMessageDialogList.size() > 0) {
        List<String> errorList = new ArrayList<>(errorMessageDialogList);
        errorMessageDialogList.clear();
        showAlertDialog(errorList);
      }
    }
  }

  private void enableTransitionButtons() {
    controlTransitionButtons(false);
  }

  private void disableTransitionButtons() {
    controlTransitionButtons(true);
  }

  private void controlTransitionButtons(boolean isDisable) {
    // Covers the header's return-to-top and configure buttons as well as the inherited save, back
    // and next buttons.
    stepHeaderController.getReturnToTopButton().setDisable(isDisable);
    stepHeaderController.getConfigureButton().setDisable(isDisable);
    saveButton.setDisable(isDisable);
    backButton.setDisable(isDisable);
    nextButton.setDisable(isDisable);
  }

  private List<File> pickAcceptTargetFile(List<File> files, boolean isNewSubEvent, String baseName,String middleCategroyName) {
    return pickAcceptTargetFile(files, isNewSubEvent, false, baseName,middleCategroyName);
  }

  private List<File> pickAcceptTargetFile(List<File> files, boolean isNewSubEvent,
      boolean isAbsentee, String baseName,String middleCategroyName) {

    // Only plain files with an image extension are considered; anything else in a drop is skipped
    // silently.
    List<File> imageFileList = files
        .stream()
        .filter(f1 -> f1.isFile())
        .filter(f1 -> IMAGE_EXTENSION_PATTERN.matcher(f1.getName().toLowerCase()).matches())
        .collect(Collectors.toList());
    // Numbers taken by files earlier in this drop are added to this list, so two files in one drop
    // cannot share a number. For example, "IMG_0012.jpg" and "X0012.jpg" both give 12, and the
    // second is rejected.
    List<Integer> sampleNoList = order.getSampleNoList();
    List<File> targetFileList = new ArrayList<>();

    l1 : for (File f : imageFileList) {
      String fileName = f.getName();
      // Every sub-event of the order is searched for a file matching by hasSameOrigFileName. Which
      // matches reject the file depends on the sample number mode.
      for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
        if (hasSameOrigFile(subEvent, isNewSubEvent, f)) {
          // In AUTO mode a same-name file counts as a duplicate only inside the target sub-event:
          // the same folder name, or, for loose files added to an existing sub-event, the selected
          // sub-event name, and for quick upload also the same middle category. Files with the same
          // name in other sub-events, or loose files making a new sub-event, are allowed.
          if (SampleNoMode.AUTO.equals(order.getSampleNoMode())) {
            if ((baseName != null)) {
              if (baseName.equals(subEvent.getName())) {
                // 中カテゴリー名も一致する場合は登録済み
                if (middleCategroyName == null || middleCategroyName.equals(subEvent.getMiddleCategory().getName())) {
                  showAndAddAlert(fileName + "は登録済みです", false);
                  continue l1;
                }
              }
            } else if (!isNewSubEvent && subEventTableViewService.isAnySelected() && subEventTableViewService.getSelected().getSubEvent().getName()
                .equals(subEvent.getName())) {
                if (!subEvent.getOrder().getMenuType().equals(MenuType.QUICK_UPLOAD)) {
                  showAndAddAlert(fileName + "は登録済みです", false);
                  continue l1;
                } else {
                  // クイックアップロードならば中カテゴリー名も比較
                  if (subEventTableViewService.getSelected().getMiddleCategory().getName().equals(subEvent.getMiddleCategory().getName())) {
                    showAndAddAlert(fileName + "は登録済みです", false);
                    continue l1;
                  }
                }
            }
          }
          // In FILE mode, a match in any sub-event rejects the file. In other modes, a match not
          // handled above does not reject it.
          if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
            showAndAddAlert(fileName + "は登録済みです", false);
            continue l1;
          }
        }
      }

      // ファイル名から見本番号を取得
      if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
        Integer sampleNo = getSampleNoByFileName(fileName);
        // Both FILE-mode failures are recorded as deferred errors, so they block the next step but
        // are shown only when acceptance ends.
        if (sampleNo == null) {
          showAndAddError(fileName + "から、見本番号を採番できません", false);
          continue;
        }
        if (sampleNoList.contains(sampleNo)) {
          showAndAddError(fileName + "から、取得した見本番号が重複します", false);
          continue;
        }
        sampleNoList.add(sampleNo);
      }
      targetFileList.add(f);
    }
    return targetFileList;
  }

  private boolean hasSameOrigFile(SubEvent subEvent, boolean isNewSubEvent, File photoFile) {
    // A null sub-event counts as no match.
    if (subEvent != null) {
      return subEvent.hasSameOrigFileName(photoFile);
    }
    return false;
  }

  private Integer getSampleNoByFileName(String fileName) {
    // A name with no dot, or only a leading dot, gives null. The base name is cut to its last six
    // characters, then the first digit run is parsed. For example, "photo_000123.jpg" gives
    // "000123", which is 123, and "a1b2.jpg" gives 1.
    int extIndex = fileName.lastIndexOf(".");
    String name = fileName;
    if (0 < extIndex) {
      name = fileName.substring(0, extIndex);
      // Because at most six digits reach parseInt, the result cannot overflow an int.
      if (6 < name.length()) {
        name = name.substring(name.length() - 6);
      }
      Matcher m = FILES_SAMPLE_NO_PATTERN.matcher(name);
      if (m.find()) {
        Integer sampleNo = Integer.parseInt(m.group());
        // Zero is not a valid sample number. "IMG_0000.jpg" is cut to "G_0000", parses to 0 and so
        // gives null.
        if (sampleNo != 0) {
          return sampleNo;
        }
      }
    } else {
      return null;
    }
    return null;
  }

  /* イベントの追加について */
  private SubEvent addSubEvent(PhotoType type, MiddleCategory middleCategory,
      String subEventName) {
    // Without a category, one is generated when categories are used; otherwise the type's first
    // category is taken. A flat order must therefore already hold at least one category for the
    // type.
    if (middleCategory == null) {
      if (order.isMiddleCategoryUsed()) {
        middleCategory = order.addMiddleCategory(type, generateMiddleCategoryName(type));
        addSubEventTableRow(middleCategory);
      } else {
        middleCategory = order.getMiddleCategoryList(type).get(0);
      }
    }
    return addSubEvent(middleCategory, subEventName);
  }

  private SubEvent addSubEvent(MiddleCategory middleCategory, String subEventName) {
    // The sub-event is created in the category first and then named; its table row is added
    // afterwards.
    SubEvent subEvent = middleCategory.addSubEvent();
    subEvent.setName(subEventName);
    addSubEventTableRow(subEvent);
    return subEvent;
  }

  private void addSubEventTableRow(MiddleCategory middleCategory) {
    SubEventTableProperty property = new SubEventTableProperty(middleCategory);
    // The row's add button opens the sub-event dialog bound to this category, so a sub-event added
    // there is placed in it with the category's photo type.
    property.getAddSubEventButton().setOnMouseClicked(event -> showSubEventNameInputDialog(null, middleCategory));
    property.getRenameLabel().setOnMouseClicked(event -> showMiddleCategoryNameInputDialog(middleCategory));
    property.getDeleteButton().setOnMouseClicked(event -> {
      ConfirmDialog dialog = new ConfirmDialog("削除確認", middleCategory.getName() + "を削除しますか？");
      if (dialog.confirm()) {
        removeMiddleCategory(middleCategory);
      }
    });

    subEventTableViewService.addMiddleGroupingRow(property);
    subEventTableView.setVisible(true);
    subEventListMaskAnchorPane.setVisible(false);
  }

  private void addSubEventTableRow(SubEvent subEvent) {
    SubEventTableProperty property = new SubEventTableProperty(subEvent);
    // Rows of orders with middle categories are flagged and refreshed before they are added, so
    // they are drawn as category members.
    if (order.isMiddleCategoryUsed()) {
      property.setHasMiddleCategory(true);
      property.refresh();
    }
    property.getRenameLabel()
        .setOnMouseClicked(event -> showSubEventNameInputDialog(subEvent, null));
    property.getDeleteButton().setOnMouseClicked(event -> {
      ConfirmDialog dialog = new ConfirmDialog("削除確認", subEvent.getName() + "を削除しますか？");
      if (dialog.confirm()) {
        removeSubEvent(subEvent);
      }
    });
    subEventTableViewService.addRow(property);
    subEventTableView.setVisible(true);
    subEventListMaskAnchorPane.setVisible(false);
  }

  private void addOrderPhotoView(OrderPhotoInfo photoInfo) {
    // May run on the add-table pool, so every scene change is posted with Platform.runLater while
    // the property and thumbnail are built on the calling thread.
    Platform.runLater(() -> progressRateBox.setVisible(true));
    OrderPhotoTableProperty property = createOrderPhotoTableProperty(photoInfo);
    ThumbnailPane thumbnailPane = createOrderPhotoThumbnailPane(photoInfo);
    Platform.runLater(() -> {
      // Checked on the FX thread when the update runs; views for a sub-event that is no longer
      // selected are dropped.
      if (subEventTableViewService.isSelected(property.getPhotoInfo().getSubEvent())) {
        orderPhotoTableViewService.addRow(property);
        orderPhotoImagePane.getChildren().add(thumbnailPane);
      }
    });
  }

  private OrderPhotoTableProperty createOrderPhotoTableProperty(OrderPhotoInfo photoInfo) {
    OrderPhotoTableProperty property = new OrderPhotoTableProperty(photoInfo, true);
    // showPhotoPreview opens the table's selected item, not this property directly.
    property.getViewButton()
        .setOnMouseClicked(event -> {
          showPhotoPreview(orderPhotoTableView);
        });
    property.getDeleteButton().setOnMouseClicked(event -> {
      ConfirmDialog dialog = new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
      if (dialog.confirm()) {
        order.setSampleNoAssigned(false); // 見本番号の採番済みフラグをリセット
        removeOrderPhotoInfo(photoInfo.getSubEvent(), photoInfo.getOrigFile());
      }
    });
    return property;
  }

  private ThumbnailPane createOrderPhotoThumbnailPane(OrderPhotoInfo photoInfo) {
    ThumbnailPane thumbnailPane = new ThumbnailPane(photoInfo.getThumbnailImage(),
        photoInfo.getName(), createPhotoInfoRowButtonsNode(orderPhotoTableView, photoInfo));
    // Pressing a thumbnail selects the matching row. Through the selection listener, this
    // highlights the thumbnail and loads that photo's absentees.
    thumbnailPane.setOnMousePressed(event -> orderPhotoTableViewService.select(photoInfo));
    setDragDroppedHandlerOrderPhotoThumbnail(thumbnailPane);
    return thumbnailPane;
  }

  private void addAbsenteePhotoView(AbsenteePhotoInfo photoInfo) {
    // Adds the table row and the thumbnail directly on the calling thread, with no runLater.
    addAbsenteePhotoTableRow(photoInfo);
    addAbsenteePhotoThumbnail(photoInfo);
  }

  private void addAbsenteePhotoTableRow(AbsenteePhotoInfo photoInfo) {
    AbsenteePhotoTableProperty property = new AbsenteePhotoTableProperty(photoInfo, true);
    property.getViewButton()
        .setOnMouseClicked(event -> {
          showPhotoPreview(absenteePhotoTableView);
        });
    property.getDeleteButton().setOnMouseClicked(event -> {
      ConfirmDialog dialog = new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
      if (dialog.confirm()) {
        removeAbsenteePhotoInfo(photoInfo.getOrderPhotoInfo(), photoInfo.getOrigFile());
      }
    });
    absenteePhotoTableViewService.addRow(property);
  }

  private void addAbsenteePhotoThumbnail(AbsenteePhotoInfo photoInfo) {
    ThumbnailPane thumbnailPane = new ThumbnailPane(photoInfo.getThumbnailImage(),
        photoInfo.getName(), createPhotoInfoRowButtonsNode(absenteePhotoTableView, photoInfo));
    thumbnailPane.setOnMousePressed(event -> absenteePhotoTableViewService.select(photoInfo));
    setDragDroppedHandlerAbsenteePhotoThumbnail(thumbnailPane);
    absenteePhotoImagePane.getChildren().add(thumbnailPane);
  }


  protected Node createPhotoInfoRowButtonsNode(
      TableView<? extends PhotoInfoHolder> tableView, AbstractPhotoInfo photoInfo) {
    ImageButton viewButton = new ImageButton(Images.OPEN_VIEW_ICON);
    ImageButton deleteButton = new ImageButton(Images.CLOSE_REDCIRCLE_ICON);
    // The thumbnail's buttons reuse the row actions; deletion goes through removePhotoInfo, which
    // handles both order and absentee photos.
    viewButton.setOnMouseClicked(event -> showPhotoPreview(tableView));
    deleteButton.setOnMouseClicked(event -> {
      ConfirmDialog dialog = new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
      if (dialog.confirm()) {
        removePhotoInfo(photoInfo);
      }
    });

    // The two buttons are set 8 px apart.
    HBox box = new HBox(8, viewButton, deleteButton);
    box.setMaxWidth(0);
    box.setMaxHeight(0);
    return box;
  }

  /* 選択されたイベントに応じた処理
  * 選択されたイベントをもとに内部の写真群をすべて表示 */
  private void changeSelectedSubEvent(String subEventName) {
    SubEvent subEvent = order.getSubEvent(subEventName);
    NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
    orderPhotoTableView.getItems().clear();
    orderPhotoImagePane.getChildren().clear();
    absenteePhotoTableView.getItems().clear();
    absenteePhotoImagePane.getChildren().clear();
    if (subEvent == null) {
      return;
    }

    ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
    subEvent.getSortedOrderPhotoInfoStream().forEach(p ->
        CompletableFuture.supplyAsync(() -> p, executor)
            .thenAcceptAsync(v -> addOrderPhotoView(v), executor));
    orderPhotoTableViewService.select(
        subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

    if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
      absenteeNumberOrderPhotoTableColumn.setVisible(false);
      if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
      }
    } else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
      absenteeNumberOrderPhotoTableColumn.setVisible(true);
      if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
        photoInfoSplitPane.setDividerPosition(0, 0.65);
      }
    }

    controlSortImages();
  }

  private void changeSelectedSubEvent(String subEventName, SubEvent rowSubEvent, MiddleCategory middleCategory) {
    SubEvent subEvent;
    // A sub-event with a missing or unnamed category is looked up by name; otherwise the row's own
    // object is used, which keeps sub-events with equal names in different categories apart.
    if (middleCategory == null) {
      subEvent = order.getSubEvent(subEventName);
    } else if (middleCategory.getName() == null) {
      subEvent = order.getSubEvent(subEventName);
    } else {
      subEvent = rowSubEvent;
    }
    // Pending add tasks from the previous selection are stopped before the panes are cleared, so
    // their rows do not appear under the new selection.
    NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
    orderPhotoTableView.getItems().clear();
    orderPhotoImagePane.getChildren().clear();
    absenteePhotoTableView.getItems().clear();
    absenteePhotoImagePane.getChildren().clear();
    if (subEvent == null) {
      return;
    }

    ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
    // One task is queued on the add-table pool for each photo, in sorted order; each ends in
    // addOrderPhotoView.
    subEvent.getSortedOrderPhotoInfoStream().forEach(p ->
        CompletableFuture.supplyAsync(() -> p, executor)
            .thenAcceptAsync(v -> addOrderPhotoView(v), executor));
    // The first photo in sorted order is selected, or the selection is cleared when the sub-event
    // has no photos.
    orderPhotoTableViewService.select(
        subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

    // SNAP sub-events hide the absentee pane. GROUP sub-events show it, at a 65% divider, when
    // absentees are enabled. Other photo types leave the pane as it was.
    if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
      absenteeNumberOrderPhotoTableColumn.setVisible(false);
      if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
      }
    } else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
      absenteeNumberOrderPhotoTableColumn.setVisible(true);
      if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
        photoInfoSplitPane.setDividerPosition(0, 0.65);
      }
    }

    controlSortImages();
  }

  private void changeSelectedSubEvent(SubEvent subEvent) {
    NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
    orderPhotoTableView.getItems().clear();
    orderPhotoImagePane.getChildren().clear();
    absenteePhotoTableView.getItems().clear();
    absenteePhotoImagePane.getChildren().clear();
    if (subEvent == null) {
      return;
    }

    ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
    subEvent.getSortedOrderPhotoInfoStream().forEach(p ->
        CompletableFuture.supplyAsync(() -> p, executor)
            .thenAcceptAsync(v -> addOrderPhotoView(v), executor));
    orderPhotoTableViewService.select(
        subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

    if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
      absenteeNumberOrderPhotoTableColumn.setVisible(false);
      if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
      }
    } else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
      absenteeNumberOrderPhotoTableColumn.setVisible(true);
      if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
        photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
        photoInfoSplitPane.setDividerPosition(0, 0.65);
      }
    }

    controlSortImages();
  }

  private void changeSelectedOrderPhotoInfo(OrderPhotoInfo orderPhotoInfo) {
    // The absentee panes are cleared first, so deselecting a photo leaves them empty.
    absenteePhotoTableView.getItems().clear();
    absenteePhotoImagePane.getChildren().clear();
    if (orderPhotoInfo == null) {
      return;
    }

    // A photo from a sub-event that is not selected can arrive here, for example while views are
    // still being added; the panes are then left empty.
    if (!subEventTableViewService.isSelected(orderPhotoInfo.getSubEvent())) {
      return; // 処理のタイミングで表に存在しない画像が選択されている場合強制抜け
    }
    // Every child is assumed to be a ThumbnailPane, and thumbnails are matched to the photo by
    // file name.
    for (Node node : orderPhotoImagePane.getChildren()) {
      ThumbnailPane thumbnailPane = (ThumbnailPane) node;
      if (thumbnailPane.getFileName().equals(orderPhotoInfo.getName())) {
        thumbnailPane.select();
      } else {
        thumbnailPane.unselect();
      }
    }

    orderPhotoInfo.getReadOnlyAbsenteePhotoList()
        .forEach(p -> addAbsenteePhotoView(p));
  }

  private void changeSelectedAbsenteePhotoInfo(AbsenteePhotoInfo absenteePhotoInfo) {
    // A null selection keeps the current highlight, because nothing is cleared here.
    if (absenteePhotoInfo == null) {
      return;
    }

    for (Node node : absenteePhotoImagePane.getChildren()) {
      ThumbnailPane thumbnailPane = (ThumbnailPane) node;
      if (thumbnailPane.getFileName().equals(absenteePhotoInfo.getName())) {
        thumbnailPane.select();
      } else {
        thumbnailPane.unselect();
      }
    }
  }

  /* イベントの削除について */
  private void removeMiddleCategory(MiddleCategory middleCategory) {
    // Each sub-event is detached from the category through the iterator before removeSubEvent
    // updates the order, the table and the counters.
    Iterator<SubEvent> ite = middleCategory.getSubEventList().iterator();
    while (ite.hasNext()) {
      SubEvent subevent = ite.next();
      ite.remove();
      removeSubEvent(subevent);
    }
    // The category row is removed only after all its sub-events, and the mask returns if no data
    // row remains.
    order.getMiddleCategoryList(middleCategory.getPhotoType()).remove(middleCategory);
    subEventTableViewService.removeMiddleCategoryGroupingRow(middleCategory);
    if (!subEventTableViewService.hasDataRow()) {
      subEventTableView.setVisible(false);
      subEventListMaskAnchorPane.setVisible(true);
    }
  }

  private void removeSubEvent(SubEvent subEvent) {
    // トリミングデータの削除
    deleteTrimmingData();

    // deleteTrimmingData has already cleared trimming data for all sub-events of the order, not
    // only this one.
    order.removeSubEvent(subEvent);
    subEventTableViewService.removeSubEventRow(subEvent);
    if (!subEventTableViewService.hasDataRow()) {
      subEventTableView.setVisible(false);
      subEventListMaskAnchorPane.setVisible(true);
    }
    PhotoType type = subEvent.getPhotoType();
    List<AbstractPhotoInfo> photoList = subEvent.getAllPhotoInfoStream()
        .collect(Collectors.toList());
    // Subtracts the size and the count of every photo info in getAllPhotoInfoStream, the same
    // stream initDisplay counts.
    photoList.stream().map(photoInfo -> photoInfo.getOrigFile())
        .forEach(f -> totalDataSize -= f.length());
    addPhotoNumber(type, photoList.size() * -1);
    refreshNumberLabels();
  }

  private void deleteTrimmingData() {
    // Removes the trimming entry, keyed by trimming input group, of every photo that has trimming
    // data, across every sub-event.
    for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
      for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream()
          .collect(Collectors.toList())) {
        if (photoInfo.getTrimmingData() != null) {
          order.getTrimmingDataMap().remove(photoInfo.getTrimmingInputGroup());
        }
      }
    }
  }

  /**
   * この入稿データの写真データを削除します。
   *
   * @param photoInfo 削除対象の写真データ
   */
  public void removePhotoInfo(AbstractPhotoInfo photoInfo) {
    // Other subtypes of AbstractPhotoInfo are ignored.
    if (photoInfo instanceof OrderPhotoInfo) {
      OrderPhotoInfo orderPhotoInfo = (OrderPhotoInfo) photoInfo;
      removeOrderPhotoInfo(orderPhotoInfo.getSubEvent(), orderPhotoInfo.getOrigFile());
    } else if (photoInfo instanceof AbsenteePhotoInfo) {
      AbsenteePhotoInfo absenteePhotoInfo = (AbsenteePhotoInfo) photoInfo;
      removeAbsenteePhotoInfo(absenteePhotoInfo.getOrderPhotoInfo(),
          absenteePhotoInfo.getOrigFile());
    }
  }

  public void removeOrderPhotoInfo(SubEvent subEvent, File file) {
    // 全領域からデータ削除
    OrderPhotoInfo orderPhotoInfo = subEvent.getOrderPhotoInfo(file);
    // The photo info is looked up by file before it is removed, and the object is still used below
    // for the trimming key, the view removal and the absentee totals.
    subEvent.removeOrderPhotoInfo(orderPhotoInfo);

    // トリミングデータが存在する場合
    if (orderPhotoInfo.getTrimmingInputGroup() != null) {
      order.getTrimmingDataMap().remove(orderPhotoInfo.getTrimmingInputGroup());
    }

    // Views exist only for the selected sub-event, so only then are the row and the first
    // thumbnail with the same name removed.
    if (subEventTableViewService.isSelected(subEvent)) {
      orderPhotoTableViewService.removeRow(orderPhotoInfo);
      for (Iterator<Node> it = orderPhotoImagePane.getChildren().iterator(); it.hasNext(); ) {
        if (((ThumbnailPane) it.next()).getFileName().equals(orderPhotoInfo.getName())) {
          it.remove();
          break;
        }
      }
    }

    // データ整理
    totalDataSize -= file.length();
    addPhotoNumber(subEvent.getPhotoType(), -1);
    // The removed photo's absentees are subtracted as well. For example, a 2 MB photo with one 1
    // MB absentee lowers the total by 3 MB and the count by 2.
    List<AbsenteePhotoInfo> photoList = orderPhotoInfo.getReadOnlyAbsenteePhotoList();
    photoList.stream().map(photoInfo -> photoInfo.getOrigFile())
        .forEach(f -> totalDataSize -= f.length());
    addPhotoNumber(subEvent.getPhotoType(), photoList.size() * -1);
    refreshNumberLabels();
    refreshSubEvent(subEvent);
  }

  public void removeAbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File file) {
    // 全領域からデータ削除
    AbsenteePhotoInfo absenteePhotoInfo = orderPhotoInfo.getAbsenteePhotoInfo(file);
    orderPhotoInfo.removeAbsenteePhotoInfo(absenteePhotoInfo);
    // The order row is refreshed right after removal, so its absentee count drops even when the
    // absentee panes are not showing this photo.
    orderPhotoTableViewService.refresh(orderPhotoInfo.getOrigFile());

    // Absentee views exist only for the selected order photo.
    if (orderPhotoTableViewService.isSelected(orderPhotoInfo)) {
      absenteePhotoTableViewService.removeRow(absenteePhotoInfo);
      for (Iterator<Node> it = absenteePhotoImagePane.getChildren().iterator(); it.hasNext(); ) {
        if (((ThumbnailPane) it.next()).getFileName().equals(absenteePhotoInfo.getName())) {
          it.remove();
          break;
        }
      }
    }

    // データ整理
    totalDataSize -= file.length();
    addPhotoNumber(orderPhotoInfo.getSubEvent().getPhotoType(), -1);
    refreshNumberLabels();
    refreshSubEvent(orderPhotoInfo.getSubEvent());
  }

  /**
   * 受け入れ中の進捗率をラベルに表示します。
   */
  public void refreshProgressRateLabel() {
    // The rate is rounded to a whole percent; 33.5 shows as "34%".
    long progressRate = Math.round(progress.getProgressRate());
    acceptProgressRateLabel.setText(String.valueOf(progressRate) + "%");
  }

  private void refreshNumberLabels() {
    // The total covers every key in the map, including types other than SNAP and GROUP, while the
    // two type labels show only SNAP and GROUP.
    long totalNumber = photoNumberMap.values().stream()
        .mapToLong(n -> n)
        .sum();
    long groupNumber =
        photoNumberMap.containsKey(PhotoType.GROUP) ? photoNumberMap.get(PhotoType.GROUP) : 0;
    long snapNumber =
        photoNumberMap.containsKey(PhotoType.SNAP) ? photoNumberMap.get(PhotoType.SNAP) : 0;

    totalNumberLabel.setText(String.valueOf(totalNumber));
    groupNumberLabel.setText(String.valueOf(groupNumber));
    snapNumberLabel.setText(String.valueOf(snapNumber));
    // The byte total is formatted with a metric prefix by DataSizeUtils.
    totalDataSizeLabel.setText(DataSizeUtils.getSizeWithMetricPrefixStr(totalDataSize));
  }

  public void refreshMiddleCategory(MiddleCategory middleCategory) {
    subEventTableViewService.refreshMiddleCategoryRow(middleCategory);
  }

  /* サブイベント行の表示を更新 */
  public void refreshSubEvent(SubEvent subEvent) {
    subEventTableViewService.refresh(subEvent);
  }

  private void refreshOrderPhotoInfo(SubEvent subEvent, File file) {
    // Rows and thumbnails exist only for the selected sub-event, so nothing is refreshed
    // otherwise. The thumbnail image is read again from the photo info.
    if (subEventTableViewService.isSelected(subEvent)) {
      orderPhotoTableViewService.refresh(file);
      reloadOrderPhotoThumbNail(subEvent, file);
    }
  }

  private void reloadOrderPhotoThumbNail(SubEvent subEvent, File file) {
    // Only the first thumbnail whose file name matches is updated.
    for (Node node : orderPhotoImagePane.getChildren()) {
      ThumbnailPane thumbnailPane = (ThumbnailPane) node;
      if (thumbnailPane.getFileName().equals(file.getName())) {
        thumbnailPane.setImage(subEvent.getOrderPhotoInfo(file).getThumbnailImage());
        break;
      }
    }
  }

  public void refreshAbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File file) {
    if (orderPhotoTableViewService.isSelected(orderPhotoInfo)) {
      reloadAbsenteePhotoThumbNail(orderPhotoInfo, file);
    }
  }

  private void reloadAbsenteePhotoThumbNail(OrderPhotoInfo orderPhotoInfo, File file) {
    for (Node node : absenteePhotoImagePane.getChildren()) {
      ThumbnailPane thumbnailPane = (ThumbnailPane) node;
      if (thumbnailPane.getFileName().equals(file.getName())) {
        thumbnailPane.setImage(orderPhotoInfo.getAbsenteePhotoInfo(file).getThumbnailImage());
        break;
      }
    }
  }

  /* ダイアログ表示の整理 */
  private void showMiddleCategoryNameInputDialog(MiddleCategory middleCategory) {
    MiddleCategoryNameInputDialogController dialogController =
        new MiddleCategoryNameInputDialogController(order, middleCategory);
    // The result is read right after show returns, and it is compared with
    // SubEventNameInputDialogController.ResultType. An ADD result creates a category of the
    // dialog's photo type; EDIT renames the category passed in, which is non-null only for a
    // rename.
    new ModalDialog<>(dialogController).show();
    String name = dialogController.getName();
    if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.ADD)) {
      middleCategory = order.addMiddleCategory(dialogController.getPhotoType(), name);
      addSubEventTableRow(middleCategory);
    } else if (dialogController.getResultType().
        equals(SubEventNameInputDialogController.ResultType.EDIT)) {
      middleCategory.setName(name);
      refreshMiddleCategory(middleCategory);
    }
  }

  private void showSubEventNameInputDialog(SubEvent subEvent, MiddleCategory middleCategory) {
    SubEventNameInputDialogController dialogController;
    if (middleCategory == null){
      dialogController = new SubEventNameInputDialogController(order, subEvent);
    } else {
      // From a category row, the dialog is given the category's photo type.
      dialogController = new SubEventNameInputDialogController(order, subEvent, middleCategory.getPhotoType());
    }
    new UtilityDialog<>(dialogController).show();
    String name = dialogController.getName();
    // An added sub-event is placed in the given category, or one chosen by addSubEvent, and is
    // selected. EDIT renames the sub-event passed in.
    if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.ADD)) {
      subEvent = addSubEvent(dialogController.getPhotoType(), middleCategory, name);
      subEventTableViewService.select(subEvent);
    } else if (dialogController.getResultType().
        equals(SubEventNameInputDialogController.ResultType.EDIT)) {
      subEvent.setName(name);
      refreshSubEvent(subEvent);
    }
  }

  private void showPhotoPreview(TableView<? extends PhotoInfoHolder> tableView) {
    SubEventPhotoViewController controller = new SubEventPhotoViewController(tableView, true);
    // Requires a selected row, whose file name becomes the dialog title.
    String fileName = tableView.getSelectionModel().getSelectedItem().getPhotoInfo().getName();
    UtilityDialog<SubEventPhotoViewController> dialog = new UtilityDialog<>(controller, fileName);
    dialog.show(800, 600);
    // A deletion requested inside the preview is carried out after the dialog closes, through the
    // same path as the delete buttons.
    if (controller.getDeleteTarget() != null) {
      removePhotoInfo(controller.getDeleteTarget());
    }
  }

  /* エラー表示・警告表示の作成 */
  public void showAndAddError(String message) {
    showAndAddError(message, true);
  }

  public void showAndAddError(String message, boolean showFlag) {
    // Every error raises the counter, sets the confirm flag and is recorded. showFlag decides
    // between an immediate dialog and the deferred list.
    errorNumber += 1;
    errorNumberLabel.setText(String.valueOf(errorNumber));
    errorNumberLabel.setVisible(true);
    needsConfirmErrorList = true;
    errorMessageList.add(message);
    if (showFlag) {
      showErrorDialog(message);
    } else {
      errorMessageDialogList.add(message);
    }
  }

  /* エラー表示・警告表示の作成 */
  public void showAndAddAlert(String message) {
    showAndAddAlert(message, true);
  }

  public void showAndAddAlert(String message, boolean showFlag) {
    errorNumber += 1;
    errorNumberLabel.setText(String.valueOf(errorNumber));
    errorNumberLabel.setVisible(true);
    needsConfirmErrorList = true;
    errorMessageList.add(message);
    if (showFlag) {
      // Unlike showAndAddError, an immediate alert shows the whole recorded list, not just this
      // message.
      showAlertDialog(errorMessageList);
    } else {
      errorMessageDialogList.add(message);
    }
  }

  private void controlSortImages() {
    // Both icons show the neutral state when no sub-event is selected.
    SortBy nowSort = SortBy.NONE;
    if (subEventTableViewService.isAnySelected()) {
      nowSort = subEventTableViewService.getSelectedSubEvent().getSortBy();
    }

    switch (nowSort) {
      case NAME_ASC:
        sortNameImageView.setImage(Images.SORT_ASC_ICON);
        sortDateImageView.setImage(Images.SORT_NONE_ICON);
        break;
      case NAME_DESC:
        sortNameImageView.setImage(Images.SORT_DESC_ICON);
        sortDateImageView.setImage(Images.SORT_NONE_ICON);
        break;
      case DATE_ASC:
        sortNameImageView.setImage(Images.SORT_NONE_ICON);
        sortDateImageView.setImage(Images.SORT_ASC_ICON);
        break;
      case DATE_DESC:
        sortNameImageView.setImage(Images.SORT_NONE_ICON);
        sortDateImageView.setImage(Images.SORT_DESC_ICON);
        break;
      default:
        sortNameImageView.setImage(Images.SORT_NONE_ICON);
        sortDateImageView.setImage(Images.SORT_NONE_ICON);
        break;
    }
  }

  /**
   * The table is rebuilt from the model's sorted order using existing properties; a photo whose
   * row has not been created yet is left out until its row is added.
   */
  private void sortOrderPhotoTable() {
    if (!subEventTableViewService.isAnySelected()) {
      return;
    }
    // Existing properties are looked up by photo info; photos whose rows have not been added yet
    // are filtered out.
    orderPhotoTableView.setItems(subEventTableViewService.getSelectedSubEvent()
        .getSortedOrderPhotoInfoStream()
        .map(p -> orderPhotoTableViewService.getProperty(p))
        .filter(property -> property != null)
        .collect(Collectors.toCollection(FXCollections::observableArrayList)));

    // The thumbnails are then reordered to match the new table order.
    sortOrderPhotoImagePane();
  }

  private void sortOrderPhotoImagePane() {
    List<Node> list = orderPhotoImagePane.getChildren();
    // For each table position `to`, the matching thumbnail is searched for from `to` onward and
    // moved there. For example, table [b, a] with pane [a, b]: b is found at 1 and moved to 0,
    // giving [b, a]. `to` advances even when no thumbnail matches.
    int to = 0;
    for (OrderPhotoTableProperty property : orderPhotoTableViewService.getAllPropertyList()) {
      for (int i = to; i < list.size(); i++) {
        ThumbnailPane node = (ThumbnailPane) list.get(i);
        if (property.getName().equals(node.getFileName())) {
          if (i != to) {
            ListUtils.moveIndex(list, i, to);
          }
          break;
        }
      }
      to++;
    }
  }

  /* テーブルの行移動に関する ハンドラ設定の定義群 */
  protected void setTableRowMoveHandlersSubEvent(TableRow<SubEventTableProperty> tableRow,
      boolean isDraggable, boolean isAcceptable) {
    // Only the rows passed as draggable start drags. Whether files may be dropped on a row is set
    // separately through isAcceptable.
    if (isDraggable) {
      setDragDetectedHandlerMovableRow(tableRow);
    } else {
      tableRow.setOnDragDetected(null);
    }
    setDragOverHandlerMovableRow(tableRow, isAcceptable);
    setDragEnteredHandlerMovableRow(tableRow, isAcceptable);
    setDragExitedHandlerMovableRow(tableRow, isAcceptable);
    setDragDroppedHandlerSubEventRow(tableRow, isAcceptable);
  }

  protected void setTableRowMoveHandlersOrderPhoto(TableRow<OrderPhotoTableProperty> tableRow) {
    setDragDetectedHandlerMovableRow(tableRow);
    // Photo rows never accept files and only support reordering inside their own table.
    setDragOverHandlerMovableRow(tableRow, false);
    setDragEnteredHandlerMovableRow(tableRow, false);
    setDragExitedHandlerMovableRow(tableRow, false);
    setDragDroppedHandlerOrderTableRow(tableRow);
  }

  protected void setTableRowMoveHandlersAbsenteePhoto(
      TableRow<AbsenteePhotoTableProperty> tableRow) {
    setDragDetectedHandlerMovableRow(tableRow);
    setDragOverHandlerMovableRow(tableRow, false);
    setDragEnteredHandlerMovableRow(tableRow, false);
    setDragExitedHandlerMovableRow(tableRow, false);
    setDragDroppedHandlerAbsenteeTableRow(tableRow);
  }

  private <T> void setDragDetectedHandlerMovableRow(TableRow<T> tableRow) {
    tableRow.setOnDragDetected(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // An empty row has no item, so no drag starts from it.
        T item = tableRow.getItem();
        if (item == null) {
          event.consume();
          return;
        }
        ClipboardContent content = new ClipboardContent();
        // The item's toString is the drag key. getDraggedItemIndex later treats the first item
        // with an equal toString as the dragged one.
        content.putString(item.toString());
        Dragboard dragboard = tableRow.startDragAndDrop(TransferMode.MOVE);
        dragboard.setContent(content);
        event.consume();
      }
    });
  }

  private <T> void setDragOverHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
    tableRow.setOnDragOver(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        // Files are taken as a copy only where allowed. A string is taken as a move only if it
        // matches an item in this row's own table, so drags from another table are not accepted.
        if (dragboard.hasFiles() && isAcceptable) {
          event.acceptTransferModes(TransferMode.COPY);
        } else if (isInnerTableMove(dragboard, tableRow)) {
          event.acceptTransferModes(TransferMode.MOVE);
        }
      }
    });
  }

  private <T> void setDragEnteredHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
    tableRow.setOnDragEntered(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        // The style classes swap to mark the row: drag-select for a file target, drag-over for a
        // move target, and drag-exit on leaving.
        if (dragboard.hasFiles() && isAcceptable) {
          tableRow.getStyleClass().remove("move-row-drag-exit");
          tableRow.getStyleClass().add("move-row-drag-select");
        } else if (isInnerTableMove(dragboard, tableRow)) {
          tableRow.getStyleClass().remove("move-row-drag-exit");
          tableRow.getStyleClass().add("move-row-drag-over");
        }
      }
    });
  }

  private <T> void setDragExitedHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
    tableRow.setOnDragExited(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        if (dragboard.hasFiles() && isAcceptable) {
          tableRow.getStyleClass().remove("move-row-drag-select");
          tableRow.getStyleClass().add("move-row-drag-exit");
        } else if (isInnerTableMove(dragboard, tableRow)) {
          tableRow.getStyleClass().remove("move-row-drag-over");
          tableRow.getStyleClass().add("move-row-drag-exit");
        }
      }
    });
  }

  private void setDragDroppedHandlerSubEventRow(TableRow<SubEventTableProperty> tableRow,
      boolean isAcceptable) {
    tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        boolean isSuccess = false;
        if (dragboard.hasFiles()) {
          // ドロップ先の行を選択する
          SubEventTableProperty property = tableRow.getItem();
          // The target row is selected first, so for a drop on a sub-event row acceptFiles adds to
          // that sub-event. A middle-category row creates a new sub-event in that category; a
          // photo-type heading row matches neither branch and fails.
          tableRow.getTableView().getSelectionModel().select(property);
          if (property.isMiddleCategoryGroupingRow()) {
            isSuccess = processDroppedFiles(dragboard, property.getPhotoType(),
                property.getMiddleCategory(), true);
          } else if (property.isSubEventRow()) {
            isSuccess = processDroppedFiles(dragboard, property.getPhotoType(),
                property.getMiddleCategory(), false);
          }
        } else if (isInnerTableMove(dragboard, tableRow)) {
          // isInnerTableMove has already ensured the dragged item is in this table, so fromIndex
          // is not −1 here.
          List<SubEventTableProperty> list = tableRow.getTableView().getItems();
          int fromIndex = getDraggedItemIndex(dragboard, list);
          int toIndex = tableRow.getIndex();

          SubEventTableProperty item = list.get(fromIndex);
          PhotoType photoType = item.getSubEvent().getPhotoType();
          // The move is clamped to the rows of the dragged sub-event's photo type, after its
          // heading row and any category row directly below it. For example, with the SNAP heading
          // at 0, a category at 1 and sub-events at 2 to 4, a drop at row 7 becomes 5.
          int minIndex = subEventTableViewService.getGroupingRowIndex(photoType) + 1;
          if (list.get(minIndex).isMiddleCategoryGroupingRow()) {
            minIndex++;
          }
          int maxIndex = subEventTableViewService.getLastIndexOfPhotoType(photoType) + 1;
          // With a single photo type, grouping type 0, no clamping is applied.
          if (subEventTableViewService.getGroupingType() != 0) {
            if (toIndex < minIndex) {
              toIndex = minIndex;
            } else if (maxIndex < toIndex) {
              toIndex = maxIndex;
            }
          }

          moveSubEventList(fromIndex, toIndex);
          isSuccess = true;
        }
        event.setDropCompleted(isSuccess);
        event.consume();
      }
    });
  }

  private void setDragDroppedHandlerOrderTableRow(TableRow<OrderPhotoTableProperty> tableRow) {
    tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<OrderPhotoTableProperty> list = tableRow.getTableView().getItems();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          int toIndex = tableRow.getIndex();
          // A drop on an empty row below the data can give an index past the end, so it is clamped
          // to the list size.
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveOrderPhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });
  }

  private void setDragDroppedHandlerAbsenteeTableRow(
      TableRow<AbsenteePhotoTableProperty> tableRow) {
    tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<AbsenteePhotoTableProperty> list = tableRow.getTableView().getItems();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          int toIndex = tableRow.getIndex();
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveAbsenteePhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });
  }

  private void setDragDroppedHandlerOrderPhotoThumbnail(ThumbnailPane pane) {
    pane.setLeftOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<Node> list = orderPhotoImagePane.getChildren();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          // The left half of a thumbnail inserts before it and the right half after it. For
          // example, dragging item 0 onto the right half of item 2 gives a target of 3.
          int toIndex = list.indexOf(pane);
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveOrderPhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });

    pane.setRightOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<Node> list = orderPhotoImagePane.getChildren();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          // Dropping on the right half of the last thumbnail gives list.size(), which the check
          // below allows.
          int toIndex = list.indexOf(pane) + 1;
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveOrderPhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });
  }

  private void setDragDroppedHandlerAbsenteePhotoThumbnail(ThumbnailPane pane) {
    pane.setLeftOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<Node> list = absenteePhotoImagePane.getChildren();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          int toIndex = list.indexOf(pane);
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveAbsenteePhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });

    pane.setRightOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        List<Node> list = absenteePhotoImagePane.getChildren();
        int fromIndex = getDraggedItemIndex(dragboard, list);
        if (0 <= fromIndex) {
          int toIndex = list.indexOf(pane) + 1;
          if (list.size() < toIndex) {
            toIndex = list.size();
          }
          moveAbsenteePhotoList(fromIndex, toIndex);
          event.setDropCompleted(true);
        }
      }
    });
  }

  private void moveSubEventList(int fromIndex, int toIndex) {
    // 移動前のイベントの取得
    SubEvent subEvent = subEventTableViewService.getSubEvent(fromIndex);
    // Both categories are read before the table move changes the indexes.
    MiddleCategory fromMiddleCategory = subEventTableViewService.getMiddleCategoryOf(fromIndex);
    // The target category is the one of the row just above the insertion point.
    MiddleCategory toMiddleCategory = subEventTableViewService.getMiddleCategoryOf(toIndex - 1);
    // Subtracting the index of the target category's row plus one turns table indexes into
    // positions in that category. For example, a category row at 3 with a move from 6 to 4 gives 2
    // and 0.
    int subtraction = subEventTableViewService.getGroupingRowIndex(toMiddleCategory) + 1;

    // テーブル上の行を移動して選択
    subEventTableViewService.moveIndex(fromIndex, toIndex);
    subEventTableViewService.select(subEvent);

    // 中カテゴリ内のインデックスに変換
    fromIndex -= subtraction;
    toIndex -= subtraction;

    // Within one category, the sub-event is moved inside that category's list.
    if (fromMiddleCategory == toMiddleCategory) {
      subEvent.getMiddleCategory().moveSubEventIndex(fromIndex, toIndex);
    } else {
      // Across categories, it is taken out of the old list, inserted at toIndex in the new one,
      // and its row is refreshed.
      fromMiddleCategory.getSubEventList().remove(subEvent);
      toMiddleCategory.addSubEvent(toIndex, subEvent);
      subEventTableViewService.refresh(subEvent);
    }

  }

  /**
   * The table and the thumbnail pane are moved with the same indexes (sortOrderPhotoImagePane keeps
   * them aligned after a sort). A sort does not reorder the model list, so the dragged photo is
   * found there by identity.
   */
  private void moveOrderPhotoList(int fromIndex, int toIndex) {
    // The photo info is read before the row moves, since fromIndex refers to the position before
    // the move.
    OrderPhotoInfo photoInfo = orderPhotoTableViewService.getPhotoInfo(fromIndex);
    orderPhotoTableViewService.moveIndex(fromIndex, toIndex);
    ListUtils.moveIndex(orderPhotoImagePane.getChildren(), fromIndex, toIndex);
    // The model index is found by identity with indexOf, because a sort changes the table order
    // but not the model list.
    photoInfo.getSubEvent().moveOrderPhotoIndex(
        photoInfo.getSubEvent().getReadOnlyPhotoList().indexOf(photoInfo), toIndex);
    // Selecting the photo again keeps the selection on the moved item.
    orderPhotoTableViewService.select(photoInfo);
  }

  private void moveAbsenteePhotoList(int fromIndex, int toIndex) {
    AbsenteePhotoInfo photoInfo = absenteePhotoTableViewService.getPhotoInfo(fromIndex);
    absenteePhotoTableViewService.moveIndex(fromIndex, toIndex);
    ListUtils.moveIndex(absenteePhotoImagePane.getChildren(), fromIndex, toIndex);
    // Absentee rows are added in the photo info's list order and are never sorted, so the table
    // indexes are used for the model as well.
    photoInfo.getOrderPhotoInfo().moveAbsenteePhotoIndex(fromIndex, toIndex);
    absenteePhotoTableViewService.select(photoInfo);
  }

  private <T> boolean isInnerTableMove(Dragboard dragboard, TableRow<T> tableRow) {
    return dragboard.hasString()
        && 0 <= getDraggedItemIndex(dragboard, tableRow.getTableView().getItems());
  }

  /**
   * Returns the index of the first item whose toString equals the dragboard string, or −1 when the
   * drag carries no string or nothing matches.
   */
  private <T> int getDraggedItemIndex(Dragboard dragboard, List<T> list) {
    if (dragboard.hasString()) {
      int draggedIndex = 0;
      for (T item : list) {
        if (item.toString().equals(dragboard.getString())) {
          return draggedIndex;
        }
        draggedIndex++;
      }
    }
    return -1;
  }

  // テーブル行のデータごとのカスタマイズ
  private Callback<TableView<SubEventTableProperty>, TableRow<SubEventTableProperty>>
      getSubEventTableRowFactory() {
    return new Callback<>() {
      @Override
      public TableRow<SubEventTableProperty> call(
          TableView<SubEventTableProperty> param) {
        TableRow<SubEventTableProperty> tableRow =
            new TableRow<>() {
              // グルーピング行が選択された場合は選択を戻す
              @Override
              public void updateIndex(int i) {
                super.updateIndex(i);
                // Rows are reused across indexes. If a photo-type heading row has become selected,
                // the service's stored selection is selected again.
                if (subEventTableView.getSelectionModel().getSelectedItem() != null
                    && subEventTableView.getSelectionModel().getSelectedItem()
                    .isPhotoTypeGroupingRow()) {
                  subEventTableViewService.selectProperty(subEventTableViewService.getSelected());
                }
                // The grouping style is removed first and then added back only for a photo-type
                // heading row, because a reused row may have shown a heading before.
                getStyleClass().remove("grouping-row");
                if (0 <= getIndex() && getIndex() < param.getItems().size()
                    && param.getItems().get(getIndex()).isPhotoTypeGroupingRow()) {
                  getStyleClass().add("grouping-row");
                }
              }

              // 行の内容に応じて移動ハンドラを設定
              @Override
              protected void updateItem(SubEventTableProperty item, boolean empty) {
                super.updateItem(item, empty);
                // Empty rows get neither drag nor drop. Heading rows of either kind cannot be
                // dragged, and photo-type heading rows do not accept files.
                if (empty) {
                  setTableRowMoveHandlersSubEvent(this, false, false);
                } else {
                  setTableRowMoveHandlersSubEvent(this, !item.isGroupingRow(),
                      !item.isPhotoTypeGroupingRow());
                }
              }
            };
        return tableRow;
      }
    };
  }

  private Callback<TableView<OrderPhotoTableProperty>, TableRow<OrderPhotoTableProperty>>
      getOrderPhotoTableRowFactory() {
    return new Callback<>() {
      @Override
      public TableRow<OrderPhotoTableProperty> call(
          TableView<OrderPhotoTableProperty> param) {
        TableRow<OrderPhotoTableProperty> tableRow =
            new TableRow<>();
        setTableRowMoveHandlersOrderPhoto(tableRow);
        return tableRow;
      }
    };
  }

  private Callback<TableView<AbsenteePhotoTableProperty>, TableRow<AbsenteePhotoTableProperty>>
      getAbsenteePhotoTableRowFactory() {
    return new Callback<>() {
      @Override
      public TableRow<AbsenteePhotoTableProperty> call(
          TableView<AbsenteePhotoTableProperty> param) {
        TableRow<AbsenteePhotoTableProperty> tableRow =
            new TableRow<>();
        setTableRowMoveHandlersAbsenteePhoto(tableRow);
        return tableRow;
      }
    };
  }

  public void noticeAddOrderPhotoInfo(OrderPhotoInfo photoInfo) {
    // Goes through addOrderPhotoView, which posts its scene changes with Platform.runLater and
    // skips photos of sub-events that are not selected.
    addOrderPhotoView(photoInfo);
  }

  public void noticeCompleteAddOrderPhotoInfo() {
    // Rebuilds the photo table and the thumbnail order from the sub-event's sorted order once all
    // views have been added.
    sortOrderPhotoTable();
  }

  /* 受け入れスレッド作業用
   * 各種プロパティへの反映・当画面表示の更新(エラー・リスト表示など) */
  public void noticeAcceptValidFile(SubEvent targetSubEvent, File file) {
    // Marks the photo as accepted in the progress table and refreshes its row and thumbnail.
    progressStatusTableService.updateStatus(targetSubEvent.getOrderPhotoInfo(file), true);
    refreshOrderPhotoInfo(targetSubEvent, file);
  }

  public void noticeRejectInvalidFile(SubEvent targetSubEvent, File file, String message) {
    // The status is updated before removal, because getOrderPhotoInfo(file) needs the photo still
    // in the sub-event. The alert is deferred until acceptance ends.
    progressStatusTableService.updateStatus(targetSubEvent.getOrderPhotoInfo(file), false);
    removeOrderPhotoInfo(targetSubEvent, file);
    showAndAddAlert(message, false);
  }

  public void noticeAcceptValidFileAbsentee(OrderPhotoInfo orderPhotoInfo, File file) {
    refreshAbsenteePhotoInfo(orderPhotoInfo, file);
  }

  public void noticeRejectInvalidFileAbsentee(OrderPhotoInfo orderPhotoInfo, File file,
      String message) {
    // Removing the absentee also lowers the counters and refreshes the order row; the alert is
    // deferred like other acceptance failures.
    removeAbsenteePhotoInfo(orderPhotoInfo, file);
    showAndAddAlert(message, false);
  }

}
