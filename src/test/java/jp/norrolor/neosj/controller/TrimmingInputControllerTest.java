/*
 * Tests trimming input in two ways. The UI tests go through openEditorOn, which ticks photos on
 * TrimmingSelectionGroupController and opens the editor; they then use the zoom icons, the Space,
 * Ctrl+Z and Ctrl+Shift+Z keys, and the commit button. The other tests call TrimmingInputService,
 * OrderPhotoInfo.saveTrimmingFile and TrimmingPhotoInfo directly. Every test starts from
 * createOrder: one self-trimming sub-event with a landscape, a portrait and a landscape photo.
 * Stored trimming data is keyed by the MD5 hex of the original file path joined to the sub-event
 * id, and the tests rebuild that key to look it up.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.apache.commons.codec.digest.DigestUtils;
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
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.TrimmingDataDetail;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoInfo;
import jp.norrolor.neosj.feature.tableView.TrimmingSelectionTableProperty;
import jp.norrolor.neosj.feature.trimming.TrimmingInputService;

class TrimmingInputControllerTest {

    @BeforeAll
    static void start() throws Exception {
        // Every later FxTestSupport call in this class depends on the application started here.
        FxTestSupport.startApp();
    }

    @Test
    void trimTwoPhotosUndoOnceAndCommitStoresTheFramesUnderEachPhotosKey() throws Exception {
        Order order = createOrder();
        List<OrderPhotoInfo> photos = order.getAllOrderPhotoInfoStream().toList();
        openEditorOn(order, photos.get(0), photos.get(1));

        FxTestSupport.call(() -> {
            // Three zoom-in clicks are made around a Space press, followed by a single Ctrl+Z
            // undo. The label is read only after that undo, and both committed photos are later
            // expected at 105 percent.
            clickIcon("#zoomInButtonIC");
            press(KeyCode.SPACE, false, false);
            clickIcon("#zoomInButtonIC");
            clickIcon("#zoomInButtonIC");
            press(KeyCode.Z, true, false);
            assertEquals("105", this.<Label>lookup("#currentZoomPercentage").getText());
            return null;
        });
        // The "yes" answer is queued before the commit, because the confirmation dialog opens
        // during the commit.
        FxTestSupport.clickInDialogLater("#yesButton");
        FxTestSupport.call(() -> {
            // The commit button is found by its visible label through button(), not by an id.
            button("確定").fireEvent(click());
            return null;
        });

        for (OrderPhotoInfo photo : photos.subList(0, 2)) {
            // The key is rebuilt exactly as the program forms it: the MD5 hex of the original path
            // string followed by the sub-event id.
            String key = DigestUtils.md5Hex(photo.getOrigFile().toString() + photo.getSubEvent().getSubEventId());
            TrimmingData data = order.getTrimmingData(key);
            assertEquals(key, photo.getTrimmingInputGroup());
            assertTrue(data.getTrimmingDataDetail().isHasTrimming());
            assertEquals(105.0, data.getTrimmingDataDetail().getZoomPercentage());
        }
        // The third photo was never ticked, so it has no trimming detail at all.
        assertNull(photos.get(2).getTrimmingDataDetail());
        // back on the selection screen, the two photos show as done
        FxTestSupport.call(() -> {
            // The selection screen is back in place, so its table can be read in the same FX call.
            List<TrimmingSelectionTableProperty> rows = this.<TableView<TrimmingSelectionTableProperty>>lookup("#selectionTableView").getItems();
            // Sub-event header rows are filtered out. The first Label in each photo row's HBox
            // holds the status, which is empty for the untouched third photo.
            assertEquals(List.of("作業済み", "作業済み", ""), rows.stream().filter(r -> !r.isSubEventRow())
                    .map(r -> ((Label) ((HBox) r.trimmingTextBoxProperty().get()).getChildren().get(0)).getText()).toList());
            return null;
        });
    }

    @Test
    void undoAndRedoRestoreTheFrameTakenOverFromThePreviousPhoto() throws Exception {
        Order order = createOrder();
        List<OrderPhotoInfo> photos = order.getAllOrderPhotoInfoStream().toList();
        // a landscape photo, then a portrait one: applying the previous trimming turns the frame
        openEditorOn(order, photos.get(0), photos.get(1));

        FxTestSupport.call(() -> {
            // Space is pressed first, so the editor is on the second, portrait photo when the
            // previous photo's trimming is loaded.
            press(KeyCode.SPACE, false, false);
            AnchorPane item = lookup("#itemSizePane");
            // The width of the item pane is the measure of the frame's orientation, and it is read
            // before and after loading.
            double portraitWidth = item.getMaxWidth();
            // Loading the previous landscape trimming changes the pane's maximum width, and that
            // change is what the undo and redo below must reverse and repeat.
            lookup("#loadPrevTrimmingButton").fireEvent(click());
            double landscapeWidth = item.getMaxWidth();
            assertNotEquals(portraitWidth, landscapeWidth);

            // Ctrl+Z brings back the portrait width. Ctrl+Shift+Z (the third argument is shift)
            // redoes the change to the landscape width. The margin warning stays hidden after
            // each.
            press(KeyCode.Z, true, false);
            assertEquals(portraitWidth, item.getMaxWidth());
            assertFalse(lookup("#marginWarning").isVisible());
            press(KeyCode.Z, true, true);
            assertEquals(landscapeWidth, item.getMaxWidth());
            assertFalse(lookup("#marginWarning").isVisible());
            return null;
        });
    }

    @Test
    void orientationAnswersFollowTheCurrentPhoto() throws Exception {
        Order order = createOrder();
        List<OrderPhotoInfo> photos = order.getAllOrderPhotoInfoStream().toList();
        FxTestSupport.call(() -> {
            // The service covers only the first two photos: one landscape photo followed by one
            // portrait photo.
            TrimmingInputService service = new TrimmingInputService(photos.subList(0, 2), order);
            // On the first, landscape photo the service still expects input for the other
            // orientation, and text entry is allowed.
            assertTrue(service.needsNextOrientationInput());
            assertTrue(service.isPossibleInputText());
            // the portrait photo needs no portrait input after it, and its text waits for it
            service.nextPhotoInfo();
            assertFalse(service.needsNextOrientationInput());
            assertFalse(service.isPossibleInputText());
            return null;
        });
    }

    @Test
    void trimmedJpegHasTheItemsAspectWithItsFrame() throws Exception {
        Order order = createOrder();
        OrderPhotoInfo photo = order.getAllOrderPhotoInfoStream().findFirst().get();
        // The TrimmingData is made by hand, under the same key the editor would use, so
        // saveTrimmingFile finds it without any UI.
        TrimmingData data = new TrimmingData();
        data.setTrimmingInputGroup(DigestUtils.md5Hex(photo.getOrigFile().toString() + photo.getSubEvent().getSubEventId()));
        data.setTrimmingDataDetail(new TrimmingDataDetail());
        data.getTrimmingDataDetail().setHasTrimming(true);
        data.getTrimmingDataDetail().setZoomPercentage(120);
        order.addTrimmingData(data);

        // 六切 254 x 203 mm, frame included
        photo.saveTrimmingFile();
        BufferedImage trimmed = ImageIO.read(photo.getTrimmingFile());
        // The ratio is checked within 0.01. 254 / 203 is about 1.251, the landscape frame of the
        // item.
        assertEquals(254.0 / 203.0, (double) trimmed.getWidth() / trimmed.getHeight(), 0.01);

        // Toggling the frame turns it to portrait, so the expected ratio becomes 203 / 254, about
        // 0.799.
        data.getTrimmingDataDetail().setToggleFrame(true);
        photo.saveTrimmingFile();
        trimmed = ImageIO.read(photo.getTrimmingFile());
        assertEquals(203.0 / 254.0, (double) trimmed.getWidth() / trimmed.getHeight(), 0.01);
    }

    @Test
    void copiedPhotoThatIsNotAJpegIsTrimmed() throws Exception {
        Order order = createOrder();
        OrderPhotoInfo photo = order.getAllOrderPhotoInfoStream().findFirst().get();
        // PNG data is written under the copied file's existing name, so the content no longer
        // matches the file's JPEG-style name.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", photo.getCopiedFile());
        TrimmingData data = new TrimmingData();
        data.setTrimmingInputGroup(DigestUtils.md5Hex(photo.getOrigFile().toString() + photo.getSubEvent().getSubEventId()));
        data.setTrimmingDataDetail(new TrimmingDataDetail());
        // Neither the trimming flag nor the zoom is set here, yet the output still takes the
        // item's 254:203 shape.
        order.addTrimmingData(data);

        photo.saveTrimmingFile();
        BufferedImage trimmed = ImageIO.read(photo.getTrimmingFile());
        assertEquals(254.0 / 203.0, (double) trimmed.getWidth() / trimmed.getHeight(), 0.01);
    }

    @Test
    void thumbnailsOfACustomTypeImageAndOfAPhotoNotYetCopied() throws Exception {
        Order order = createOrder();
        OrderPhotoInfo photo = order.getAllOrderPhotoInfoStream().findFirst().get();
        // a 16-bit PNG decodes as BufferedImage.TYPE_CUSTOM
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        // A 16-bit unsigned-short sRGB raster with no alpha is written as PNG, which gives the
        // custom image type described above.
        ImageIO.write(new BufferedImage(cm, cm.createCompatibleWritableRaster(600, 400), false, null), "png", photo.getCopiedFile());
        // opening the editor makes the thumbnail
        new TrimmingInputService(List.of(photo), order);
        // The thumbnail comes out 2000 px wide, even though the source image is only 600 px wide.
        assertEquals(2000, ImageIO.read(new TrimmingPhotoInfo(photo, null).getThumbnailFile()).getWidth());

        // before the copy, the original file is shown
        File file = Files.createTempFile("photo", ".jpg").toFile();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // This photo is added without copy(), so only its original file exists.
        OrderPhotoInfo notCopied = photo.getSubEvent().addPhoto(file);
        // Before the copy, the thumbnail image's URL ends with the original file's name.
        assertTrue(new TrimmingPhotoInfo(notCopied, null).getThumbnailImage().getUrl().endsWith(file.getName()));
    }

    /** A group-photo order whose one sub-event asks for self trimming on 六切: a landscape, a portrait and a landscape photo. */
    private static Order createOrder() throws Exception {
        Order order = new Order(MenuType.GROUP_PHOTO);
        GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.GROUP_PHOTO, true);
        setting.setItemId("jpit300101");
        setting.setSelfTrimming(true);
        GoodsSampleSetting goods = new GoodsSampleSetting();
        goods.addTypeSettingList(setting);
        order.setGoodsSampleSetting(goods);
        order.setInputStep(InputStep.TRIMMING_INPUT);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.GROUP_PHOTO).get(0).addSubEvent();
        subEvent.setName("1組");
        // The sizes 600x400, 400x600 and 600x450 give the landscape, portrait and landscape photos
        // in that order. The third photo has a 4:3 shape instead of 3:2.
        for (int[] size : new int[][] {{600, 400}, {400, 600}, {600, 450}}) {
            File file = Files.createTempFile("photo", ".jpg").toFile();
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "jpg", file);
            OrderPhotoInfo photo = subEvent.addPhoto(file);
            photo.copy();
            photo.setWidth(size[0]);
            photo.setHeight(size[1]);
        }
        return order;
    }

    /** Shows the selection screen, ticks the photos and opens the trimming screen on them. */
    private void openEditorOn(Order order, OrderPhotoInfo... photos) throws Exception {
        FxTestSupport.call(() -> {
            // The selection screen is shown first, because the trimming editor is opened from its
            // button.
            NeosApp.showScreen(new TrimmingSelectionGroupController(order));
            // Only rows whose photo is among the arguments get ticked. Sub-event rows and any
            // other photos stay unticked.
            this.<TableView<TrimmingSelectionTableProperty>>lookup("#selectionTableView").getItems().stream()
                    .filter(r -> Arrays.asList(photos).contains(r.getOrderPhotoInfo()))
                    .forEach(r -> r.getCheckBox().setSelected(true));
            ((javafx.scene.control.ButtonBase) button("トリミングする")).fire();
            // the editor sits in a SplitPane, whose parts can be looked up once its skin is made
            NeosApp.stage.getScene().getRoot().applyCss();
            // The whole UI step runs in one FX call, so the editor is shown and styled before the
            // test continues.
            return null;
        });
    }

    /**
     * The generic type lets a caller choose the node type with this.<T>lookup, without casting.
     */
    private <T extends Node> T lookup(String selector) {
        return FxTestSupport.lookup(selector);
    }

    /**
     * Returns the first node with the "button" style class whose label equals the text. The call
     * to get() throws if no such button is shown.
     */
    private static Node button(String text) {
        return NeosApp.stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()))
                .findFirst().get();
    }

    private void clickIcon(String iconSelector) {
        // The icon is found by its id, but the click is sent to its parent, the container that
        // holds it.
        lookup(iconSelector).getParent().fireEvent(click());
    }

    private static MouseEvent click() {
        // A new synthetic primary single click is made at (0, 0), with no modifiers and with the
        // primary-down, synthesized and still-since-press flags set.
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null);
    }

    private static void press(KeyCode code, boolean control, boolean shift) {
        // KeyEvent takes shift before control, which is the reverse of this method's parameter
        // order. The event is fired at the scene root.
        NeosApp.stage.getScene().getRoot().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, control, false, false));
    }
}
