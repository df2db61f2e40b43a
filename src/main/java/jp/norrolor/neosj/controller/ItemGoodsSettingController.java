/*
 * Order step that picks one item per photo type. Only photo types that have middle categories in
 * the order are offered. It builds a combo box row for each such type, starting from the order's
 * common type setting. The chosen item ids are written back to that setting whenever the user goes
 * back, forward or saves. Going forward is blocked while any type has no item.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

/**
 * 写真区分ごとに商品種を選ぶ商品の設定画面（デジカメプリント・クイックアップロード）
 * <p>
 * 注文の中分類が使う写真区分ごとに、共通設定の商品種を選ぶ。
 */
public class ItemGoodsSettingController extends StepController {

    @FXML
    private VBox itemSettingBox;

    private final GoodsSampleSettingService service;

    /**
     * This is the order's own GoodsSampleSetting instance, so every write below changes the order
     * directly.
     */
    private GoodsSampleSetting setting;

    /** 写真区分ごとの商品種コンボボックス */
    private final Map<PhotoType, ComboBox<Item>> itemComboBoxMap = new EnumMap<>(PhotoType.class);

    public ItemGoodsSettingController(Order order) {
        super(order);
        service = new GoodsSampleSettingService(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Creates the setting on first visit, so later code can assume it is non-null.
        if (order.getGoodsSampleSetting() == null) {
            order.setGoodsSampleSetting(new GoodsSampleSetting());
        }
        setting = order.getGoodsSampleSetting();

        for (PhotoType photoType : order.getPhotoTypeList()) {
            // Types with no middle categories get no row, and so they are neither saved nor
            // checked by transitionToNext.
            if (order.getMiddleCategoryList(photoType).isEmpty()) {
                continue;
            }
            // Ensures a common type setting exists before its item id is read below.
            if (setting.getCommonTypeSetting(photoType) == null) {
                setting.addTypeSettingList(new GoodsSampleTypeSetting(photoType, true));
            }
            ComboBox<Item> comboBox = new ComboBox<>();
            // Gives each combo a lowercase id derived from the constant name, for example X
            // becomes xItemComboBox.
            comboBox.setId(photoType.name().toLowerCase() + "ItemComboBox");
            comboBox.setPrefWidth(240);
            comboBox.setConverter(service.getItemConverter());
            comboBox.getItems().setAll(service.getItemList(photoType));
            String itemId = setting.getCommonTypeSetting(photoType).getItemId();
            comboBox.getSelectionModel().select(
                    comboBox.getItems().stream().filter(i -> i.getId().equals(itemId)).findFirst().orElse(null));
            itemComboBoxMap.put(photoType, comboBox);

            Label label = new Label(photoType.getDisplayName() + "商品種");
            label.setMinWidth(130);
            HBox row = new HBox(4, label, comboBox);
            row.setAlignment(Pos.CENTER_LEFT);
            itemSettingBox.getChildren().add(row);
        }
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }

    /**
     * 選んだ商品種を共通設定に書く。このメニューには写植・トリミングの入力がないので組み込まず、
     * モニター判定は商品が対応していれば組み込む
     */
    private void saveToOrder() {
        // Runs once per type that has a row, updating the existing common type setting in place.
        itemComboBoxMap.forEach((photoType, comboBox) -> {
            GoodsSampleTypeSetting typeSetting = setting.getCommonTypeSetting(photoType);
            Item item = comboBox.getValue();
            typeSetting.setItemId(item == null ? null : item.getId());
            // These three flags are always reset to false here.
            typeSetting.setAssembleSyasyoku(false);
            typeSetting.setAssembleTrimming(false);
            typeSetting.setSelfTrimming(false);
            // With no item chosen, the monitor-judge flag keeps its earlier value.
            if (item != null) {
                typeSetting.setAssembleMonitorJudge(item.isMonitorJudge());
            }
        });
    }

    @Override
    protected void transitionToBack() {
        // Going back saves without validating, so an incomplete choice is still kept.
        saveToOrder();
        super.transitionToBack();
    }

    @Override
    protected void transitionToNext() {
        saveToOrder();
        // The check runs after saving, so even when it blocks, the current choices are already in
        // the order.
        for (PhotoType photoType : itemComboBoxMap.keySet()) {
            if (setting.getCommonTypeSetting(photoType).getItemId() == null) {
                showErrorDialog(photoType.getDisplayName() + "商品種情報がありません");
                return;
            }
        }
        super.transitionToNext();
    }

    @Override
    protected void save() {
        saveToOrder();
        super.save();
    }
}
