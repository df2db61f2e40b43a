/*
 * Shows the photo selection screen for a fresh Order and feeds it files as DRAG_DROPPED events
 * that carry a hand-built Dragboard, the same way a real drop reaches the handler. It then checks
 * the resulting sub-events, photos, absentee lists and counter labels. The test JPEGs are written
 * by folder into a per-test temporary directory at 64 by 48 pixels. Reading the dropped files
 * continues after the drop call returns, so tests poll either the next button's disabled state or
 * a value captured from a dialog, for up to about 30 seconds. Dialog readers are queued with
 * runLater before the action that opens the dialog.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.node.ThumbnailPane;

/**
 * The photo-selection screen: files dropped on its drop panes (through the same handler a real drop
 * calls) become sub-events whose photos the acceptor reads and copies.
 */
class SubEventControllerTest {

    /**
     * JUnit gives each test a new temporary directory, so folders with the same name in different
     * tests do not clash.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
    }

    @Test
    void droppedFolderBecomesSubEventWithItsAcceptedPhotos() throws Exception {
        File folder = folder("運動会", "a1.jpg", "a2.jpg", "a3.jpg");
        Order order = openScreen(MenuType.SNAPSNAP);

        // Pane 0 feeds the SNAP list; the folder's name becomes the sub-event's name.
        drop(0, folder);
        waitUntilAccepted();

        List<SubEvent> subEvents = order.getSubEventList(PhotoType.SNAP);
        assertEquals(1, subEvents.size());
        assertEquals("運動会", subEvents.get(0).getName());
        List<OrderPhotoInfo> photos = subEvents.get(0).getReadOnlyPhotoList();
        // The photos keep the order of the dropped folder's files, and each one is copied with its
        // size read from the JPEG.
        assertEquals(List.of("a1.jpg", "a2.jpg", "a3.jpg"),
                photos.stream().map(OrderPhotoInfo::getName).collect(Collectors.toList()));
        for (OrderPhotoInfo photo : photos) {
            assertTrue(photo.getCopiedFile().isFile());
            assertEquals(64, photo.getWidth());
            assertEquals(48, photo.getHeight());
        }
        // The counter shows the number of accepted snap photos.
        assertEquals("3", FxTestSupport.call(() -> ((Label) FxTestSupport.lookup("#snapNumberLabel")).getText()));
    }

    @Test
    void fileThatIsNotJpegIsRefusedWithItsMessage() throws Exception {
        File folder = folder("集合", "b1.jpg");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // This writes PNG data under a .jpg name, so only its content marks it as bad.
        ImageIO.write(image, "png", new File(folder, "bad.jpg"));
        Order order = openScreen(MenuType.SNAPSNAP);

        AtomicReference<List<String>> alerts = new AtomicReference<>();
        // The reader is queued before the drop so it is waiting when the error dialog opens; it
        // copies the list before the dialog closes.
        readAndCloseDialogLater(root -> alerts.set(List.copyOf(
                ((ListView<String>) root.lookup("#errorMessageListView")).getItems())), "#cancelButton");
        // Pane 1 feeds the GROUP list.
        drop(1, folder);
        waitUntil(() -> alerts.get() != null);

        assertEquals(List.of("bad.jpgの、JPEG構造が正しくありません"), alerts.get());
        SubEvent subEvent = order.getSubEventList(PhotoType.GROUP).get(0);
        // The refused file is only reported; the valid file in the same folder is still added.
        assertEquals(List.of("b1.jpg"), subEvent.getReadOnlyPhotoList().stream()
                .map(OrderPhotoInfo::getName).collect(Collectors.toList()));
        assertEquals("1", FxTestSupport.call(() -> ((Label) FxTestSupport.lookup("#errorNumberLabel")).getText()));
    }

    @Test
    void nextRefusesOrderWithoutPhotos() throws Exception {
        Order order = openScreen(MenuType.SHOMEI);

        AtomicReference<String> message = new AtomicReference<>();
        // Queued before next, whose message dialog stays open until the close button is fired.
        readAndCloseDialogLater(root -> message.set(((Label) root.lookup("#messageLabel")).getText()), "#closeButton");
        FxTestSupport.call(() -> {
            ((Button) FxTestSupport.lookup("#nextButton")).fire();
            return null;
        });

        assertEquals("写真が登録されていません。", message.get());
        // The refusal keeps the order on the photo selection step.
        assertEquals(InputStep.PHOTO_SELECTION, order.getInputStep());
    }

    @Test
    void sameAbsenteeDroppedTwiceIsAddedOnce() throws Exception {
        File folder = folder("集合", "a1.jpg");
        File absentee = new File(folder("欠席", "x1.jpg"), "x1.jpg");
        Order order = openScreen(MenuType.SNAPSNAP);
        drop(1, folder);
        waitUntilAccepted();
        FxTestSupport.call(() -> {
            ((TableView<?>) FxTestSupport.lookup("#orderPhotoTableView")).getSelectionModel().select(0);
            return null;
        });

        dropOn("#absenteePhotoListPane", absentee);
        waitUntilAccepted();
        dropOn("#absenteePhotoListPane", absentee); // the photo already has it
        waitUntilAccepted();

        OrderPhotoInfo photo = order.getSubEventList(PhotoType.GROUP).get(0).getReadOnlyPhotoList().get(0);
        // After two drops of the same file, the photo holds a single absentee photo.
        assertEquals(1, photo.getReadOnlyAbsenteePhotoList().size());
        assertEquals("2", FxTestSupport.call(() -> ((Label) FxTestSupport.lookup("#groupNumberLabel")).getText()));
    }

    @Test
    void looseFileNamedLikeARegisteredOneMakesNewSubEvent() throws Exception {
        File folder = folder("運動会", "a1.jpg");
        File loose = new File(folder("カードB", "a1.jpg"), "a1.jpg");
        File other = new File(folder("カードC", "a1.jpg"), "a1.jpg");
        Order order = openScreen(MenuType.SNAPSNAP);
        drop(0, folder);
        waitUntilAccepted();

        // This file has the same name as the photo already registered in the selected sub-event,
        // but it comes from another folder.
        drop(0, loose); // 運動会 stays selected, but the file goes to the new sub-event
        waitUntilAccepted();
        FxTestSupport.call(() -> {
            // as a ctrl-click on the selected row does
            ((TableView<?>) FxTestSupport.lookup("#subEventTableView")).getSelectionModel().clearSelection();
            return null;
        });
        // With the selection cleared, the third same-named file becomes a third sub-event rather
        // than joining an existing one.
        drop(0, other); // AUTO numbering: the same name is allowed in another sub-event
        waitUntilAccepted();

        List<SubEvent> subEvents = order.getSubEventList(PhotoType.SNAP);
        assertEquals(3, subEvents.size());
        // getOrigFile tells the same-named photos apart by the file each one came from.
        assertEquals(loose, subEvents.get(1).getReadOnlyPhotoList().get(0).getOrigFile());
        assertEquals(other, subEvents.get(2).getReadOnlyPhotoList().get(0).getOrigFile());
    }

    @Test
    void filesThatAreAllSkippedAddNothingButShowTheirAlert() throws Exception {
        File folder = folder("運動会", "a1.jpg");
        File text = new File(folder, "memo.txt");
        // An empty text file, which is not an image.
        text.createNewFile();
        Order order = openScreen(MenuType.SNAPSNAP);
        drop(0, folder);
        waitUntilAccepted();

        drop(0, text); // no image: no new sub-event
        AtomicReference<List<String>> alerts = new AtomicReference<>();
        readAndCloseDialogLater(root -> alerts.set(List.copyOf(
                ((ListView<String>) root.lookup("#errorMessageListView")).getItems())), "#cancelButton");
        // Dropping an already registered file opens the dialog whose message list the reader
        // captures.
        dropOn("#orderPhotoListPane", new File(folder, "a1.jpg")); // already in the selected sub-event
        waitUntil(() -> alerts.get() != null);

        assertEquals(List.of("a1.jpgは登録済みです"), alerts.get());
        List<SubEvent> subEvents = order.getSubEventList(PhotoType.SNAP);
        // Neither drop added a sub-event or a photo.
        assertEquals(1, subEvents.size());
        assertEquals(1, subEvents.get(0).getReadOnlyPhotoList().size());
    }

    @Test
    void photoDraggedUnderNameSortIsTheOneMovedInTheOrder() throws Exception {
        File folder = folder("卒業式", "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        Order order = openScreen(MenuType.SNAPSNAP);
        // The files are dropped in reverse name order, so the order's list starts as d, c, b, a.
        drop(0, Stream.of("d.jpg", "c.jpg", "b.jpg", "a.jpg").map(name -> new File(folder, name)).toArray(File[]::new));
        waitUntilAccepted();
        FlowPane thumbnails = FxTestSupport.lookup("#orderPhotoImagePane");
        // The thumbnails are built after acceptance, so the test waits until all four exist.
        waitUntil(() -> FxTestSupport.call(() -> thumbnails.getChildren().size()) == 4);

        FxTestSupport.call(() -> {
            // The graphic of column 0 is the label that sorts by name when clicked, which shows
            // the thumbnails as a, b, c, d.
            Node nameSortLabel = ((TableView<?>) FxTestSupport.lookup("#orderPhotoTableView")).getColumns().get(0).getGraphic();
            nameSortLabel.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            // a b c d on screen: b is dragged onto the pane's background, which moves it to the end
            ThumbnailPane b = (ThumbnailPane) thumbnails.getChildren().get(1);
            assertEquals("b.jpg", b.getFileName());
            // The drag string is the thumbnail's toString, and dropping it on the pane itself
            // rather than on another thumbnail moves it to the end.
            thumbnails.fireEvent(new DragEvent(thumbnails, thumbnails, DragEvent.DRAG_DROPPED,
                    dragboard(DataFormat.PLAIN_TEXT, b.toString()), 10, 10, 10, 10, TransferMode.MOVE, null, thumbnails, null));
            return null;
        });

        // b went to the end while c stayed in place, so the moved photo is the one shown at index
        // 1 (b), not the order's index 1 (c).
        assertEquals(List.of("d.jpg", "c.jpg", "a.jpg", "b.jpg"), order.getSubEventList(PhotoType.SNAP).get(0)
                .getReadOnlyPhotoList().stream().map(OrderPhotoInfo::getName).collect(Collectors.toList()));
    }

    private Order openScreen(MenuType menuType) throws Exception {
        Order order = new Order(menuType);
        // The order starts on the photo selection step, which the next-button test checks it
        // keeps.
        order.setInputStep(InputStep.PHOTO_SELECTION);
        FxTestSupport.call(() -> {
            NeosApp.showScreen(new SubEventController(order));
            return null;
        });
        return order;
    }

    private File folder(String name, String... jpegNames) throws Exception {
        // mkdirs returns false without error when the folder already exists.
        File folder = dir.resolve(name).toFile();
        folder.mkdirs();
        // One 64 by 48 image is written under every name, so each file is a valid JPEG of that
        // size.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (String jpegName : jpegNames) {
            ImageIO.write(image, "jpg", new File(folder, jpegName));
        }
        return folder;
    }

    /** Drops the files on the index-th drop pane, as a drag from a file manager does. */
    private void drop(int paneIndex, File... files) throws Exception {
        FxTestSupport.call(() -> {
            // The children of the drop box are indexed panes; the tests use 0 for snap and 1 for
            // group.
            dropFiles(((VBox) FxTestSupport.lookup("#dropFileBox")).getChildren().get(paneIndex), files);
            return null;
        });
    }

    /** Drops the files on the node of the current screen with this selector. */
    private void dropOn(String selector, File... files) throws Exception {
        FxTestSupport.call(() -> {
            dropFiles(FxTestSupport.lookup(selector), files);
            return null;
        });
    }

    private static void dropFiles(Node target, File... files) throws Exception {
        // COPY with a null gesture source makes the drop look like it came from outside the
        // application.
        target.fireEvent(new DragEvent(target, target, DragEvent.DRAG_DROPPED,
                dragboard(DataFormat.FILES, List.of(files)), 10, 10, 10, 10, TransferMode.COPY, null, target, null));
    }

    /** A dragboard that holds files or a row's drag string (the toolkit's own one exists only during a real drag). */
    private static Dragboard dragboard(DataFormat format, Object content) throws Exception {
        Class<?> peerType = Class.forName("com.sun.javafx.tk.TKClipboard");
        // The proxy offers exactly one data format and returns content only for that format; other
        // boolean methods answer false and all other methods return null.
        Object peer = Proxy.newProxyInstance(peerType.getClassLoader(), new Class<?>[] {peerType},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getContentTypes":
                        return Set.of(format);
                    case "hasContent":
                        return format.equals(args[0]);
                    case "getContent":
                        return format.equals(args[0]) ? content : null;
                    default:
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // Dragboard has no public constructor, so its private static factory is called by
        // reflection with the proxy as its peer.
        Method create = Dragboard.class.getDeclaredMethod("createDragboard", peerType);
        create.setAccessible(true);
        return (Dragboard) create.invoke(null, peer);
    }

    /** Acceptance disables the next button until every file is read. */
    private static void waitUntilAccepted() throws Exception {
        waitUntil(() -> !FxTestSupport.call(() -> ((Button) FxTestSupport.lookup("#nextButton")).isDisable()));
    }

    private static void waitUntil(Check check) throws Exception {
        // The check runs at most 300 times, 100 ms apart, so about 30 seconds; the final assert
        // checks once more and fails if the condition never held.
        for (int i = 0; i < 300 && !check.ok(); i++) {
            Thread.sleep(100);
        }
        assertTrue(check.ok());
    }

    /** Reads the dialog that opens next and closes it with the given button. */
    private static void readAndCloseDialogLater(java.util.function.Consumer<Node> reader, String closeSelector) {
        // Only a window that contains the close selector counts, so a different dialog is passed
        // over and the search is queued again until a matching one appears.
        Platform.runLater(() -> Window.getWindows().stream()
                .filter(w -> w != NeosApp.stage && w.isShowing() && w.getScene().getRoot().lookup(closeSelector) != null)
                .findFirst()
                .ifPresentOrElse(w -> {
                    reader.accept(w.getScene().getRoot());
                    // The close button is looked up again after the reader runs, so a reader that
                    // changes the dialog cannot leave a stale node to fire.
                    ButtonBase close = (ButtonBase) w.getScene().getRoot().lookup(closeSelector);
                    assertNotNull(close);
                    close.fire();
                }, () -> readAndCloseDialogLater(reader, closeSelector)));
    }

    /**
     * Unlike a Supplier, this lets polled checks throw the checked exceptions from
     * FxTestSupport.call.
     */
    private interface Check {
        boolean ok() throws Exception;
    }
}
