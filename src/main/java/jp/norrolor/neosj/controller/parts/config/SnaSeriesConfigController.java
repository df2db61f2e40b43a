/*
 * Edits the goods and sample defaults held for one menu in a single pane, one photo type at a
 * time. setConfig picks the holder. loadConfig copies the settings of the current photo type into
 * the toggles, item check boxes and item combo box, and updateConfig copies them back.
 * setPhotoType saves the shown type before loading the new one. groupOnlyBox is shown only for
 * group photo types, and the syasyoku, trimming and absentee values are saved only for them.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfigHolder;
import jp.norrolor.neosj.common.entity.config.PrintTypeSelection;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * スナップスナップ・スナップパークの商品・見本の既定値の欄
 * <p>SNAPとGROUPの二つの既定値を一つの欄で切り替えて編集する。集合だけの項目はSNAPでは隠す。</p>
 */
public class SnaSeriesConfigController extends ConfigController {

    @FXML
    private ToggleGroup isAssembleMonitorJudgeToggleGroup;
    @FXML
    private ToggleButton isAssembleMonitorJudgeToggleTrue;
    @FXML
    private ToggleButton isAssembleMonitorJudgeToggleFalse;
    @FXML
    private ToggleGroup printTypeSelectionToggleGroup;
    @FXML
    private ToggleButton printTypeSelectableToggle;
    @FXML
    private ToggleButton printTypeOnlyPrinterToggle;
    @FXML
    private ToggleButton printTypeOnlySilverHalideToggle;
    @FXML
    private ToggleGroup displaySampleTypeToggleGroup;
    @FXML
    private ToggleButton displaySampleTypeNoneToggle;
    @FXML
    private ToggleButton displaySampleTypeImpositionToggle;
    @FXML
    private ToggleButton displaySampleTypeProductToggle;
    @FXML
    private ToggleGroup isPagingBySubEventToggleGroup;
    @FXML
    private ToggleButton isPagingBySubEventToggleTrue;
    @FXML
    private ToggleButton isPagingBySubEventToggleFalse;
    /** 集合だけの項目 */
    @FXML
    private VBox groupOnlyBox;
    @FXML
    private ToggleGroup isAssembleSyasyokuToggleGroup;
    @FXML
    private ToggleButton isAssembleSyasyokuToggleTrue;
    @FXML
    private ToggleButton isAssembleSyasyokuToggleFalse;
    @FXML
    private ToggleGroup isAssembleTrimmingToggleGroup;
    @FXML
    private ToggleButton isAssembleTrimmingToggleTrue;
    @FXML
    private ToggleButton isAssembleTrimmingToggleFalse;
    @FXML
    private ToggleButton isAssembleTrimmingToggleSelf;
    @FXML
    private ToggleGroup absenteeFrameToggleGroup;
    @FXML
    private ToggleButton absenteeFrameEllipseToggle;
    @FXML
    private ToggleButton absenteeFrameSquareToggle;
    @FXML
    private ToggleButton absenteeFrameRoundCornerToggle;
    @FXML
    private ToggleGroup absenteePositionToggleGroup;
    @FXML
    private ToggleButton absenteePositionRightToLeftToggle;
    @FXML
    private ToggleButton absenteePositionLeftToRightToggle;
    /**
     * Holds one check box per item of the current menu and photo type. It is rebuilt on every
     * loadConfig, and each check box's ID is the item ID.
     */
    @FXML
    private VBox itemBox;
    /**
     * Its choices are the same item list as the check boxes, and the selection is stored as an
     * item ID.
     */
    @FXML
    private ComboBox<Item> itemIdComboBox;

    /** 編集する設定（スナップスナップ・スナップパーク、またはおまかせ） */
    protected GoodsSampleConfigHolder config;
    /** 商品一覧を引くメニュー */
    protected MenuType menuType = MenuType.SNAPSNAP;

    /** 画面に出している写真区分（未表示ならnull） */
    private PhotoType photoType;
    /**
     * Created in initialize, then used by loadConfig to list items and by the combo box to render
     * them.
     */
    private ItemInfoService itemInfoService;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        // Subclasses replace this method to edit another holder and, together with menuType,
        // another item list.
        config = basicDefaultConfig.getSnaSeriesConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The converter turns Item values into the combo box's text through the service.
        itemInfoService = new ItemInfoService();
        itemIdComboBox.setConverter(itemInfoService.getItemConverter());

        // The same ToggleUtils listener is registered on all eight toggle groups, so they behave
        // alike.
        ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(printTypeSelectionToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(displaySampleTypeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isPagingBySubEventToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleSyasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteeFrameToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteePositionToggleGroup);
    }

    /**
     * 編集する写真区分（SNAPかGROUP）を切り替える。前の区分の入力は設定に書き込んでから切り替える。
     */
    public void setPhotoType(PhotoType photoType) {
        // The first call has nothing shown yet, so it skips the update.
        if (this.photoType != null) {
            // Runs before photoType is reassigned, because updateConfig writes into the settings
            // of this.photoType; in the other order the old screen would be saved into the new
            // type. Example: with SNAP shown, setPhotoType(GROUP) saves the screen into SNAP and
            // then loads GROUP.
            updateConfig();
        }
        this.photoType = photoType;
        loadConfig();
    }

    /**
     * 画面の写真区分の設定を表示する（区分が未定ならSNAP）
     */
    @Override
    public void loadConfig() {
        // Defaulting to SNAP lets loadConfig be called before setPhotoType.
        if (photoType == null) {
            photoType = PhotoType.SNAP;
        }
        GoodsSampleConfig goodsConfig = config.getGoodsSampleConfig(photoType);

        // Setting managed as well as visible removes the hidden box from the layout, so SNAP shows
        // no gap where the group-only items sit.
        groupOnlyBox.setVisible(photoType.isGroup());
        groupOnlyBox.setManaged(photoType.isGroup());

        List<Item> items = itemInfoService.getServiceItemList(menuType, photoType);
        // The new check boxes start selected; setItemBox below then applies the stored choices.
        itemBox.getChildren().setAll(createItemCheckBoxList(items));
        // The value is cleared before the items are replaced, so no item from the previous photo
        // type stays selected when the stored ID is not found.
        itemIdComboBox.setValue(null);
        itemIdComboBox.getItems().setAll(items);

        setBoolean(goodsConfig.getIsAssembleMonitorJudge(), isAssembleMonitorJudgeToggleTrue,
                isAssembleMonitorJudgeToggleFalse);
        setPrintTypeSelection(goodsConfig.getPrintTypeSelection());
        setDisplaySampleType(goodsConfig.getDisplaySampleType());
        setBoolean(goodsConfig.isPagingBySubEvent(), isPagingBySubEventToggleTrue, isPagingBySubEventToggleFalse);
        setBoolean(goodsConfig.getIsAssembleSyasyoku(), isAssembleSyasyokuToggleTrue, isAssembleSyasyokuToggleFalse);
        // Two stored flags map onto one three-way group. Assemble trimming wins when both flags
        // are true, then self trimming; otherwise the false toggle is selected.
        if (goodsConfig.getIsAssembleTrimming()) {
            isAssembleTrimmingToggleTrue.setSelected(true);
        } else if (goodsConfig.getIsSelfTrimming()) {
            isAssembleTrimmingToggleSelf.setSelected(true);
        } else {
            isAssembleTrimmingToggleFalse.setSelected(true);
        }
        setAbsenteeFrame(goodsConfig.getAbsenteeFrame());
        setAbsenteePosition(goodsConfig.getAbsenteePosition());
        setItemBox(goodsConfig.getUseItemSelectedMap());
        // Matches by ID against the new list; with no match, or a null stored ID, nothing is
        // selected.
        itemIdComboBox.getSelectionModel().select(items.stream()
                .filter(i -> i.getId().equals(goodsConfig.getItemId())).findFirst().orElse(null));
    }

    /**
     * 画面の値を表示中の写真区分の設定に書き込む（集合だけの項目はGROUPのときだけ）
     */
    @Override
    public void updateConfig() {
        // Writes into the settings of the photo type on screen, which is the one loadConfig last
        // filled.
        GoodsSampleConfig goodsConfig = config.getGoodsSampleConfig(photoType);

        goodsConfig.setIsAssembleMonitorJudge(isAssembleMonitorJudgeToggleTrue.isSelected());
        goodsConfig.setPrintTypeSelection(getPrintTypeSelection());
        goodsConfig.setDisplaySampleType(getDisplaySampleType());
        goodsConfig.setPagingBySubEvent(isPagingBySubEventToggleTrue.isSelected());
        // For SNAP, these group-only settings keep their stored values because they are not
        // written here.
        if (photoType.isGroup()) {
            goodsConfig.setIsAssembleSyasyoku(isAssembleSyasyokuToggleTrue.isSelected());
            goodsConfig.setIsAssembleTrimming(isAssembleTrimmingToggleTrue.isSelected());
            // Each flag is read from its own toggle, so with neither selected both are stored as
            // false.
            goodsConfig.setIsSelfTrimming(isAssembleTrimmingToggleSelf.isSelected());
            goodsConfig.setAbsenteeFrame(getAbsenteeFrame());
            goodsConfig.setAbsenteePosition(getAbsenteePosition());
        }
        // Maps each check box ID, which is an item ID, to its selected state. IDs must be unique,
        // because Collectors.toMap throws IllegalStateException on a duplicate key.
        goodsConfig.setUseItemSelectedMap(itemBox.getChildren().stream()
                .filter(n -> n instanceof CheckBox)
                .collect(Collectors.toMap(n -> n.getId(), n -> ((CheckBox) n).isSelected())));
        Item item = itemIdComboBox.getSelectionModel().getSelectedItem();
        // With nothing selected in the combo box, a null item ID is stored.
        goodsConfig.setItemId(item == null ? null : item.getId());
    }

    /**
     * アイテム一括選択処理
     */
    @FXML
    private void selectAllItemOnAction(ActionEvent event) {
        selectAllCheckBox(itemBox);
    }

    /**
     * アイテム一括選択解除処理
     */
    @FXML
    private void unselectAllItemOnAction(ActionEvent event) {
        unselectAllCheckBox(itemBox);
    }

    private void setBoolean(boolean value, ToggleButton trueToggle, ToggleButton falseToggle) {
        if (value) {
            trueToggle.setSelected(true);
        } else {
            falseToggle.setSelected(true);
        }
    }

    /**
     * ONLY_PRINTER and ONLY_SILVER_HALIDE each have their own toggle; any other value, null
     * included, selects the selectable toggle.
     */
    private void setPrintTypeSelection(PrintTypeSelection value) {
        if (PrintTypeSelection.ONLY_PRINTER.equals(value)) {
            printTypeOnlyPrinterToggle.setSelected(true);
        } else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(value)) {
            printTypeOnlySilverHalideToggle.setSelected(true);
        } else {
            printTypeSelectableToggle.setSelected(true);
        }
    }

    /**
     * Mirrors the setter: when neither restricted toggle is selected, SELECTABLE is returned.
     */
    private PrintTypeSelection getPrintTypeSelection() {
        if (printTypeOnlyPrinterToggle.isSelected()) {
            return PrintTypeSelection.ONLY_PRINTER;
        } else if (printTypeOnlySilverHalideToggle.isSelected()) {
            return PrintTypeSelection.ONLY_SILVER_HALIDE;
        }
        return PrintTypeSelection.SELECTABLE;
    }

    /**
     * NONE and PRODUCT each have their own toggle; any other value, null included, selects the
     * imposition toggle, and the getter likewise falls back to IMPOSITION.
     */
    private void setDisplaySampleType(DisplaySampleType value) {
        if (DisplaySampleType.NONE.equals(value)) {
            displaySampleTypeNoneToggle.setSelected(true);
        } else if (DisplaySampleType.PRODUCT.equals(value)) {
            displaySampleTypeProductToggle.setSelected(true);
        } else {
            displaySampleTypeImpositionToggle.setSelected(true);
        }
    }

    private DisplaySampleType getDisplaySampleType() {
        if (displaySampleTypeNoneToggle.isSelected()) {
            return DisplaySampleType.NONE;
        } else if (displaySampleTypeProductToggle.isSelected()) {
            return DisplaySampleType.PRODUCT;
        }
        return DisplaySampleType.IMPOSITION;
    }

    /**
     * ELLIPSE and ROUND_CORNER each have their own toggle; any other value, null included, selects
     * square, which matches the getter's fallback to SQUARE.
     */
    private void setAbsenteeFrame(AbsenteeFrame value) {
        if (AbsenteeFrame.ELLIPSE.equals(value)) {
            absenteeFrameEllipseToggle.setSelected(true);
        } else if (AbsenteeFrame.ROUND_CORNER.equals(value)) {
            absenteeFrameRoundCornerToggle.setSelected(true);
        } else {
            absenteeFrameSquareToggle.setSelected(true);
        }
    }

    private AbsenteeFrame getAbsenteeFrame() {
        if (absenteeFrameEllipseToggle.isSelected()) {
            return AbsenteeFrame.ELLIPSE;
        } else if (absenteeFrameRoundCornerToggle.isSelected()) {
            return AbsenteeFrame.ROUND_CORNER;
        }
        return AbsenteeFrame.SQUARE;
    }

    private void setAbsenteePosition(AbsenteePosition value) {
        // Only LEFT_TO_RIGHT selects its own toggle; null or any other value shows right to left.
        if (AbsenteePosition.LEFT_TO_RIGHT.equals(value)) {
            absenteePositionLeftToRightToggle.setSelected(true);
        } else {
            absenteePositionRightToLeftToggle.setSelected(true);
        }
    }

    private AbsenteePosition getAbsenteePosition() {
        // Unless the left-to-right toggle is selected, the value is read as RIGHT_TO_LEFT.
        return absenteePositionLeftToRightToggle.isSelected() ? AbsenteePosition.LEFT_TO_RIGHT
                : AbsenteePosition.RIGHT_TO_LEFT;
    }

    /**
     * 使用するアイテム一覧のチェック状態を設定（設定にない商品は選択のまま）
     */
    private void setItemBox(Map<String, Boolean> valueMap) {
        // Check boxes whose ID is missing from the map keep the selected state given by
        // createItemCheckBoxList, so an empty map changes nothing.
        itemBox.getChildren().stream()
                .filter(n -> n instanceof CheckBox && valueMap.containsKey(n.getId()))
                .forEach(n -> ((CheckBox) n).setSelected(valueMap.get(n.getId())));
    }
}
