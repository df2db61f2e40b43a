/*
 * Exercises the caption input screen inside the JavaFX app, which is started once for the class.
 * Each test builds a snap order in code with createOrder and opens SyasyokuTextInputController on
 * all of that order's photos through openInput. Every read or change of a control happens inside
 * FxTestSupport.call, which runs it on the FX thread. The tests check three things: committing
 * text stores it for both orientations and returns to the selection screen; oversized text raises
 * the over-area alert; and SyasyokuDataDetail.outputToFile renders a PNG of the item's size.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;

class SyasyokuInputTest {

    @BeforeAll
    static void start() throws Exception {
        // Every later FxTestSupport call in this class depends on the application started here.
        FxTestSupport.startApp();
    }

    /** A snap order at the snap typesetting step whose sub-event asks for the L item with a caption. */
    private static Order createOrder() throws Exception {
        Order order = new Order(MenuType.SNAPSNAP);
        GoodsSampleSetting setting = new GoodsSampleSetting();
        GoodsSampleTypeSetting snap = new GoodsSampleTypeSetting(PhotoType.SNAP, true);
        snap.setItemId("jpit100103");
        setting.addTypeSettingList(snap);
        order.setGoodsSampleSetting(setting);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SNAP).get(0).addSubEvent();
        subEvent.setName("運動会");
        // Each createOrder call gets its own temporary directory, so the photo files of separate
        // tests never share a folder.
        File dir = Files.createTempDirectory("photos").toFile();
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "p" + i + ".jpg");
            // A blank 300 x 200 JPEG is written to disk. The same size is then recorded on the
            // photo info before photo.copy() is called.
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
            OrderPhotoInfo photo = subEvent.addPhoto(file);
            photo.setWidth(300);
            photo.setHeight(200);
            photo.copy();
        }
        // The order is placed at the step that the input screen opened by openInput serves.
        order.setInputStep(InputStep.SYASYOKU_INPUT_SNAP);
        return order;
    }

    private static List<OrderPhotoInfo> photos(Order order) {
        return order.getAllOrderPhotoInfoStream().collect(Collectors.toList());
    }

    private static SyasyokuTextInputController openInput(Order order) throws Exception {
        // The controller is built and shown on the FX thread and then handed back to the test
        // thread, so tests can reach its fields later.
        return FxTestSupport.call(() -> {
            SyasyokuTextInputController controller = new SyasyokuTextInputController(order,
                    order.getSubEventList(PhotoType.SNAP), photos(order));
            NeosApp.showScreen(controller);
            return controller;
        });
    }

    private static void click(Button button) throws Exception {
        FxTestSupport.call(() -> {
            // The commit button is driven by a MOUSE_CLICKED event rather than fire(). The event
            // is a synthetic primary single click with no modifiers.
            button.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
        // the commit runs on a later pulse
        FxTestSupport.call(() -> null);
    }

    @Test
    void commitStoresTheCaptionForEachOrientationAndTheSelectionShowsItDone() throws Exception {
        Order order = createOrder();
        SyasyokuTextInputController controller = openInput(order);
        // The commit button belongs to the nested buttons controller, not to the text input
        // controller itself.
        Button commit = controller.syasyokuInputButtonsController.getCommitButton();
        FxTestSupport.call(() -> {
            TextArea text = FxTestSupport.lookup("#syasyokuTextArea");
            text.setText("2024 運動会");
            return null;
        });

        // photos without EXIF orientation need the landscape and then the portrait caption
        click(commit);
        FxTestSupport.call(() -> {
            // After the first commit the text area is locked, even though a second commit is still
            // needed for the other orientation.
            assertFalse(((TextArea) FxTestSupport.lookup("#syasyokuTextArea")).isEditable());
            return null;
        });
        // The dialog answer is queued before the click, because the confirmation dialog opens
        // during the second commit.
        FxTestSupport.clickInDialogLater("#yesButton");
        click(commit);
        // answering the PreConfirmDialog leads back to the selection screen
        for (int i = 0; i < 100 && FxTestSupport.call(() -> FxTestSupport.lookup("#selectionTableView") == null); i++) {
            Thread.sleep(100);
        }

        // Both photos land in one input group, so a single SyasyokuData holds the text for both
        // orientations.
        String group = photos(order).get(0).getSyasyokuInputGroup();
        assertEquals(group, photos(order).get(1).getSyasyokuInputGroup());
        SyasyokuData data = order.getSyasyokuData(group);
        assertEquals("2024 運動会", data.getLandscapeDetail().getText());
        assertEquals("2024 運動会", data.getPortraitDetail().getText());
        assertEquals(List.of(group), order.getSyasyokuInputGroupList());
        FxTestSupport.call(() -> {
            assertInstanceOf(TableView.class, FxTestSupport.lookup("#selectionTableView"));
            // The badge counting photos without a caption is hidden, because the only group now
            // has text.
            assertFalse(FxTestSupport.lookup("#unsetSyasyokuCountBadge").isVisible());
            return null;
        });
    }

    @Test
    void textOutsideThePrintableAreaShowsTheAlert() throws Exception {
        SyasyokuTextInputController controller = openInput(createOrder());
        FxTestSupport.call(() -> {
            ((TextArea) FxTestSupport.lookup("#syasyokuTextArea")).setText("写植");
            // Layout is forced so that the overflow check measures the new text before the label
            // is read.
            NeosApp.stage.getScene().getRoot().layout();
            assertFalse(controller.overAlertLabel.isVisible());

            // At size 99 the same two characters no longer fit the printable area, which turns on
            // both the label and the red box.
            controller.fontSizeSpinner.getValueFactory().setValue(99);
            NeosApp.stage.getScene().getRoot().layout();
            assertTrue(controller.overAlertLabel.isVisible());
            assertTrue(((Label) FxTestSupport.lookup("#targetFileLabel")).getStyleClass().contains("red-box"));
            return null;
        });
    }

    @Test
    void outputToFileWritesAnImageOfTheItemSizeWithTheText() throws Exception {
        Order order = createOrder();
        File file = new File(order.getSaveDir(), "caption.png");
        FxTestSupport.call(() -> {
            // The service is built on the FX thread, and the detail it returns is the one rendered
            // to file.
            SyasyokuDataDetail detail = new SyasyokuInputService(photos(order), order).getSyasyokuDataDetail();
            detail.setText("2024 運動会");
            detail.outputToFile(file);
            return null;
        });

        BufferedImage image = ImageIO.read(file);
        // L: 127 x 89 mm at 300 dpi
        assertEquals(1500, image.getWidth());
        assertEquals(1051, image.getHeight());
        // the band (the lowest 10 mm) is white with dark text; above it the image is transparent
        assertEquals(0, image.getRGB(750, 100) >>> 24);
        boolean hasText = false;
        for (int x = 0; x < image.getWidth(); x++) {
            // The band is 10 mm / 25.4 x 300 = 118 px high, so it covers rows 933 to 1050. A pixel
            // whose low byte (blue) is under 0x80 counts as dark text.
            for (int y = 1051 - 118; y < image.getHeight(); y++) {
                hasText |= (image.getRGB(x, y) & 0xFF) < 0x80;
            }
        }
        assertTrue(hasText);
    }
}
