/*
 * Saves and loads named presets of an order's goods and sample settings through a modal
 * name-picking dialog. Both actions read the current order from the shared step DTO, list the
 * stored presets for the order's menu type, and take a name from PresetDialogController, where
 * null means cancel. Saving builds a new setting from the order's global setting and its common
 * per-photo-type settings. Loading writes the chosen preset's values into the order's existing
 * setting objects.
 */
package jp.norrolor.neosj.controller.parts.goods;

import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePreset;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.controller.dialog.PresetDialogController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;

/**
 * 商品・見本設定のプリセットの保存・読み込みボタン
 */
public class PresetControlButtonsController {

    /**
     * The order is fetched from this DTO on every call rather than kept here, so each action sees
     * the order the steps currently share.
     */
    private final StepControllerShareDto shareDto;

    @FXML
    private Button loadPresetButton;

    @FXML
    private Button savePresetButton;

    public PresetControlButtonsController(StepControllerShareDto shareDto) {
        this.shareDto = shareDto;
    }

    public Button getLoadPresetButton() {
        return loadPresetButton;
    }

    public Button getSavePresetButton() {
        return savePresetButton;
    }

    /**
     * プリセットを選んで注文の商品・見本設定に読み込む（設定はそのまま書き換える）
     * <p>見本作成・タイトルなしと、注文にある写真区分の共通設定を置き換える。個別設定と見本タイトルはそのまま。</p>
     *
     * @return 読み込んだか
     */
    public boolean loadPreset() {
        Order order = shareDto.getOrder();
        List<GoodsSamplePreset> presetList = GoodsSamplePreset.loadList(order.getMenuType());
        String name = choosePresetName("プリセット読込", presetList, false);
        if (name == null) {
            return false;
        }
        // The dialog was filled from this same list, and if two presets share a name, the first
        // one in the list is used.
        GoodsSampleSetting presetSetting = presetList.stream().filter(p -> p.getName().equals(name)).findFirst()
                .get().getGoodsSampleSetting();
        GoodsSampleSetting setting = order.getGoodsSampleSetting();

        GoodsSampleGlobalSetting presetGlobalSetting = presetSetting.getGlobalSetting();
        // The two global flags are copied onto the order's existing global setting, and only when
        // both sides have one; otherwise the order's global setting is left unchanged.
        if (presetGlobalSetting != null && setting.getGlobalSetting() != null) {
            setting.getGlobalSetting().setCreateSample(presetGlobalSetting.isCreateSample());
            setting.getGlobalSetting().setTitleBlank(presetGlobalSetting.isTitleBlank());
        }
        List<GoodsSampleTypeSetting> typeSettingList = setting.getTypeSettingList();
        // Each preset type setting replaces the order's common setting for the same photo type at
        // that setting's position in the list. Photo types with no common setting in the order are
        // skipped; for example, a preset GROUP entry is ignored if the order has no common GROUP
        // setting.
        for (GoodsSampleTypeSetting presetTypeSetting : presetSetting.getTypeSettingList()) {
            GoodsSampleTypeSetting commonSetting = setting.getCommonTypeSetting(presetTypeSetting.getPhotoType());
            if (commonSetting != null) {
                typeSettingList.set(typeSettingList.indexOf(commonSetting), presetTypeSetting);
            }
        }
        return true;
    }

    /**
     * 注文の商品・見本設定（全体の設定と共通設定）をプリセットとして保存する
     */
    public void savePreset() {
        Order order = shareDto.getOrder();
        // Saving opens the dialog with isEditable true, and loading opens it with false, and both
        // offer the existing preset names.
        String name = choosePresetName("プリセット保存", GoodsSamplePreset.loadList(order.getMenuType()), true);
        if (name == null) {
            return;
        }
        GoodsSampleSetting presetSetting = new GoodsSampleSetting();
        presetSetting.setGlobalSetting(order.getGoodsSampleSetting().getGlobalSetting());
        // Only type settings flagged as common go into the preset; individual settings are left
        // out.
        order.getGoodsSampleSetting().getTypeSettingList().stream()
                .filter(GoodsSampleTypeSetting::isCommonSetting)
                .forEach(presetSetting::addTypeSettingList);

        GoodsSamplePreset preset = new GoodsSamplePreset();
        preset.setName(name);
        preset.setMenuType(order.getMenuType());
        preset.setGoodsSampleSetting(presetSetting);
        preset.saveToFile();
    }

    /**
     * @return 選ばれたプリセット名。キャンセルならnull
     */
    private String choosePresetName(String title, List<GoodsSamplePreset> presetList, boolean isEditable) {
        PresetDialogController controller = new PresetDialogController(title,
                presetList.stream().map(GoodsSamplePreset::getName).collect(Collectors.toList()), isEditable);
        // The name is read from the controller right after show() returns.
        new ModalDialog<>(controller, title).show();
        return controller.getPresetName();
    }
}
