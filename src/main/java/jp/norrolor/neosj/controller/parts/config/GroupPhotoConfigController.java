/*
 * Edits the group-photo sample settings held in the GoodsSampleConfig reached through the
 * GroupPhotoConfig of BasicDefaultConfig. initialize builds the ItemInfoService, then fills the
 * item checkbox box and the item combo box from the valid group-photo item query. setConfig must
 * run before loadConfig or updateConfig. loadConfig copies each stored value into its control, and
 * updateConfig reads every control back into the same GoodsSampleConfig. Toggle pairs and triples
 * map to booleans and enums through if-chains, and a group with nothing selected saves as null or
 * false.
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
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GroupPhotoConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

public class GroupPhotoConfigController extends ConfigController {

    @FXML
    private ToggleGroup isAssembleMonitorJudgeGroupToggleGroup;
    @FXML
    private ToggleButton isAssembleMonitorJudgeGroupToggleTrue;
    @FXML
    private ToggleButton isAssembleMonitorJudgeGroupToggleFalse;
    @FXML
    private ToggleGroup isAssembleTrimmingGroupToggleGroup;
    @FXML
    private ToggleButton isAssembleTrimmingGroupToggleTrue;
    @FXML
    private ToggleButton isAssembleTrimmingGroupToggleFalse;
    @FXML
    private ToggleButton isAssembleTrimmingGroupToggleSelf;
    @FXML
    private ToggleGroup absenteeFrameGroupToggleGroup;
    @FXML
    private ToggleButton absenteeFrameEllipseGroupToggle;
    @FXML
    private ToggleButton absenteeFrameSquareGroupToggle;
    @FXML
    private ToggleButton absenteeFrameRoundCornerGroupToggle;
    @FXML
    private ToggleGroup absenteePositionGroupToggleGroup;
    @FXML
    private ToggleButton absenteePositionRightToLeftGroupToggle;
    @FXML
    private ToggleButton absenteePositionLeftToRightGroupToggle;
    @FXML
    private VBox itemGroupBox;
    @FXML
    private ComboBox<Item> itemIdGroupComboBox;
    @FXML
    private ScrollPane rootScrollPane;

    private GroupPhotoConfig config;
    /**
     * Created in initialize and used only while the two item controls are filled: for the item
     * list and the combo converter.
     */
    private ItemInfoService itemInfoService;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getGroupPhotoConfig();
    }

    public void initialize(URL location, ResourceBundle resources) {
        itemInfoService = new ItemInfoService();

        initToggleGroups();
        // Needs itemInfoService from the line above; swapping the order would call methods on a
        // null service.
        initSelectionNodes();
    }

    /**
     * トグルグループの設定
     */
    private void initToggleGroups() {

        ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteeFrameGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteePositionGroupToggleGroup);
    }

    /**
     * 選択肢ノードの初期化
     */
    private void initSelectionNodes() {
        initItemGroupBox();
        initItemIdGroupComboBox();
    }

    /**
     * アイテム一覧チェックボックスの設定
     */
    private void initItemGroupBox() {
        // The same query runs again in initItemIdGroupComboBox instead of being shared, so each
        // control lists whatever its own call returns.
        List<Item> items = itemInfoService.getValidGroupPhotoServiceItemList(MenuType.GROUP_PHOTO);

        // setItemGroupBox and getItemGroupBox key each checkbox by its node id, so the ids these
        // checkboxes carry become the keys of the stored item map.
        List<CheckBox> checkBoxList = createItemCheckBoxList(items);

        // ボックスにアイテムチェックボックスを追加します。
        this.itemGroupBox.getChildren().addAll(checkBoxList);
    }

    /**
     * アイテム設定コンボボックスの設定
     */
    private void initItemIdGroupComboBox() {
        List<Item> items = itemInfoService.getValidGroupPhotoServiceItemList(MenuType.GROUP_PHOTO);

        // The converter decides how each Item is shown as text; the selection still holds the Item
        // itself, so getItemIdGroup reads its id directly.
        this.itemIdGroupComboBox.setConverter(itemInfoService.getItemConverter());
        this.itemIdGroupComboBox.getItems().addAll(items);
    }

    @Override
    public void loadConfig() {
        // Both loadConfig and updateConfig work on the GoodsSampleConfig from getGroupConfig, so
        // config must already be set or this throws NullPointerException.
        final GoodsSampleConfig groupConfig = this.config.getGroupConfig();

        setAssembleMonitorJudgeGroup(groupConfig.getIsAssembleMonitorJudge());
        // The trimming flag wins over the self flag: stored (true, true) selects the True button,
        // and a later updateConfig saves it back as (true, false).
        setAssembleTrimmingGroup(groupConfig.getIsAssembleTrimming(), groupConfig.getIsSelfTrimming());
        setItemGroupBox(groupConfig.getUseItemSelectedMap());
        setItemIdGroup(groupConfig.getItemId());
        setAbsenteeFrameGroup(groupConfig.getAbsenteeFrame());
        setAbsenteePositionGroup(groupConfig.getAbsenteePosition());
    }

    @Override
    public void updateConfig() {
        final GoodsSampleConfig groupConfig = this.config.getGroupConfig();

        groupConfig.setIsAssembleMonitorJudge(isAssembleMonitorJudgeGroup());
        groupConfig.setIsAssembleTrimming(isAssembleTrimmingGroup());
        // With the line above, this stores the three-way trimming choice as two flags: True gives
        // (true, false), Self gives (false, true), False gives (false, false).
        groupConfig.setIsSelfTrimming(isSelfTrimming());
        groupConfig.setUseItemSelectedMap(getItemGroupBox());
        groupConfig.setItemId(getItemIdGroup());
        groupConfig.setAbsenteeFrame(getAbsenteeFrameGroup());
        groupConfig.setAbsenteePosition(getAbsenteePositionGroup());
    }

    /**
     * アイテム一括選択処理
     */
    @FXML
    private void selectAllItemGroupOnAction(ActionEvent event) {
        // Bulk select and unselect only change the checkboxes through the superclass helpers;
        // nothing here touches config, and the choice reaches it at updateConfig.
        selectAllCheckBox(this.itemGroupBox);
    }

    /**
     * アイテム一括選択解除処理
     */
    @FXML
    private void unselectAllItemGroupOnAction(ActionEvent event) {
        unselectAllCheckBox(this.itemGroupBox);
    }

    /**
     * グループ写真時の生カット自動判定のボタンの状態を設定
     */
    private void setAssembleMonitorJudgeGroup(boolean value) {
        if (value) {
            this.isAssembleMonitorJudgeGroupToggleTrue.setSelected(true);
        } else {
            this.isAssembleMonitorJudgeGroupToggleFalse.setSelected(true);
        }
    }

    /**
     * グループ写真時の生カット自動判定のボタンを取得
     */
    private boolean isAssembleMonitorJudgeGroup() {
        // Only the True button counts, so with neither button selected the saved value is false.
        return this.isAssembleMonitorJudgeGroupToggleTrue.isSelected();
    }

    /**
     * グループ写真時のトリミングのボタンの状態を設定
     */
    private void setAssembleTrimmingGroup(boolean value, boolean selfValue) {
        if (value) {
            this.isAssembleTrimmingGroupToggleTrue.setSelected(true);
        } else if (selfValue) {
            this.isAssembleTrimmingGroupToggleSelf.setSelected(true);
        } else {
            this.isAssembleTrimmingGroupToggleFalse.setSelected(true);
        }
    }

    /**
     * グループ写真時のトリミングのボタンを取得
     */
    private boolean isAssembleTrimmingGroup() {
        return this.isAssembleTrimmingGroupToggleTrue.isSelected();
    }

    /**
     * グループ写真時のセルフトリミングのボタンを取得
     */
    private boolean isSelfTrimming() {
        return this.isAssembleTrimmingGroupToggleSelf.isSelected();
    }

    /**
     * 欠席者フレームのボタンの状態を設定
     */
    private void setAbsenteeFrameGroup(AbsenteeFrame value) {
        // A null or unmatched value selects nothing, so whichever frame button was selected before
        // stays selected.
        if (AbsenteeFrame.ELLIPSE.equals(value)) {
            this.absenteeFrameEllipseGroupToggle.setSelected(true);
        } else if (AbsenteeFrame.SQUARE.equals(value)) {
            this.absenteeFrameSquareGroupToggle.setSelected(true);
        } else if (AbsenteeFrame.ROUND_CORNER.equals(value)) {
            this.absenteeFrameRoundCornerGroupToggle.setSelected(true);
        }
    }

    /**
     * 欠席者フレームのボタンを取得
     */
    private AbsenteeFrame getAbsenteeFrameGroup() {
        if (this.absenteeFrameEllipseGroupToggle.isSelected()) {
            return AbsenteeFrame.ELLIPSE;
        } else if (this.absenteeFrameSquareGroupToggle.isSelected()) {
            return AbsenteeFrame.SQUARE;
        } else if (this.absenteeFrameRoundCornerGroupToggle.isSelected()) {
            return AbsenteeFrame.ROUND_CORNER;
        }

        // Returned when no frame button is selected, and then saved to config as null.
        return null;
    }

    /**
     * 欠席者位置のボタンの状態を設定
     */
    private void setAbsenteePositionGroup(AbsenteePosition value) {
        // As with the frame group, a null value leaves the current position selection untouched.
        if (AbsenteePosition.RIGHT_TO_LEFT.equals(value)) {
            this.absenteePositionRightToLeftGroupToggle.setSelected(true);
        } else if (AbsenteePosition.LEFT_TO_RIGHT.equals(value)) {
            this.absenteePositionLeftToRightGroupToggle.setSelected(true);
        }
    }

    /**
     * 欠席者位置のボタンを取得
     */
    private AbsenteePosition getAbsenteePositionGroup() {
        if (this.absenteePositionRightToLeftGroupToggle.isSelected()) {
            return AbsenteePosition.RIGHT_TO_LEFT;
        } else if (this.absenteePositionLeftToRightGroupToggle.isSelected()) {
            return AbsenteePosition.LEFT_TO_RIGHT;
        }

        return null;
    }

    /**
     * 使用するアイテム一覧のチェック状態を設定
     */
    private void setItemGroupBox(Map<String, Boolean> valueMap) {
        // Only checkboxes whose id is a key in valueMap are changed; the rest keep their current
        // state. Values are unboxed into setSelected, so a key mapped to null throws
        // NullPointerException.
        this.itemGroupBox.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .forEach(checkBox -> {
                if (valueMap.containsKey(checkBox.getId())) {
                    ((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
                }
            })
        ;
    }

    /**
     * 使用するアイテム一覧のチェック状態を取得
     */
    private Map<String, Boolean> getItemGroupBox() {
        // Non-checkbox children are skipped. Collectors.toMap throws IllegalStateException if two
        // checkboxes share an id.
        return this.itemGroupBox.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .collect(Collectors.toMap(n -> n.getId(), n -> ((CheckBox) n).isSelected()))
        ;
    }

    /**
     * アイテム設定コンボボックスの選択を設定
     */
    private void setItemIdGroup(String value) {
        // Matches by Item id and takes the first hit; with no match the item is null.
        Item item = this.itemIdGroupComboBox.getItems().stream()
            .filter(i -> i.getId().equals(value))
            .findFirst()
            .orElse(null)
        ;
        // Selecting null clears the combo box selection, so a later getItemIdGroup returns null.
        this.itemIdGroupComboBox.getSelectionModel().select(item);
    }

    /**
     * アイテム設定コンボボックスで選択中のアイテムIDを取得
     */
    private String getItemIdGroup() {
        Item item = this.itemIdGroupComboBox.getSelectionModel().getSelectedItem();
        // Nothing selected yields a null item id in the config.
        if (item == null) {
            return null;
        }

        return item.getId();
    }
}
