/*
 * Edits the goods sample type setting of each sub event in the order through a table with one row
 * per sub event. Selecting a row loads its setting into the syasyoku, trimming and monitor judge
 * toggles and into an item combo box, whose choices the service filters by those three toggles.
 * Edits go back into the selected row's setting when the item selection changes or another row is
 * picked, and isIgnoreSave blocks these saves while a setting is being loaded. OK writes every
 * row's setting into the order's type setting list and points each sub event at it. It then asks
 * before keeping changes that would drop photo syasyoku or trimming data, and rolls them back if
 * that is declined.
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
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.tableView.GoodsSampleSubEventTableProperty;

public class GroupPhotoGoodsSubEventSettingController extends StepController {
    @FXML
    private TableView<GoodsSampleSubEventTableProperty> subEventTable;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> nameCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleNoCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleMonitorJudgeCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleTrimmingCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleSyasyokuCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> itemTypeCol;
    @FXML
    private AnchorPane settingAreaPane;
    @FXML
    private VBox settingBox;
    @FXML
    private AnchorPane monitorJudgePane;
    @FXML
    private AnchorPane syasyokuPane;
    @FXML
    private AnchorPane trimmingPane;
    @FXML
    private ToggleGroup syasyokuToggleGroup;
    @FXML
    private ToggleButton syasyokuYesToggle;
    @FXML
    private ToggleButton syasyokuNoToggle;
    @FXML
    private ToggleGroup trimmingToggleGroup;
    @FXML
    private ToggleButton trimmingYesToggle;
    @FXML
    private ToggleButton trimmingNoToggle;
    @FXML
    private ToggleButton trimmingSelfToggle;
    @FXML
    private ToggleGroup monitorJudgeToggleGroup;
    @FXML
    private ToggleButton monitorJudgeYesToggle;
    @FXML
    private ToggleButton monitorJudgeNoToggle;
    @FXML
    private ComboBox<Item> itemComboBox;
    @FXML
    private Button cancelButton;
    @FXML
    private Button okButton;

    /**
     * Built from the same order in the constructor; supplies the item converter, filtered item
     * lists and lookups of items, sample items and templates by id.
     */
    private GoodsSampleSettingService service;

    /**
     * Setting of the row shown in the edit area, or null when no row is selected; saves write into
     * this object directly.
     */
    private GoodsSampleTypeSetting selectedSetting;
    /**
     * True only inside loadSubEventSetting, where each toggle change clears the item selection and
     * would otherwise save half-loaded control values into the same setting.
     */
    private boolean isIgnoreSave;
    private GoodsSampleSetting setting;

    public GroupPhotoGoodsSubEventSettingController(Order order) {
        super(order);
        service = new GoodsSampleSettingService(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // initComboBoxes builds the item list from the toggles' current selection, so each toggle
        // group must already hold a selected toggle at this point, or the getters throw.
        super.initialize(location, resources);
        initToggleButtons();
        initComboBoxes();
        initSubEventTable();
        initDisplay();
    }

    private void initToggleButtons() {
        ToggleUtils.addListenerRejectNonSelected(syasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(trimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(monitorJudgeToggleGroup);

        // Every toggle change refilters the items and clears the chosen one. When an item was
        // chosen, that clearing fires the combo box listener and saves the setting with no item.
        // When none was chosen, nothing fires, so the toggle edit reaches the setting only at the
        // next row change or OK.
        syasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        trimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        monitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());

        // All seven buttons share one pressed handler, which asks before a change would reset an
        // already chosen item.
        syasyokuYesToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        syasyokuNoToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        trimmingYesToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        trimmingNoToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        trimmingSelfToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        monitorJudgeYesToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
        monitorJudgeNoToggle.setOnMousePressed(event -> toggleButtonOnPressed(event));
    }

    private void initComboBoxes() {
        itemComboBox.setConverter(service.getItemConverter());
        resetItemList();
        // The listener is attached after the first fill, so filling the list at startup triggers
        // no save.
        itemComboBox.getSelectionModel().selectedItemProperty().addListener((selected, oldItem, newItem) -> itemComboBoxOnChange());
        itemComboBox.setOnMouseClicked(event -> itemComboBoxOnClicked(event));
    }

    private void initSubEventTable() {
        // PropertyValueFactory finds each property on GoodsSampleSubEventTableProperty by this
        // name through reflection, so the strings must match its property names.
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        sampleNoCol.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
        isAssembleMonitorJudgeCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleMonitorJudge"));
        isAssembleTrimmingCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleTrimming"));
        isAssembleSyasyokuCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleSyasyoku"));
        itemTypeCol.setCellValueFactory(new PropertyValueFactory<>("itemType"));

        // Saving runs before selectedSetting is replaced, so edits made in the edit area land in
        // the previously selected row's setting rather than the new one.
        subEventTable.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            // 選択項目の変更
            saveToSubEventSetting();

            if (newSelection == null) {
                selectedSetting = null;
                settingAreaPane.setVisible(false);
            } else {
                selectedSetting = newSelection.getSubEventSetting();
                settingAreaPane.setVisible(true);
            }

            // With a null selection this returns at once, and the hidden area keeps the last row's
            // control states.
            loadSubEventSetting();
        });
    }

    private void initDisplay() {
        // Stays hidden until a row is selected, which also makes OK skip its missing-item check.
        settingAreaPane.setVisible(false);
        initCategorySetting();

        // テーブルデータを作成
        order.getAllSubEvent().forEach(subEvent -> {
            // Each sub event in the order's stream becomes one row, in stream order.
            subEventTable.getItems().add(new GoodsSampleSubEventTableProperty(subEvent, service.getItemInfoService()));
        });
    }

    private void initCategorySetting() {
        if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
            // 完データの時はモニター判定・トリミング・写植の設定欄を除く
            settingBox.getChildren().remove(monitorJudgePane);
            settingBox.getChildren().remove(trimmingPane);
            settingBox.getChildren().remove(syasyokuPane);
        }
    }

    private void itemComboBoxOnChange() {
        saveToSubEventSetting();
        // Runs after the save, so the selected row is refreshed from the updated setting; this
        // relies on a row being selected whenever the item selection changes.
        subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    @FXML
    private void itemComboBoxOnClicked(MouseEvent event) {
        if (itemComboBox.getValue() != null) {
            SubEvent subEvent = subEventTable.getSelectionModel().getSelectedItem().getSubEvent();
            int inputPhotoCount = subEvent.getTrimming().size() + subEvent.getSyasyoku().size();
            // For example, 2 trimming entries and 0 syasyoku entries give 2, so the dialog
            // appears; with a count of 0 or no chosen item, the click does nothing here.
            if (inputPhotoCount > 0) {
                ConfirmDialog dialog = new ConfirmDialog("確認", "商品種を変更すると設定されていた写植／トリミングの情報が​\r\n"
                        + "破棄されますがよろしいですか？​\r\n" + "\r\n" + "※同サイズの商品種の場合は破棄されません");
                if (dialog.confirm()) {
                    itemComboBox.show();
                }
            }
        }
    }

    @FXML
    private void toggleButtonOnPressed(MouseEvent event) {
        // pressed表現を強制的に解除
        ((ToggleButton) event.getSource()).pseudoClassStateChanged(PseudoClass.getPseudoClass("pressed"), false);

        // 商品種が選択されている場合、変更を確認する
        if (itemComboBox.getValue() != null) {
            // Confirming selects the pressed button, which fires its group's listener and so
            // refilters the items and clears the chosen one.
            ConfirmDialog dialog = new ConfirmDialog("確認", "この項目を変更する場合\r\n" + "選択済みの商品種がリセットされますが​よろしいですか？​\r\n" + "\r\n"
                    + "​​※同サイズの商品種を再選択すると\r\n" + "​​写植／トリミングの情報は維持されます");
            if (dialog.confirm()) {
                ((ToggleButton) event.getSource()).setSelected(true);
            }
        }
    }

    /**
     * Clearing the selection after the refill means each call drops the chosen item;
     * loadSubEventSetting picks it again by id afterwards.
     */
    private void resetItemList() {
        itemComboBox.getItems().clear();
        itemComboBox.getItems().addAll(getItemList());
        itemComboBox.getSelectionModel().clearSelection();
    }

    private List<Item> getItemList() {
        return service.getGroupPhotoItemList(getAssembleSyasyoku(), getAssembleTrimming(), getAssembleMonitorJudge());
    }

    private void loadSubEventSetting() {
        if (selectedSetting == null) {
            return;
        }

        // From here until the flag is reset, toggle and item changes only update the controls and
        // do not save.
        isIgnoreSave = true;

        setAssembleSyasyoku(selectedSetting.isAssembleSyasyoku());
        setAssembleTrimming(selectedSetting.isAssembleTrimming(), selectedSetting.isSelfTrimming());
        setAssembleMonitorJudge(selectedSetting.isAssembleMonitorJudge());
        // Stored values are applied first, then overridden, so in the complete-data category the
        // item list is always filtered with all three options off.
        if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
            // 完データの時は全部「なし」を選択
            setAssembleSyasyoku(false);
            setAssembleTrimming(false, false);
            setAssembleMonitorJudge(false);
        }

        // The list is rebuilt for the loaded toggles, so a stored item id that is not in this
        // filtered list leaves no item selected.
        resetItemList();
        setItem(selectedSetting.getItemId());

        isIgnoreSave = false;
    }

    private void saveToSubEventSetting() {
        if (selectedSetting == null || isIgnoreSave) {
            return;
        }

        // Each value is read from the controls, so with no chosen item the item id becomes null.
        selectedSetting.setAssembleSyasyoku(getAssembleSyasyoku());
        selectedSetting.setAssembleTrimming(getAssembleTrimming());
        selectedSetting.setSelfTrimming(getSelfTrimming());
        selectedSetting.setAssembleMonitorJudge(getAssembleMonitorJudge());
        selectedSetting.setItemId(getItemId());

        if (getItem() != null) {
            // Item type 424 always gets enhancement disallowed, and every other type follows the
            // monitor judge choice; with no item, the previous flag is kept.
            if (getItem().getItemType().equals(424)) {
                selectedSetting.setEnhanceAllowed(false);
            } else {
                selectedSetting.setEnhanceAllowed(getAssembleMonitorJudge());
            }
        }

        // The sample item follows from the service item id and the template from the sample item
        // id; whichever is not found is stored as null.
        Item sampleItem = service.getGroupPhotoSampleItemByServiceItemId(getItemId());
        String sampleItemId = sampleItem == null ? null : sampleItem.getId();
        selectedSetting.setSampleItemId(sampleItemId);
        Template template = service.getItemTemplateById(sampleItemId);
        selectedSetting.setSampleItemTemplateId(template == null ? null : template.getId());
    }

    @FXML
    public void cancelButtonOnClick(MouseEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "設定した内容を破棄して元のページに戻りますか？");
        if (dialog.confirm()) {
            transitionToNowStepMain();
        }
    }

    @FXML
    public void okButtonOnClick(MouseEvent event) {
        // The edit area is visible only while a row is selected, so this check applies only to the
        // shown row.
        if (settingAreaPane.isVisible() && getItem() == null) {
            showErrorDialog("集合商品種情報がありません");
            return;
        }

        // Writes the shown row's edits before the settings are collected.
        saveToSubEventSetting();

        // This is the order's own list, changed in place.
        List<GoodsSampleTypeSetting> typeSettingList = order.getGoodsSampleSetting().getTypeSettingList();
        // Kept so that declining the size confirmation below puts the order back as it was.
        List<GoodsSampleTypeSetting> oldTypeSettingList = new ArrayList<>(typeSettingList);
        // Keyed by object identity, so each sub event's old id is kept separately even when sub
        // events compare equal.
        Map<SubEvent, UUID> oldSettingIds = new IdentityHashMap<>();
        for (GoodsSampleSubEventTableProperty property : subEventTable.getItems()) {
            SubEvent subEvent = property.getSubEvent();
            GoodsSampleTypeSetting subEventSetting = property.getSubEventSetting();
            GoodsSampleTypeSetting nowSubEventSetting = subEvent.getGoodsSampleTypeSetting();

            // A sub event's own setting is replaced, but a common setting stays in the list
            // because other sub events may still point at it.
            if (!nowSubEventSetting.isCommonSetting()) {
                typeSettingList.remove(nowSubEventSetting);
            }

            // The row's setting is added and its id given to the sub event, so
            // noticeDifferentSize, which reads each sub event's setting, checks the new one.
            typeSettingList.add(subEventSetting);
            oldSettingIds.put(subEvent, subEvent.getGoodsSampleTypeSettingId());
            subEvent.setGoodsSampleTypeSettingId(subEventSetting.getId());
        }

        if (noticeDifferentSize()) {
            ConfirmDialog dialog = new ConfirmDialog("確認", "商品サイズが別のものに変更されたので​\r\n"
                    + "設定されていた写植／トリミングの情報が破棄されます\r\n​\r\n" + "次に進めてよろしいですか？");
            if (!dialog.confirm()) {
                // Declining restores the list's members and every sub event's id. The row settings
                // keep their edited fields, and the screen stays open.
                typeSettingList.clear();
                typeSettingList.addAll(oldTypeSettingList);
                oldSettingIds.forEach(SubEvent::setGoodsSampleTypeSettingId);
                return;
            }
        }

        transitionToNowStepMain();
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }


    /**
     * Returns true if any photo carries typesetting or trimming data that would be discarded. That
     * happens when its sub event no longer uses that kind of setting, when its setting has no known
     * item, or when the item's size name differs from the one the data was made for. For example,
     * trimming data made for one size with a setting whose item has another size name gives true.
     */
    private boolean noticeDifferentSize() {
        // Returns at the first photo whose data would be discarded; sub events without such photos
        // never decide the result.
        for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();

            Item item = service.getItemById(subEventSetting.getItemId());

            for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
                SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
                TrimmingData trimmingData = photoInfo.getTrimmingData();

                if (syasyokuData != null) {
                    // Syasyoku data is kept only when the setting assembles syasyoku, the item is
                    // found and the size names match.
                    if (!subEventSetting.isAssembleSyasyoku() || item == null || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {
                        return true;
                    }
                }

                if (trimmingData != null) {
                    // Trimming data is kept only with self trimming. For example, a setting with
                    // trimming yes, that is assembled, and any trimming data gives true, because
                    // isSelfTrimming is false.
                    if (!subEventSetting.isSelfTrimming() || item == null || !trimmingData.getItemSizeName().equals(item.getItemSizeName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void setItem(String id) {
        // The first item whose id matches is selected; if there is none or the id is null,
        // select(null) leaves no item chosen.
        itemComboBox.getSelectionModel().select(
                itemComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null));
    }

    private void setAssembleSyasyoku(boolean isAssembleSyasyoku) {
        if (isAssembleSyasyoku) {
            syasyokuYesToggle.setSelected(true);
        } else {
            syasyokuNoToggle.setSelected(true);
        }
    }

    private void setAssembleTrimming(boolean isAssembleTrimming, boolean isSelfTrimming) {
        // If both flags are set, assembled trimming wins over self trimming.
        if (isAssembleTrimming) {
            trimmingYesToggle.setSelected(true);
        } else if (isSelfTrimming) {
            trimmingSelfToggle.setSelected(true);
        } else {
            trimmingNoToggle.setSelected(true);
        }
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

    private boolean getAssembleSyasyoku() {
        // Relies on the group having a selected toggle, since a null selection throws here; the
        // same holds for the three getters below.
        return syasyokuToggleGroup.getSelectedToggle().equals(syasyokuYesToggle);
    }

    private boolean getAssembleTrimming() {
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingYesToggle);
    }

    private boolean getSelfTrimming() {
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingSelfToggle);
    }

    private boolean getAssembleMonitorJudge() {
        return monitorJudgeToggleGroup.getSelectedToggle().equals(monitorJudgeYesToggle);
    }

    private String getItemObjectId(Item item) {
        if (item == null) {
            return null;
        } else {
            return item.getId();
        }
    }
}
