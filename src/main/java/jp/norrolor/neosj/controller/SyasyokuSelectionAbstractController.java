/*
 * Builds a check-box table for choosing which photos get syasyoku text. Each sub event whose goods
 * setting asks for syasyoku becomes a grouping row, followed by one row per photo; subclasses pick
 * the photo type and whether photos can be ticked one by one. Ticks flow down from sub event rows
 * to their photos through listeners. The expand and collapse buttons rebuild the visible rows from
 * tablePropertyList, using stashSubEventSet. The input button passes the ticked photos and sub
 * events to SyasyokuTextInputController, and the values carried back into the constructor decide
 * at initialize whether rows are re-ticked or coloured as already entered.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.PreConfirmDialog;
import jp.norrolor.neosj.controller.parts.SyasyokuInputModalController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.SyasyokuSelectionTableProperty;

/**
 * 写植を求めるサブイベントを行にし、その写真の行を続けて並べ、写植を入力する写真を選ぶ画面
 */
public abstract class SyasyokuSelectionAbstractController extends StepController {

    @FXML
    protected SyasyokuInputModalController syasyokuInputModalController;

    @FXML
    protected CheckBox allSelectCheckBox;

    @FXML
    protected TableView<SyasyokuSelectionTableProperty> selectionTableView;

    @FXML
    protected TableColumn<SyasyokuSelectionTableProperty, CheckBox> checkBoxTableColumn;

    @FXML
    protected TableColumn<SyasyokuSelectionTableProperty, Label> nameTableColumn;

    @FXML
    protected TableColumn<SyasyokuSelectionTableProperty, HBox> syasyokuTextBoxTableColumn;

    @FXML
    protected TableColumn<SyasyokuSelectionTableProperty, HBox> buttonsTableColumn;

    @FXML
    protected StackPane unsetSyasyokuCountBadge;

    @FXML
    protected Label unsetSyasyokuCount;

    /**
     * Every row in build order, including photo rows of collapsed sub events; the table shows a
     * filtered copy, so ticks on hidden rows are kept and still count when input starts.
     */
    protected List<SyasyokuSelectionTableProperty> tablePropertyList;

    /** 閉じているサブイベント */
    protected Set<SubEvent> stashSubEventSet = new HashSet<>();

    /**
     * Sub events and photos chosen before going to the input screen; read only while building rows
     * in initialize and while styling rows.
     */
    protected List<SubEvent> selectedSubEventList = new ArrayList<>();
    protected List<OrderPhotoInfo> selectedPhotoList = new ArrayList<>();
    /**
     * True when returning after input was done: then no row is re-ticked, and the chosen photos
     * get the syasyoku-set-row style instead.
     */
    protected boolean isInputted = false;

    public SyasyokuSelectionAbstractController(Order order) {
        super(order);
    }

    /**
     * 写植入力画面から戻るときに、選んでいた画像と入力済みかを受け取る。入力済みなら選んでいた写真の行に色を付ける。
     */
    public SyasyokuSelectionAbstractController(Order order, List<SubEvent> selectedSubEventList,
            List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
        super(order);
        this.selectedSubEventList = selectedSubEventList;
        this.selectedPhotoList = selectedPhotoList;
        this.isInputted = isInputted;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        ItemInfoService itemInfoService = new ItemInfoService();
        tablePropertyList = new ArrayList<>();
        for (SubEvent subEvent : getSubEvents()) {
            // getSubEvents has already dropped sub events with no goods setting, so this chained
            // call never meets a null setting.
            Item item = itemInfoService.getServiceItemById(order.getMenuType(), subEvent.getGoodsSampleTypeSetting().getItemId(), false);
            SyasyokuSelectionTableProperty subEventProperty = new SyasyokuSelectionTableProperty(subEvent, item);
            // 入力前に戻ったときは選んでいたものにチェックを付け直す
            subEventProperty.getCheckBox().setSelected(!isInputted && selectedSubEventList.contains(subEvent));
            // The tick above is set before this listener is attached, so restoring a sub event
            // tick does not re-tick all its photos; each photo row restores its own state from
            // selectedPhotoList below.
            addSubEventRowEvents(subEventProperty);
            tablePropertyList.add(subEventProperty);

            subEvent.getSortedOrderPhotoInfoStream().forEach(photoInfo -> {
                SyasyokuSelectionTableProperty property = new SyasyokuSelectionTableProperty(subEvent, photoInfo, isPhotoSelectable());
                property.getCheckBox().setSelected(!isInputted && selectedPhotoList.contains(photoInfo));
                // Only some photo rows have a preview button; it shows that photo's syasyoku image
                // in the modal.
                if (property.getPreviewButton() != null) {
                    property.getPreviewButton().setOnAction(event -> syasyokuInputModalController.showPreviewModalPane(photoInfo.getSyasyokuImage()));
                }
                tablePropertyList.add(property);
            });
        }

        // The strings name the properties that PropertyValueFactory looks up by reflection on
        // SyasyokuSelectionTableProperty, so renaming those getters leaves these cells empty
        // instead of failing to compile.
        checkBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("checkBox"));
        nameTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        syasyokuTextBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("syasyokuTextBox"));
        buttonsTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
        selectionTableView.getItems().addAll(tablePropertyList);
        selectionTableView.setRowFactory(param -> createTableRow());
        // 行の選択は使わず、行のクリックでチェックボックスを切り替える
        selectionTableView.setSelectionModel(null);
        // Next stays enabled whatever is ticked; transitionToNext asks for confirmation when
        // photos still lack syasyoku.
        nextButton.setDisable(false);
        // Deferred so the focus request runs after the scene is shown; during initialize the check
        // box is not yet in a showing window.
        Platform.runLater(() -> allSelectCheckBox.requestFocus());

        // Counted once here over every listed photo, hidden or not, whose syasyoku data is null:
        // with 5 photos of which 2 have data the badge reads 残り：3, and when none is missing the
        // badge is hidden.
        long unsetCount = getUnsetCount();
        unsetSyasyokuCountBadge.setVisible(unsetCount != 0);
        unsetSyasyokuCount.setText(String.format("残り：%s", unsetCount));

        order.setNeedConfirm(true);
    }

    /**
     * The check box listener matches sub events by identity and also hits the sub event row
     * itself; setting a check box to the value it already has fires no change, so this does not
     * loop.
     */
    private void addSubEventRowEvents(SyasyokuSelectionTableProperty property) {
        // The click swaps the icon first, then records the sub event as collapsed when the icon
        // now offers opening, or removes it otherwise, and rebuilds the rows; consuming the event
        // keeps the row's own click handler from also flipping the check box.
        property.getToggleButton().setOnMouseClicked(mouseEvent -> {
            property.getToggleButton().changeToggle();
            if (property.getToggleButton().isToOpen()) {
                stashSubEventSet.add(property.getSubEvent());
            } else {
                stashSubEventSet.remove(property.getSubEvent());
            }
            refreshTableView();
            mouseEvent.consume();
        });
        // サブイベントのチェックはその写真すべてに付け外しする
        property.getCheckBox().selectedProperty().addListener((observable, oldValue, newValue) -> tablePropertyList.stream()
                .filter(p -> p.getSubEvent() == property.getSubEvent())
                .forEach(p -> p.getCheckBox().setSelected(newValue)));
    }

    /**
     * Table rows are reused for different items, so updateIndex strips all three style classes
     * before adding the ones for the current index; without that a recycled row keeps a stale
     * colour, and empty rows past the end get no style.
     */
    private TableRow<SyasyokuSelectionTableProperty> createTableRow() {
        TableRow<SyasyokuSelectionTableProperty> tableRow = new TableRow<>() {
            @Override
            public void updateIndex(int index) {
                super.updateIndex(index);
                getStyleClass().removeAll("grouping-row", "clickable", "syasyoku-set-row");
                if (0 <= index && index < getTableView().getItems().size()) {
                    SyasyokuSelectionTableProperty property = getTableView().getItems().get(index);
                    if (property.isSubEventRow()) {
                        getStyleClass().addAll("grouping-row", "clickable");
                    } else if (isInputted && selectedPhotoList.contains(property.getOrderPhotoInfo())) {
                        getStyleClass().add("syasyoku-set-row");
                    }
                }
            }
        };
        // Clicking anywhere on a row flips its check box, standing in for the removed selection
        // model; empty rows and rows whose check box is hidden ignore the click.
        tableRow.setOnMouseClicked(event -> {
            if (tableRow.getItem() != null && tableRow.getItem().getCheckBox().isVisible()) {
                CheckBox checkBox = tableRow.getItem().getCheckBox();
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        return tableRow;
    }

    private long getUnsetCount() {
        return tablePropertyList.stream()
                .filter(p -> !p.isSubEventRow())
                .filter(p -> p.getOrderPhotoInfo().getSyasyokuData() == null)
                .count();
    }

    @FXML
    private void inputSyasyokuButtonOnAction(ActionEvent event) {
        // Ticked photo rows are taken from the full list, so photos under collapsed sub events are
        // included; with none ticked an error is shown and the screen stays.
        List<OrderPhotoInfo> photoList = tablePropertyList.stream()
                .filter(p -> !p.isSubEventRow() && p.isChecked())
                .map(SyasyokuSelectionTableProperty::getOrderPhotoInfo)
                .collect(Collectors.toList());
        if (photoList.isEmpty()) {
            showErrorDialog("写植する対象を選択してください");
            return;
        }
        // Ticked sub event rows are collected separately and handed to the input screen along with
        // the photos.
        List<SubEvent> subEventList = tablePropertyList.stream()
                .filter(p -> p.isSubEventRow() && p.isChecked())
                .map(SyasyokuSelectionTableProperty::getSubEvent)
                .collect(Collectors.toList());
        transitionTo(new SyasyokuTextInputController(order, subEventList, photoList));
    }

    /**
     * 写植のない写真があれば、確認してから次に進む
     */
    @Override
    protected void transitionToNext() {
        // Uses the count of photos lacking syasyoku at this moment; refusing in the dialog leaves
        // the user on this screen.
        if (getUnsetCount() != 0) {
            PreConfirmDialog dialog = new PreConfirmDialog("写植完了の確認", "",
                    "未入力のファイルがありますが、\r\n写植を完了してもよろしいですか");
            dialog.setLayout(0, 200);
            dialog.isVisibleOverlay = false;
            if (!dialog.confirm()) {
                return;
            }
        }
        super.transitionToNext();
    }

    @FXML
    private void allSelectCheckBoxOnAction(ActionEvent event) {
        // Only sub event rows are set; their listeners then tick or clear every photo row of each
        // sub event.
        boolean isSelected = allSelectCheckBox.isSelected();
        tablePropertyList.stream().filter(SyasyokuSelectionTableProperty::isSubEventRow)
                .forEach(p -> p.getCheckBox().setSelected(isSelected));
    }

    @FXML
    private void allExpandButtonOnAction(ActionEvent event) {
        // Emptying the stash shows every photo row, and every icon is switched to the close state
        // to match.
        stashSubEventSet.clear();
        setToggleButtonIcon(false);
        refreshTableView();
    }

    @FXML
    private void allCollapseButtonOnAction(ActionEvent event) {
        // Stashes every listed sub event and switches their icons to offer opening, leaving only
        // grouping rows visible.
        stashSubEventSet.addAll(getSubEvents());
        setToggleButtonIcon(true);
        refreshTableView();
    }

    private void setToggleButtonIcon(boolean isToOpen) {
        tablePropertyList.stream().filter(SyasyokuSelectionTableProperty::isSubEventRow)
                .forEach(p -> p.getToggleButton().changeToggle(isToOpen));
    }

    private void refreshTableView() {
        // Sub event rows always stay; a photo row is shown only while its sub event is not in the
        // stash, keeping the order of tablePropertyList.
        selectionTableView.getItems().setAll(tablePropertyList.stream()
                .filter(p -> p.isSubEventRow() || !stashSubEventSet.contains(p.getSubEvent()))
                .collect(Collectors.toList()));
    }

    /**
     * @return 写植を求めるサブイベント
     */
    private List<SubEvent> getSubEvents() {
        // Keeps only sub events of the subclass's photo type whose goods setting exists and asks
        // for syasyoku; collapse-all calls this again, so it must yield the same sub events as the
        // table rows.
        return order.getSubEventList(getPhotoType()).stream()
                .filter(s -> s.getGoodsSampleTypeSetting() != null && s.getGoodsSampleTypeSetting().isAssembleSyasyoku())
                .collect(Collectors.toList());
    }

    @Override
    public String getFxml() {
        return "SyasyokuSelection.fxml";
    }

    protected abstract PhotoType getPhotoType();

    /**
     * @return 写真を1枚ずつ選べるか（選べなければサブイベントごとに選ぶ）
     */
    protected abstract boolean isPhotoSelectable();
}
