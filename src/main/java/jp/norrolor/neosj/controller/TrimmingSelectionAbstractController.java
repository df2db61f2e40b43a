/*
 * Screen where the user picks which photos of the self-trimming sub-events to trim. Each such
 * sub-event becomes a group row followed by one row per photo, all kept in a full list that the
 * table shows filtered. Names of collapsed sub-events are kept in a set that hides their photo
 * rows. Ticking a group row ticks all its photos. The trim button passes the checked sub-events
 * and photos to the trimming input screen. Next counts photos with no trimming data and asks for
 * confirmation before leaving if any remain. initialize must first let the base wire the buttons,
 * then build the list, then fill the table.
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
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.PreConfirmDialog;
import jp.norrolor.neosj.controller.parts.TrimmingInputModalController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.TrimmingSelectionTableProperty;

public abstract class TrimmingSelectionAbstractController extends StepController {
    @FXML
    protected TrimmingInputModalController trimmingInputModalController;

    @FXML
    protected CheckBox allSelectCheckBox;

    @FXML
    protected TableView<TrimmingSelectionTableProperty> selectionTableView;

    @FXML
    protected TableColumn<TrimmingSelectionTableProperty, CheckBox> checkBoxTableColumn;

    @FXML
    protected TableColumn<TrimmingSelectionTableProperty, Label> nameTableColumn;

    @FXML
    protected TableColumn<TrimmingSelectionTableProperty, HBox> trimmingTextBoxTableColumn;

    @FXML
    protected TableColumn<TrimmingSelectionTableProperty, HBox> buttonsTableColumn;

    @FXML
    protected ComboBox<String> modeComboBox;

    @FXML
    protected StackPane unsetTrimmingCountBadge;

    @FXML
    protected Label unsetTrimmingCount;

    /**
     * Full ordered row list, including rows hidden by collapsing; the table's items are always a
     * filtered copy of it.
     */
    protected List<TrimmingSelectionTableProperty> selectionTablePropertyList;

    /**
     * Names of collapsed sub-events, so two sub-events with the same name collapse and expand
     * together.
     */
    protected Set<String> stashSubEventSet;

    protected BasicDefaultConfig basicConfig = BasicDefaultConfig.load();

    protected List<SubEvent> selectedSubEventList = new ArrayList<>();
    protected List<OrderPhotoInfo> selectedPhotoList = new ArrayList<>();
    /**
     * When false, rows listed in the two selection lists start checked. When true, those photo
     * rows are highlighted instead and nothing starts checked.
     */
    protected boolean isInputted = false;

    public TrimmingSelectionAbstractController(Order order) {
        super(order);
    }

    /**
     * Used when coming back to this screen with the selections made before, so they can be
     * restored or highlighted.
     */
    public TrimmingSelectionAbstractController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
        super(order);
        this.selectedSubEventList = selectedSubEventList;
        this.selectedPhotoList = selectedPhotoList;
        this.isInputted = isInputted;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Order matters: loadOrder builds the list that initDisplay puts in the table, and
        // initDisplay uses nextButton, which the base initialize has just set.
        loadOrder();
        initDisplay();
        updateUnsetCount();

        order.setNeedConfirm(true);
    }

    /**
     * 【item】＜TrimmingSelectionTableProperty＞
     */
    private void loadOrder() {
        // Example: sub-event A with photos A1 and A2 and sub-event B with photo B1 give the rows
        // A, A1, A2, B, B1. Photos follow the order of the sorted stream, and the item is looked
        // up by the order's menu type and the sub-event's item id.
        ItemInfoService itemInfoService = new ItemInfoService();
        selectionTablePropertyList = getSubEvents()
                .stream()
                .flatMap(subEvent -> {
                    Item item = itemInfoService.getServiceItemById(order.getMenuType(), subEvent.getGoodsSampleTypeSetting().getItemId(), false);

                    ArrayList<TrimmingSelectionTableProperty> list = new ArrayList<>();
                    list.add(createSubEventRowProperty(subEvent, item));
                    list.addAll(createPhotoRowProperties(subEvent));
                    return list.stream();
                })
                .collect(Collectors.toList());

        // Starts empty, so every group begins expanded.
        stashSubEventSet = new HashSet<>();
    }

    private void initDisplay() {
        checkBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("checkBox"));
        nameTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        trimmingTextBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("trimmingTextBox"));
        buttonsTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
        selectionTableView.getItems().addAll(selectionTablePropertyList);
        selectionTableView.setRowFactory(getTrimmingSelectionTableRowFactory());
        // Removing the selection model disables row selection, so the checkboxes are the only way
        // to pick rows.
        selectionTableView.setSelectionModel(null);

        nextButton.setDisable(false);

        // Deferred to a later run of the FX thread, so focus is requested after initialization has
        // finished.
        Platform.runLater(() -> allSelectCheckBox.requestFocus());
    }

    private void updateUnsetCount() {
        // Counts photo rows with no trimming detail, including rows in collapsed groups. With
        // three such photos the label reads 残り：3. This runs only at initialization, and a count of
        // zero hides the badge.
        long unsetCount = selectionTablePropertyList.stream()
                .filter(p -> !p.isSubEventRow())
                .map(p -> p.getOrderPhotoInfo())
                .filter(p -> p.getTrimmingDataDetail() == null)
                .count();

        if (unsetCount == 0) {
            unsetTrimmingCountBadge.setVisible(false);
        } else {
            unsetTrimmingCount.setText(String.format("残り：%s", unsetCount));
        }
    }

    private TrimmingSelectionTableProperty createSubEventRowProperty(SubEvent subEvent, Item item) {
        TrimmingSelectionTableProperty property = new TrimmingSelectionTableProperty(subEvent, item);

        // Group rows restore their check only on a first visit; after input they start unchecked.
        if (!isInputted && selectedSubEventList.contains(subEvent)) {
            property.getCheckBox().setSelected(true);
        }

        addSubEventToggleButtonEvent(property);
        addSubEventCheckBoxEvent(subEvent, property.getCheckBox());

        return property;
    }

    protected void addSubEventToggleButtonEvent(TrimmingSelectionTableProperty property) {
        // The toggle flips first, and a toggle that now shows "to open" means its group is
        // collapsed, so the name is stashed. Consuming the click keeps the row's click handler
        // from also flipping the group checkbox.
        property.getToggleButton().setOnMouseClicked(mouseEvent -> {
            property.getToggleButton().changeToggle();

            if (property.getToggleButton().isToOpen()) {
                stashSubEventSet.add(property.getSubEvent().getName());
            } else {
                stashSubEventSet.remove(property.getSubEvent().getName());
            }

            refreshTableView();
            mouseEvent.consume();
        });
    }

    protected void addSubEventCheckBoxEvent(SubEvent subEvent, CheckBox checkBox) {
        // Walks the full list, not the table items, so photos in collapsed groups are set too.
        // Matching is by sub-event identity, and the group row itself is included, but setting its
        // unchanged value fires nothing. Unticking a group clears every photo in it.
        checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            selectionTablePropertyList.stream()
                    .filter(p -> p.getSubEvent() == subEvent)
                    .forEach(p -> p.getCheckBox().setSelected(newValue));
        });
    }

    private List<TrimmingSelectionTableProperty> createPhotoRowProperties(SubEvent subEvent) {
        return subEvent.getSortedOrderPhotoInfoStream()
                .map(orderPhotoInfo -> {
                    TrimmingSelectionTableProperty property = new TrimmingSelectionTableProperty(subEvent, orderPhotoInfo, isGroupTrimming());

                    if (!isInputted && selectedPhotoList.contains(orderPhotoInfo)) {
                        property.getCheckBox().setSelected(true);
                    }
                    return property;
                })
                .collect(Collectors.toList());
    }

    private Callback<TableView<TrimmingSelectionTableProperty>, TableRow<TrimmingSelectionTableProperty>>
    getTrimmingSelectionTableRowFactory() {
        return new Callback<TableView<TrimmingSelectionTableProperty>, TableRow<TrimmingSelectionTableProperty>>() {
            @Override
            public TableRow<TrimmingSelectionTableProperty> call(TableView<TrimmingSelectionTableProperty> param) {
                TableRow<TrimmingSelectionTableProperty> tableRow = new TableRow<TrimmingSelectionTableProperty>() {
                    @Override
                    public void updateIndex(int index) {
                        super.updateIndex(index);
                        // Rows are reused for different items as the table scrolls or refreshes,
                        // so earlier style classes are cleared before the classes for the current
                        // index are added.
                        getStyleClass().removeAll("grouping-row", "clickable", "syasyoku-set-row");
                        // Empty filler rows have an index outside the items and get no style.
                        if (0 <= getIndex() && getIndex() < param.getItems().size()) {
                            if (param.getItems().get(getIndex()).isSubEventRow()) {
                                getStyleClass().addAll("grouping-row", "clickable");
                            } else if (isInputted && selectedPhotoList.contains(param.getItems().get(getIndex()).getOrderPhotoInfo())) {
                                getStyleClass().add("syasyoku-set-row");
                            }
                        }
                    }
                };

                tableRow.setOnMouseClicked(event -> {
                    // Clicks on empty rows are ignored.
                    if (tableRow.getItem() == null) {
                        return;
                    }

                    CheckBox checkBox = tableRow.getItem().getCheckBox();
                    // A click anywhere on the row flips its checkbox, but only when the checkbox
                    // is visible.
                    if (checkBox.isVisible()) {
                        checkBox.setSelected(!checkBox.isSelected());
                    }
                });

                return tableRow;
            }
        };
    }

    @FXML
    private void inputTrimmingButtonOnAction(ActionEvent event) {
        // Reads the full list, so checked photos in collapsed groups are included. At least one
        // photo is required; the sub-event list may be empty.
        List<OrderPhotoInfo> selectedPhotoList = getSelectedPhotoList();
        if (selectedPhotoList.isEmpty()) {
            showErrorDialog("トリミングする対象を選択してください");
            return;
        }

        List<SubEvent> selectedSubEventList = getSelectedSubEventList();
        transitionTo(new TrimmingInputController(order, selectedSubEventList, selectedPhotoList));
    }

    @Override
    protected void transitionToNext() {
        // Same count as updateUnsetCount, taken again here so that it reflects the current
        // trimming state.
        long unsetCount = selectionTablePropertyList.stream()
                .filter(p -> !p.isSubEventRow())
                .map(p -> p.getOrderPhotoInfo())
                .filter(p -> p.getTrimmingDataDetail() == null)
                .count();

        // If any photo lacks trimming data, navigation is left to the dialog.
        if (unsetCount != 0) {
            showConfirmModal();
            return;
        }

        super.transitionToNext();
    }

    protected void showConfirmModal() {
        PreConfirmDialog dialog = new PreConfirmDialog("トリミング完了の確認", "",
                "未確認のファイルがありますが、\r\nトリミングを完了してもよろしいですか"
        );
        dialog.setLayout(0, 200);
        dialog.isVisibleOverlay = false;

        if (dialog.confirm()) {
            confirmYesButtonOnClicked();
        } else {
            confirmNoButtonOnClicked();
        }
    }

    private void confirmNoButtonOnClicked() {
        // 何もしない
    }

    private void confirmYesButtonOnClicked() {
        // Calls the base method directly, so the unset check in this class's override is not
        // repeated.
        super.transitionToNext();
    }

    private List<SubEvent> getSelectedSubEventList() {
        return selectionTablePropertyList.stream()
                .filter(p -> p.isSubEventRow())
                .filter(p -> p.isChecked())
                .map(p -> p.getSubEvent())
                .collect(Collectors.toList());
    }

    private List<OrderPhotoInfo> getSelectedPhotoList() {
        return selectionTablePropertyList.stream()
                .filter(p -> !p.isSubEventRow())
                .filter(p -> p.isChecked())
                .map(p -> p.getOrderPhotoInfo())
                .collect(Collectors.toList());
    }

    @FXML
    private void allSelectCheckBoxOnAction(ActionEvent event) {
        boolean isSelected = ((CheckBox) event.getSource()).isSelected();
        // Group rows are never filtered out of the table, so this reaches every group, and their
        // listeners then set the photos, including hidden ones.
        selectionTableView.getItems().forEach(property -> {
            if (property.isSubEventRow()) {
                property.getCheckBox().setSelected(isSelected);
            }
        });
    }

    @FXML
    private void allExpandButtonOnAction(ActionEvent event) {
        // An empty set shows all photo rows, and false sets each toggle to the state used for an
        // expanded group.
        stashSubEventSet.clear();
        setToggleButtonIcon(false);
        refreshTableView();
    }

    @FXML
    private void allCollapseButtonOnAction(ActionEvent event) {
        // Every self-trimming sub-event name is stashed, matching the "to open" state that toggles
        // get from setToggleButtonIcon(true).
        stashSubEventSet.addAll(getSubEvents().stream()
                .map(SubEvent::getName)
                .collect(Collectors.toList()));
        setToggleButtonIcon(true);
        refreshTableView();
    }

    protected abstract PhotoType getPhotoType();

    protected abstract boolean isGroupTrimming();

    protected abstract boolean isSelfTrimming();

    private List<SubEvent> getSubEvents() {
        // Built again on each call from the order's sub-events of this screen's photo type,
        // keeping only those whose setting is self-trimming.
        return order.getSubEventList(getPhotoType())
                .stream()
                .filter(s -> s.getGoodsSampleTypeSetting().isSelfTrimming())
                .collect(Collectors.toList());
    }

    private void setToggleButtonIcon(boolean isToOpen) {
        selectionTableView.getItems().forEach(property -> {
            if (property.isSubEventRow()) {
                property.getToggleButton().changeToggle(isToOpen);
            }
        });
    }

    private void refreshTableView() {
        // Group rows are always kept. Photo rows are dropped when their sub-event's name is
        // stashed, and the original order is kept, so a photo row always sits under its own group
        // row.
        List<TrimmingSelectionTableProperty> itemList = selectionTablePropertyList.stream()
                .filter(property -> {
                    if (property.isSubEventRow()) {
                        return true;
                    }
                    return !stashSubEventSet.contains(property.getSubEvent().getName());
                })
                .collect(Collectors.toList());
        ObservableList<TrimmingSelectionTableProperty> items = selectionTableView.getItems();
        items.clear();
        items.addAll(itemList);
    }
}
