/*
 * Tests the goods and sample settings step for several menu types. Each test builds an Order in
 * memory, shows the step controller for its InputStep, works the controls on the FX thread, and
 * then checks either the same Order instance or what Order.load reads back from its save
 * directory. A button that opens a dialog does not return until the dialog is answered, so the
 * answer is queued with runLater (inDialogLater or FxTestSupport.clickInDialogLater) before the
 * button is fired. The cases cover common versus per-sub-event settings, cancel and decline paths
 * that must leave the order unchanged, presets, shomei sizes and quick upload checks.
 */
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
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
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiMarginTrimmingType;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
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
        // The order is built and shown on the FX thread and then returned, so the test inspects
        // the same instance the screen edits.
        return FxTestSupport.call(() -> {
            Order order = new Order(menuType);
            order.setName("運動会");
            for (PhotoType photoType : menuType.getPhotoTypeList()) {
                // Each photo type gets two sub-events under its first middle category, named from
                // the photo type with 1 or 2, so the sub-event table has two rows.
                for (int i = 1; i <= 2; i++) {
                    order.getMiddleCategoryList(photoType).get(0).addSubEvent().setName(photoType + "-" + i);
                }
            }
            // The step decides which controller createStepController builds: the group photo menu
            // has its own step, and the other menus here use the SNA/omakase step.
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
        // findFirst().get() throws when the combo box has no item with that id, failing the test;
        // selecting through the selection model runs the same listeners a user's choice would.
        comboBox.getSelectionModel().select(
                comboBox.getItems().stream().filter(i -> i.getId().equals(itemId)).findFirst().get());
    }

    private static void click(String id) {
        // 画面を開いた直後はパルスがまだ来ていないことがあり、ScrollPaneの中はスキンができてから探せる
        NeosApp.stage.getScene().getRoot().applyCss();
        Node node = FxTestSupport.lookup(id);
        // The click is fired straight at the node with no modifier keys and the primary button, so
        // handlers for MOUSE_CLICKED run without a real pointer.
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** 次に開くダイアログで操作する（showAndWaitで止まる処理の前に呼ぶ） */
    private static void inDialogLater(Consumer<Parent> action) {
        // Each pass looks for any showing window other than the main stage; if none is open yet,
        // it queues itself again, so it keeps retrying until the blocking dialog's event loop runs
        // it.
        Platform.runLater(() -> Window.getWindows().stream()
                .filter(w -> w != NeosApp.stage && w.isShowing()).findFirst()
                .ifPresentOrElse(w -> action.accept(w.getScene().getRoot()), () -> inDialogLater(action)));
    }

    @Test
    void choicesOnSnapScreenLandInOrderOnSave() throws Exception {
        Order order = openOrder(MenuType.SNAPSNAP);
        FxTestSupport.call(() -> {
            // Only the item, print type and the group side's no-typesetting and no-trimming
            // choices are set; the sample fields checked below are filled in by the screen.
            selectItem("#snapItemComboBox", "jpit100102");
            ((ToggleButton) FxTestSupport.lookup("#snapPrintTypePrinterToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#groupSyasyokuNoToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#groupTrimmingNoToggle")).setSelected(true);
            selectItem("#groupItemComboBox", "jpit200103");
            // Queued before the save button, which asks for confirmation before writing.
            FxTestSupport.clickInDialogLater("#yesButton");
            ((Button) FxTestSupport.lookup("#saveButton")).fire();
            return null;
        });

        // The order is loaded fresh from its save directory, so the checks cover what was written
        // to disk, not the in-memory order.
        GoodsSampleSetting setting = Order.load(order.getSaveDir()).getGoodsSampleSetting();
        GoodsSampleTypeSetting snap = setting.getCommonTypeSetting(PhotoType.SNAP);
        assertEquals("jpit100102", snap.getItemId());
        assertEquals(PrintType.PRINTER, snap.getPrintType());
        // The test never chooses the sample item, background or template ids; the screen derives
        // them from the chosen snap item.
        assertEquals("jpit600102", snap.getSampleItemId());
        assertEquals("bg01", snap.getSampleBackgroundColorId());
        assertEquals("jpdt600121", snap.getSampleItemTemplateId());
        GoodsSampleTypeSetting group = setting.getCommonTypeSetting(PhotoType.GROUP);
        assertFalse(group.isAssembleSyasyoku());
        assertFalse(group.isAssembleTrimming());
        assertEquals("jpit200103", group.getItemId());
        assertEquals("jpit600201", group.getSampleItemId());
        // Saving created a global setting with sample creation on and the order's name as the
        // sample title.
        assertTrue(setting.getGlobalSetting().isCreateSample());
        assertEquals("運動会", setting.getGlobalSetting().getSampleTitle());
    }

    @Test
    void subEventSettingWinsOverCommonAndCancelLeavesOrderAsItWas() throws Exception {
        Order order = openOrder(MenuType.SNAPSNAP);
        // The list is taken before the edits, so the asserts below read the same SubEvent objects
        // the dialog changed.
        List<SubEvent> groupSubEvents = order.getSubEventList(PhotoType.GROUP);
        FxTestSupport.call(() -> {
            selectItem("#snapItemComboBox", "jpit100101");
            selectItem("#groupItemComboBox", "jpit200101");
            click("#groupSubEventSettingButton");
            TableView<?> table = FxTestSupport.lookup("#subEventTable");
            // Only the second row gets its own item; the first row keeps following the common
            // setting.
            table.getSelectionModel().select(1);
            selectItem("#itemComboBox", "jpit200102");
            click("#okButton");
            return null;
        });
        // After OK, the common item is unchanged, row 0 reports the common item, and row 1 reports
        // its own item and is no longer marked as common.
        assertEquals("jpit200101", order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP).getItemId());
        assertEquals("jpit200101", groupSubEvents.get(0).getGoodsSampleTypeSetting().getItemId());
        assertEquals("jpit200102", groupSubEvents.get(1).getGoodsSampleTypeSetting().getItemId());
        assertFalse(groupSubEvents.get(1).getGoodsSampleTypeSetting().isCommonSetting());

        // The snapshot is taken after OK, so the cancel below must leave it exactly as it is.
        List<String> before = describe(order);
        FxTestSupport.call(() -> {
            click("#groupSubEventSettingButton");
            TableView<?> table = FxTestSupport.lookup("#subEventTable");
            table.getSelectionModel().select(0);
            selectItem("#itemComboBox", "jpit200102");
            // Cancelling after an edit asks whether to discard it; yes discards it.
            FxTestSupport.clickInDialogLater("#yesButton");
            click("#cancelButton");
            return null;
        });
        assertEquals(before, describe(order));
        // The main screen's combo box still shows the common item, so the cancelled edit did not
        // reach it.
        assertEquals("jpit200101", FxTestSupport.call(() -> {
            NeosApp.stage.getScene().getRoot().applyCss();
            return ((ComboBox<Item>) FxTestSupport.lookup("#groupItemComboBox")).getValue().getId();
        }));
    }

    private static List<String> describe(Order order) {
        // Each entry joins a sub-event's name, setting id and item id in getAllSubEvent order, so
        // any change to a link or an item makes two snapshots differ.
        return order.getAllSubEvent()
                .map(s -> s.getName() + ":" + s.getGoodsSampleTypeSettingId() + ":" + s.getGoodsSampleTypeSetting().getItemId())
                .collect(Collectors.toList());
    }

    /** 六切の商品で作った写植のある写真をサブイベントに置き、共通設定を写植あり・トリミングなし・itemIdにする */
    private static void prepareSyasyokuOrder(SubEvent subEvent, String itemId) throws Exception {
        FxTestSupport.call(() -> {
            SyasyokuData syasyokuData = new SyasyokuData();
            syasyokuData.setItemSizeName("六切");
            // The key "g1" links the photo below to this typesetting data through its input group.
            subEvent.getOrder().getSyasyokuDataMap().put("g1", syasyokuData);
            subEvent.addPhoto(new File("p1.jpg")).setSyasyokuInputGroup("g1");
            ((ToggleButton) FxTestSupport.lookup("#groupSyasyokuYesToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#groupTrimmingNoToggle")).setSelected(true);
            // The common item is set last, after the typesetting and trimming toggles.
            selectItem("#groupItemComboBox", itemId);
            return null;
        });
    }

    /** 個別設定画面で1行目はトリミングを変えて商品種を外し、2行目には別サイズの商品種を選ぶ */
    private static void editRows(String itemId) {
        // 本当のクリックと同じく、クリック（スナ・お任せの画面）とアクション（集合写真の画面）の両方を送る
        NeosApp.stage.getScene().getRoot().applyCss();
        Button button = FxTestSupport.lookup("#groupSubEventSettingButton");
        click("#groupSubEventSettingButton");
        // fire() sends the button's action after the synthetic click, so whichever event the
        // screen handles opens the dialog.
        button.fire();
        NeosApp.stage.getScene().getRoot().applyCss();
        TableView<?> table = FxTestSupport.lookup("#subEventTable");
        // The trimming toggle is set with row 0 selected, so only that row gets the change.
        table.getSelectionModel().select(0);
        ((ToggleButton) FxTestSupport.lookup("#trimmingYesToggle")).setSelected(true);
        table.getSelectionModel().select(1);
        selectItem("#itemComboBox", itemId);
    }

    /** 決定してサイズ変更の確認を取り消し、画面もキャンセルする */
    private static void declineOkThenCancel(String itemId) throws Exception {
        // The answers are queued in the order their dialogs open: no for the size question at OK,
        // then yes for discarding at cancel.
        FxTestSupport.call(() -> {
            editRows(itemId);
            FxTestSupport.clickInDialogLater("#noButton");
            click("#okButton");
            FxTestSupport.clickInDialogLater("#yesButton");
            click("#cancelButton");
            return null;
        });
    }

    /** 決定してサイズ変更の確認に答え、元の画面の次へでは確認を取り消す */
    private static void confirmOkThenDeclineNext(String itemId) throws Exception {
        // Yes accepts the size question at OK; no then declines the question the next button asks,
        // so the order stays on this step.
        FxTestSupport.call(() -> {
            editRows(itemId);
            FxTestSupport.clickInDialogLater("#yesButton");
            click("#okButton");
            FxTestSupport.clickInDialogLater("#noButton");
            ((Button) FxTestSupport.lookup("#nextButton")).fire();
            return null;
        });
    }

    @Test
    void subEventRowWithoutItemAsksAndDecliningLeavesOrderAsItWas() throws Exception {
        Order order = openOrder(MenuType.SNAPSNAP);
        FxTestSupport.call(() -> {
            selectItem("#snapItemComboBox", "jpit100101");
            ((ToggleButton) FxTestSupport.lookup("#createSampleNoToggle")).setSelected(true);
            return null;
        });
        prepareSyasyokuOrder(order.getSubEventList(PhotoType.GROUP).get(0), "jpit200101");
        // Declining at OK and then cancelling must not create any per-sub-event setting.
        declineOkThenCancel("jpit200102");
        assertTrue(order.getAllSubEvent().allMatch(s -> s.getGoodsSampleTypeSettingId() == null));
        // The count stays at two, so the declined edits added no per-sub-event setting to the
        // list.
        assertEquals(2, order.getGoodsSampleSetting().getTypeSettingList().size());

        // 確認すると反映され、次へは同じ写植について確認する（取り消すとこの画面に残る）
        confirmOkThenDeclineNext("jpit200102");
        // Once confirmed, row 0 no longer has an item after its trimming change.
        assertNull(order.getSubEventList(PhotoType.GROUP).get(0).getGoodsSampleTypeSetting().getItemId());
        // Declining the question at next keeps the order on this step.
        assertEquals(InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, order.getInputStep());
    }

    @Test
    void groupPhotoSubEventRowWithoutItemAsksAndItemChangeDropsSubEventSettings() throws Exception {
        Order order = openOrder(MenuType.GROUP_PHOTO);
        List<SubEvent> subEvents = order.getSubEventList(PhotoType.GROUP_PHOTO);
        prepareSyasyokuOrder(subEvents.get(0), "jpit300101");
        declineOkThenCancel("jpit300102");
        assertTrue(subEvents.stream().allMatch(s -> s.getGoodsSampleTypeSettingId() == null));
        // In the group photo menu the same declined and cancelled edits leave a single setting in
        // the list.
        assertEquals(1, order.getGoodsSampleSetting().getTypeSettingList().size());

        // 確認すると反映され、次へは同じ写植について確認する（取り消すとこの画面に残る）
        confirmOkThenDeclineNext("jpit300102");
        assertNull(subEvents.get(0).getGoodsSampleTypeSetting().getItemId());
        // Row 1 holds the separate item chosen for it in the dialog.
        assertEquals("jpit300102", subEvents.get(1).getGoodsSampleTypeSetting().getItemId());
        assertEquals(InputStep.GROUP_PHOTO_PRODUCT_SETTINGS, order.getInputStep());

        // 共通の商品種を変えるとサブイベントの個別設定は外れる
        FxTestSupport.call(() -> {
            // Choosing a new common item clears every sub-event's own setting, so every setting id
            // is null again and the list shrinks back to one entry.
            selectItem("#groupItemComboBox", "jpit300102");
            return null;
        });
        assertTrue(subEvents.stream().allMatch(s -> s.getGoodsSampleTypeSettingId() == null));
        assertEquals(1, order.getGoodsSampleSetting().getTypeSettingList().size());
    }

    @Test
    void presetSavedAndLoadedBack() throws Exception {
        Order order = openOrder(MenuType.GROUP_PHOTO);
        FxTestSupport.call(() -> {
            selectItem("#groupItemComboBox", "jpit300102");
            ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameEllipseToggle")).setSelected(true);
            // The name dialog is answered before the save button opens it; its text is typed into
            // the editable combo box's editor.
            inDialogLater(dialog -> {
                ((ComboBox<?>) dialog.lookup("#presetNameComboBox")).getEditor().setText("四切・楕円");
                ((Button) dialog.lookup("#okButton")).fire();
            });
            ((Button) FxTestSupport.lookup("#savePresetButton")).fire();

            // The item and absentee frame are changed after saving, so loading the preset must put
            // back the saved values.
            selectItem("#groupItemComboBox", "jpit300101");
            ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameSquareToggle")).setSelected(true);
            inDialogLater(dialog -> {
                ((ComboBox<?>) dialog.lookup("#presetNameComboBox")).getSelectionModel().select(0);
                ((Button) dialog.lookup("#okButton")).fire();
            });
            ((Button) FxTestSupport.lookup("#loadPresetButton")).fire();
            return null;
        });
        // Presets are stored in a directory two levels above the order's save directory.
        assertTrue(new File(order.getSaveDir().getParentFile().getParentFile(), "presets").isDirectory());
        GoodsSampleTypeSetting common = order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP_PHOTO);
        assertEquals("jpit300102", common.getItemId());
        // The sample item id was not chosen here; it comes back with the loaded preset.
        assertEquals("jpit600301", common.getSampleItemId());
        assertTrue(FxTestSupport.call(() -> ((ToggleButton) FxTestSupport.lookup("#groupAbsenteeFrameEllipseToggle")).isSelected()));

        // 取り消すと何も読み込まない
        FxTestSupport.call(() -> {
            selectItem("#groupItemComboBox", "jpit300101");
            // Cancelling the load dialog must leave the newly chosen common item in place.
            inDialogLater(dialog -> ((Button) dialog.lookup("#cancelButton")).fire());
            ((Button) FxTestSupport.lookup("#loadPresetButton")).fire();
            return null;
        });
        assertEquals("jpit300101", order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.GROUP_PHOTO).getItemId());
        assertNull(order.getGoodsSampleSetting().getGlobalSetting());
    }

    /** 注文を商品設定のステップで開く */
    private static void show(Order order, InputStep step) throws Exception {
        // The step is set before the controller is built from the order.
        order.setInputStep(step);
        FxTestSupport.call(() -> {
            NeosApp.showScreen(StepBoxController.createStepController(step, order));
            return null;
        });
    }

    /** 次へを押し、出たエラーの文言を返す */
    private static String nextRefused() throws Exception {
        // A one-element array lets the dialog callback hand the text back; it is read after call
        // returns, by which time the dialog has been answered.
        String[] message = new String[1];
        FxTestSupport.call(() -> {
            inDialogLater(dialog -> {
                // The text is read before the close button is fired.
                message[0] = ((Label) dialog.lookup("#messageLabel")).getText();
                ((Button) dialog.lookup("#closeButton")).fire();
            });
            ((Button) FxTestSupport.lookup("#nextButton")).fire();
            return null;
        });
        return message[0];
    }

    private static void saveOrder() throws Exception {
        FxTestSupport.call(() -> {
            // Saving asks for confirmation; yes is queued before the button that opens the
            // question.
            FxTestSupport.clickInDialogLater("#yesButton");
            ((Button) FxTestSupport.lookup("#saveButton")).fire();
            return null;
        });
    }

    @Test
    void shomeiSizesAndFinishLandInOrderAndNoSizeIsRefused() throws Exception {
        Order order = new Order(MenuType.SHOMEI);
        order.getMiddleCategoryList(PhotoType.SHOMEI).get(0).addSubEvent().setName("1組");
        show(order, InputStep.SHOMEI_PRODUCT_SETTINGS);
        // With no size checked, next shows this message and the order stays on the step.
        assertEquals("証明写真サイズ情報がありません", nextRefused());
        assertEquals(InputStep.SHOMEI_PRODUCT_SETTINGS, order.getInputStep());

        FxTestSupport.call(() -> {
            ((ToggleButton) FxTestSupport.lookup("#trimmingYesToggle")).setSelected(true);
            ((CheckBox) FxTestSupport.lookup("#jpit400101CheckBox")).setSelected(true);
            ((CheckBox) FxTestSupport.lookup("#jpit400102CheckBox")).setSelected(true);
            ((TextField) FxTestSupport.lookup("#jpit400101TopOffsetTextField")).setText("5");
            ((ToggleButton) FxTestSupport.lookup("#punchingYesToggle")).setSelected(true);
            ((ToggleButton) FxTestSupport.lookup("#marginTrimmingYesToggle")).setSelected(true);
            return null;
        });
        // The assertions read the shomei fields back from the saved and reloaded order.
        saveOrder();

        Order saved = Order.load(order.getSaveDir());
        GoodsSampleTypeSetting common = saved.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.SHOMEI);
        assertEquals("jpit400101", common.getItemId());
        assertTrue(common.isAssembleTrimming());
        assertFalse(common.isSelfTrimming() || common.isAssembleSyasyoku());
        ShomeiSetting shomei = saved.getSubEventList(PhotoType.SHOMEI).get(0).getGoodsSampleTypeSetting().getShomeiSetting();
        assertEquals(List.of("jpit400101", "jpit400102"),
                shomei.getSizeSettingList().stream().map(s -> s.getItemId()).collect(Collectors.toList()));
        // A typed offset turns off the labo flag for that size only; the first size's face size
        // and the second size's top offset stay labo.
        assertFalse(shomei.getSizeSettingList().get(0).isTopOffsetLabo());
        assertEquals(5, shomei.getSizeSettingList().get(0).getTopOffset());
        assertTrue(shomei.getSizeSettingList().get(0).isFaceSizeLabo() && shomei.getSizeSettingList().get(1).isTopOffsetLabo());
        // Seal pasting was never set, so it stays off while trimming and punching are on.
        assertTrue(shomei.isAssembleTrimming() && shomei.isPunching() && !shomei.isSealPasting());
        assertEquals(ShomeiMarginTrimmingType.TRIMMING, shomei.getMarginTrimmingType());
    }

    @Test
    void quickUploadItemsLandInEachUsedPhotoTypeAndMissingItemIsRefused() throws Exception {
        Order order = new Order(MenuType.QUICK_UPLOAD);
        // Quick upload has no preset sub-events, so a middle category with one sub-event is added
        // for SNAP and for GROUP.
        order.addMiddleCategory(PhotoType.SNAP, "遠足").addSubEvent().setName("1組");
        order.addMiddleCategory(PhotoType.GROUP, "集合").addSubEvent().setName("2組");
        show(order, InputStep.QUICK_UPLOAD_PRODUCT_SETTINGS);
        FxTestSupport.call(() -> {
            // Only the snap item is chosen, so next must refuse because the group side has no
            // item.
            selectItem("#snapItemComboBox", "jpit100101");
            return null;
        });
        assertEquals("集合商品種情報がありません", nextRefused());
        assertEquals(InputStep.QUICK_UPLOAD_PRODUCT_SETTINGS, order.getInputStep());

        FxTestSupport.call(() -> {
            // With both items chosen, saving succeeds and each photo type keeps its own common
            // item.
            selectItem("#groupItemComboBox", "jpit200101");
            return null;
        });
        saveOrder();

        GoodsSampleSetting setting = Order.load(order.getSaveDir()).getGoodsSampleSetting();
        assertEquals("jpit100101", setting.getCommonTypeSetting(PhotoType.SNAP).getItemId());
        GoodsSampleTypeSetting group = setting.getCommonTypeSetting(PhotoType.GROUP);
        assertEquals("jpit200101", group.getItemId());
        // no typesetting or trimming input in this menu
        assertFalse(group.isAssembleSyasyoku() || group.isAssembleTrimming() || group.isSelfTrimming());
    }
}
