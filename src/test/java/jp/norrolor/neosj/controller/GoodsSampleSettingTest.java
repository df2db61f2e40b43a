package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.controller.parts.StepBoxController;

/**
 * 商品・展示見本の設定画面（スナップメニュー・集合写真）
 */
class GoodsSampleSettingTest {

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
    }

    /** 写真区分ごとにサブイベントを2つ持つ注文を、商品設定のステップで開く */
    private static Order openOrder(MenuType menuType) throws Exception {
        return FxTestSupport.call(() -> {
            Order order = new Order(menuType);
            order.setName("運動会");
            for (PhotoType photoType : menuType.getPhotoTypeList()) {
                for (int i = 1; i <= 2; i++) {
                    order.getMiddleCategoryList(photoType).get(0).addSubEvent().setName(photoType + "-" + i);
                }
            }
            order.setInputStep(menuType.isGroupPhoto() ? InputStep.GROUP_PHOTO_PRODUCT_SETTINGS
                    : InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS);
            NeosApp.showScreen(StepBoxController.createStepController(order.getInputStep(), order));
            return order;
        });
    }

    private static void selectItem(String comboBoxId, String itemId) {
        // ScrollPane・SplitPaneの中はスキンができてから探せる
        NeosApp.stage.getScene().getRoot().applyCss();
        ComboBox<Item> comboBox = FxTestSupport.lookup(comboBoxId);
        comboBox.getSelectionModel().select(
                comboBox.getItems().stream().filter(i -> i.getId().equals(itemId)).findFirst().get());
    }

    private static void click(String id) {
        Node node = FxTestSupport.lookup(id);
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** 次に開くダイアログで操作する（showAndWaitで止まる処理の前に呼ぶ） */
    private static void inDialogLater(Consumer<Parent> action) {
        Platform.runLater(() -> Window.getWindows().stream()
                .filter(w -> w != NeosApp.stage && w.isShowing()).findFirst()
                .ifPresentOrElse(w -> action.accept(w.getScene().getRoot()), () -> inDialogLater(action)));
    }

    @Test
    void choicesOnSnapScreenLandInOrderOnSave() throws Exception {
        Order order = openOrder(MenuType.SNAPSNAP);
        FxTestSupport.call(() -> {
            selectItem("#snapItemComboBox", "jpit100102");
            ((ToggleButton) FxTestSupport.lookup("#snapPrintTypePrinterToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#groupSyasyokuNoToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#groupTrimmingNoToggle")).setSelected(true);
            selectItem("#groupItemComboBox", "jpit200103");
            FxTestSupport.clickInDialogLater("#yesButton");
            ((Button) FxTestSupport.lookup("#saveButton")).fire();
            return null;
        });

        GoodsSampleSetting setting = Order.load(order.getSaveDir()).getGoodsSampleSetting();
        GoodsSampleTypeSetting snap = setting.getCommonTypeSetting(PhotoType.SNAP);
        assertEquals("jpit100102", snap.getItemId());
        assertEquals(PrintType.PRINTER, snap.getPrintType());
        assertEquals("jpit600102", snap.getSampleItemId());
        assertEquals("bg01", snap.getSampleBackgroundColorId());
        assertEquals("jpdt600121", snap.getSampleItemTemplateId());
        GoodsSampleTypeSetting group = setting.getCommonTypeSetting(PhotoType.GROUP);
        assertFalse(group.isAssembleSyasyoku());
        assertFalse(group.isAssembleTrimming());
        assertEquals("jpit200103", group.getItemId());
        assertEquals("jpit600201", group.getSampleItemId());
        assertTrue(setting.getGlobalSetting().isCreateSample());
        assertEquals("運動会", setting.getGlobalSetting().getSampleTitle());
    }

    @Test
    void subEventSettingWinsOverCommonAndCancelLeavesOrderAsItWas() throws Exception {
        Order order = openOrder(MenuType.SNAPSNAP);
        List<SubEvent> groupSubEvents = order.getSubEventList(PhotoType.GROUP);
        FxTestSupport.call(() -> {
            selectItem("#snapItemComboBox", "jpit100101");
            selectItem("#groupItemComboBox", "jpit200101");
            click("#groupSubEventSettingButton");
            TableView<?> table = FxTestSupport.lookup("#subEventTable");
            table.getSelectionModel().select(1);
            selectItem("#itemComboBox", "jpit200102");
            click("#okButton");
            return null;
        });
        assertEquals("jpit200101", order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP).getItemId());
        assertEquals("jpit200101", groupSubEvents.get(0).getGoodsSampleTypeSetting().getItemId());
        assertEquals("jpit200102", groupSubEvents.get(1).getGoodsSampleTypeSetting().getItemId());
        assertFalse(groupSubEvents.get(1).getGoodsSampleTypeSetting().isCommonSetting());

        List<String> before = describe(order);
        FxTestSupport.call(() -> {
            click("#groupSubEventSettingButton");
            TableView<?> table = FxTestSupport.lookup("#subEventTable");
            table.getSelectionModel().select(0);
            selectItem("#itemComboBox", "jpit200102");
            FxTestSupport.clickInDialogLater("#yesButton");
            click("#cancelButton");
            return null;
        });
        assertEquals(before, describe(order));
        assertEquals("jpit200101", FxTestSupport.call(
                () -> ((ComboBox<Item>) FxTestSupport.lookup("#groupItemComboBox")).getValue().getId()));
    }

    private static List<String> describe(Order order) {
        return order.getAllSubEvent()
                .map(s -> s.getName() + ":" + s.getGoodsSampleTypeSettingId() + ":" + s.getGoodsSampleTypeSetting().getItemId())
                .collect(Collectors.toList());
    }

    @Test
    void presetSavedAndLoadedBack() throws Exception {
        Order order = openOrder(MenuType.GROUP_PHOTO);
        FxTestSupport.call(() -> {
            selectItem("#groupItemComboBox", "jpit300102");
            ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameEllipseToggle")).setSelected(true);
            inDialogLater(dialog -> {
                ((ComboBox<?>) dialog.lookup("#presetNameComboBox")).getEditor().setText("四切・楕円");
                ((Button) dialog.lookup("#okButton")).fire();
            });
            ((Button) FxTestSupport.lookup("#savePresetButton")).fire();

            selectItem("#groupItemComboBox", "jpit300101");
            ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameSquareToggle")).setSelected(true);
            inDialogLater(dialog -> {
                ((ComboBox<?>) dialog.lookup("#presetNameComboBox")).getSelectionModel().select(0);
                ((Button) dialog.lookup("#okButton")).fire();
            });
            ((Button) FxTestSupport.lookup("#loadPresetButton")).fire();
            return null;
        });
        assertTrue(new File(order.getSaveDir().getParentFile().getParentFile(), "presets").isDirectory());
        GoodsSampleTypeSetting common = order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP_PHOTO);
        assertEquals("jpit300102", common.getItemId());
        assertEquals("jpit600301", common.getSampleItemId());
        assertTrue(FxTestSupport.call(() -> ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameEllipseToggle")).isSelected()));

        // 取り消すと何も読み込まない
        FxTestSupport.call(() -> {
            selectItem("#groupItemComboBox", "jpit300101");
            inDialogLater(dialog -> ((Button) dialog.lookup("#cancelButton")).fire());
            ((Button) FxTestSupport.lookup("#loadPresetButton")).fire();
            return null;
        });
        assertEquals("jpit300101", order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP_PHOTO).getItemId());
        assertNull(order.getGoodsSampleSetting().getGlobalSetting());
    }
}
