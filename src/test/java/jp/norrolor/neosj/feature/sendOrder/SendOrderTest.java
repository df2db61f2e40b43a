/*
 * Tests order sending end to end and checks the net_order XML. A separate JVM runs
 * stubs/OrderServerStub.java on a free local port, a system property points the program at that
 * port, and the server stores what it receives under stubDir/orders/<save dir name>. The UI tests
 * open OrderMethodSelectionController or UploadController on orders built in code, then poll the
 * order saved on disk with waitFor until a send state is reached. Image ids are then compared with
 * what arrived. The XML tests use no server: netOrderXml assigns the ids and numbers a send would,
 * and marshals NetOrderGenerator's output for XPath checks.
 */
package jp.norrolor.neosj.feature.sendOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXB;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.controller.OrderMethodSelectionController;
import jp.norrolor.neosj.controller.UploadController;

/**
 * Sending through SendOrderWatchTask, SendOrderThread and NeosApi against the stand-in order server
 * (stubs/OrderServerStub.java, started as the README says), and the net_order XML.
 */
class SendOrderTest {

    /**
     * This temporary root holds the input images, the server's store, the export folder and the
     * server log.
     */
    private static Path work;
    private static Path stubDir;
    /**
     * The port is chosen once by binding port 0 and closing the socket. Each restart of the server
     * reuses it, so the URL property stays correct.
     */
    private static int port;
    /**
     * This is the server process currently running. It is null until the first startStub call.
     */
    private static Process stub;

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
        work = Files.createTempDirectory("neosj-send");
        stubDir = work.resolve("server");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The property is set before any test runs, so the program's calls reach the local port.
        System.setProperty(NeosApi.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @AfterAll
    static void stop() throws Exception {
        // The server process is ended after all tests, whichever test started it last.
        stopStub();
    }

    @Test
    void snapOrderIsSentWithEveryImage() throws Exception {
        // The server is started only if it is not already alive, because an earlier test may have
        // left it running.
        startStub();
        Order order = snapOrder();
        order.setInputStep(InputStep.ORDER_METHOD_SELECTION);
        FxTestSupport.call(() -> {
            NeosApp.showScreen(new OrderMethodSelectionController(order));
            return null;
        });
        // a new order starts in net mode; export without a chosen folder is refused
        FxTestSupport.clickInDialogLater("#closeButton");
        FxTestSupport.call(() -> {
            assertTrue(FxTestSupport.<RadioButton>lookup("#netRadioButton").isSelected());
            FxTestSupport.<RadioButton>lookup("#fileRadioButton").fire();
            FxTestSupport.<Button>lookup("#nextButton").fire();
            return null;
        });
        // The refusal leaves the order at the method selection step.
        assertEquals(InputStep.ORDER_METHOD_SELECTION, order.getInputStep());
        FxTestSupport.call(() -> {
            FxTestSupport.<RadioButton>lookup("#netRadioButton").fire();
            FxTestSupport.<Button>lookup("#nextButton").fire();
            return null;
        });
        // In net mode, Next moves the order on to the send step at once; the sending itself
        // continues on other threads.
        assertEquals(InputStep.SEND_DATA, order.getInputStep());

        // The state is read from the order as saved on disk, so the returned copy carries the ids
        // that the send assigned.
        Order sent = waitFor(order, SendState.COMPLETE);
        waitForText("#sendProgressLabel", "送信完了しました。");
        FxTestSupport.call(() -> {
            FxTestSupport.<Button>lookup("#sendOrderAtBackgroundButton").fire();
            return null;
        });
        // Every photo id and caption id must be present among the files the server stored, with
        // nothing extra.
        assertEquals(expectedImageIds(sent), receivedImageIds(sent));
        // The receipt URL ends with the order's save directory name plus .pdf.
        assertTrue(sent.getSendOrderInfo().getReceiptUrl().endsWith("/receipt/" + order.getSaveDir().getName() + ".pdf"));
        Document netOrder = parse(stubDir.resolve("orders/" + order.getSaveDir().getName() + "/net_order.xml"));
        assertEquals(sent.getSendOrderInfo().getNetOrderId(), xpath(netOrder, "/net_order/id"));
    }

    @Test
    void lostConnectionParksTheOrderUntilTheServerIsBack() throws Exception {
        // The server is stopped first, so the send fails at its first server call.
        stopStub();
        Order order = groupPhotoOrder();
        // Constructing UploadController alone starts the send; it is never shown.
        new UploadController(order);

        // The parked order records GETTING_OKYAKUSAMA_BANGO as the step it was suspended at.
        assertEquals(SendState.GETTING_OKYAKUSAMA_BANGO,
                waitFor(order, SendState.SEND_RETRY_WAIT).getSendOrderInfo().getSuspendSendState());
        // The server comes back on the same port, so the waiting send can continue without any
        // change.
        startStub();
        Order sent = waitFor(order, SendState.COMPLETE);
        assertEquals(expectedImageIds(sent), receivedImageIds(sent));
    }

    @Test
    void fileModeWritesTheExportAndOrderSheetIntoTheChosenFolder() throws Exception {
        startStub();
        Order order = snapOrder();
        order.setInputStep(InputStep.ORDER_METHOD_SELECTION);
        Path exportDir = Files.createDirectories(work.resolve("export"));
        // File mode and the export folder are set before the screen opens. The screen therefore
        // shows the folder, and Next proceeds without a dialog.
        order.getSendOrderInfo().setImportMode(ImportMode.IMPORT_MODE_FILE);
        order.getSendOrderInfo().setExportDir(exportDir.toFile());
        FxTestSupport.call(() -> {
            NeosApp.showScreen(new OrderMethodSelectionController(order));
            assertEquals(exportDir.toString(), FxTestSupport.<TextField>lookup("#exportDirTextField").getText());
            FxTestSupport.<Button>lookup("#nextButton").fire();
            return null;
        });

        Order sent = waitFor(order, SendState.COMPLETE);
        waitForText("#sendProgressLabel", "出力完了しました。");
        FxTestSupport.call(() -> {
            FxTestSupport.<Button>lookup("#sendOrderAtBackgroundButton").fire();
            return null;
        });
        // The export is written to a folder named after the save directory name with "_1" added.
        Path media = exportDir.resolve(order.getSaveDir().getName() + "_1");
        // The file is read as ISO-8859-1, so each byte maps to one character and the "%PDF-"
        // header compares without decoding errors.
        assertTrue(Files.readString(media.resolve("order_sheet.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        assertEquals(sent.getSendOrderInfo().getNetOrderId(), xpath(parse(media.resolve("net_order.xml")), "/net_order/id"));
        assertEquals(expectedImageIds(sent), idsIn(media.resolve("images")));
        // Japanese text stays intact in what the server keeps and in the export (where the default
        // charset is not UTF-8: mvn test -DargLine=-Dfile.encoding=windows-31j)
        for (Path dir : List.of(stubDir.resolve("orders/" + order.getSaveDir().getName()), media)) {
            assertEquals("運動会", xpath(parse(dir.resolve("net_event.xml")), "/net_event/name"));
            assertEquals("運動会", xpath(parse(dir.resolve("net_order.xml")), "//sample_title/title"));
        }
    }

    @Test
    void netOrderXmlOfSnapAndGroupPhotoOrders() throws Exception {
        Document snap = netOrderXml(snapOrder());
        assertEquals("1", xpath(snap, "/net_order/type"));
        // The snap order has two items: the snap item first, then the group item.
        assertEquals("jpit100103 jpit200101", xpathAll(snap, "/net_order/items/item/id"));
        assertEquals("1 2", xpathAll(snap, "/net_order/item_category_info/category_info/type"));
        // The ids follow the order netOrderXml numbers photos in: the two snap photos, the group
        // photo, then its absentee photo.
        assertEquals("S00014200000001 S00014200000002 S00014200000003 S00014200000004",
                xpathAll(snap, "/net_order/items/item/images/image/id"));
        // the group sub-event trims itself: item trimming 2, its photo trim indication 3, and it has absentee info
        assertEquals("1 2", xpathAll(snap, "/net_order/items/item/trimming"));
        // The first image of the second item is the self-trimmed group photo.
        assertEquals("3", xpath(snap, "/net_order/items/item[2]/images/image[1]/trim_indication"));
        assertEquals("2", xpath(snap, "/net_order/items/item[2]/absentee_info/margin"));
        assertEquals("運動会", xpath(snap, "/net_order/items/item[1]/sample_title/title"));

        Document groupPhoto = netOrderXml(groupPhotoOrder());
        assertEquals("3", xpath(groupPhoto, "/net_order/type"));
        assertEquals("4", xpathAll(groupPhoto, "/net_order/item_category_info/category_info/type"));
        assertEquals("jpit300101", xpath(groupPhoto, "/net_order/items/item/id"));
        assertEquals("jpdt300101", xpath(groupPhoto, "/net_order/items/item/template_id"));
        assertEquals("2", xpath(groupPhoto, "/net_order/item_category_info/category_info/image_num"));
    }

    @Test
    void netOrderXmlOfShomeiOrderWithTwoSizes() throws Exception {
        Order order = new Order(MenuType.SHOMEI);
        GoodsSampleSetting setting = new GoodsSampleSetting();
        GoodsSampleTypeSetting common = new GoodsSampleTypeSetting(PhotoType.SHOMEI, true);
        common.setItemId("jpit400101");
        ShomeiSetting shomei = common.getShomeiSetting();
        shomei.setAssembleTrimming(true);
        shomei.setPunching(true);
        ShomeiSizeSetting small = new ShomeiSizeSetting();
        small.setItemId("jpit400101");
        small.setTopOffsetLabo(false);
        small.setTopOffset(5);
        ShomeiSizeSetting large = new ShomeiSizeSetting();
        large.setItemId("jpit400102");
        shomei.setSizeSettingList(new ArrayList<>(List.of(small, large)));
        setting.addTypeSettingList(common);
        order.setGoodsSampleSetting(setting);
        subEvent(order, PhotoType.SHOMEI, "1組", 1);
        SubEvent second = subEvent(order, PhotoType.SHOMEI, "2組", 1);

        Document doc = netOrderXml(order);
        // The shomei order uses a type of its own, distinct from the snap and group-photo orders.
        assertEquals("2", xpath(doc, "/net_order/type"));
        // one item per size of each sub-event
        assertEquals("1 2 3 4", xpathAll(doc, "/net_order/items/item/seq"));
        assertEquals("jpit400101 jpit400102 jpit400101 jpit400102", xpathAll(doc, "/net_order/items/item/id"));
        assertEquals("jpdt400101 jpdt400102 jpdt400101 jpdt400102", xpathAll(doc, "/net_order/items/item/template_id"));
        assertEquals("1 1 1 1", xpathAll(doc, "/net_order/items/item/trimming"));
        assertEquals("jpit400101 jpit400102 jpit400101 jpit400102", xpathAll(doc, "/net_order/shomei_info/item/id"));
        // only the size with its own top offset sends it
        assertEquals("5 5", xpathAll(doc, "/net_order/shomei_info/item/y_offset"));
        assertEquals("1 1 1 1", xpathAll(doc, "/net_order/shomei_info/item/punching"));
        assertEquals("jpit400101", xpath(doc, "/net_order/item_category_info/category_info/item_id"));
        // There is one photo in each of the two sub-events, so the count is 2.
        assertEquals("2", xpath(doc, "/net_order/item_category_info/category_info/image_num"));

        // the second sub-event gets its own one-size setting: the numbers still run on without overlap
        GoodsSampleTypeSetting oneSize = new GoodsSampleTypeSetting(PhotoType.SHOMEI, false);
        oneSize.getShomeiSetting().setSizeSettingList(new ArrayList<>(List.of(large)));
        setting.addTypeSettingList(oneSize);
        // The second sub-event now points to the one-size setting by id, while the third sub-event
        // uses the common setting. That gives 2 + 1 + 2 = 5 items.
        second.setGoodsSampleTypeSettingId(oneSize.getId());
        subEvent(order, PhotoType.SHOMEI, "3組", 1);
        doc = netOrderXml(order);
        assertEquals("1 2 3 4 5", xpathAll(doc, "/net_order/items/item/seq"));
        assertEquals("jpit400101 jpit400102 jpit400102 jpit400101 jpit400102", xpathAll(doc, "/net_order/items/item/id"));
    }

    @Test
    void netOrderSampleNumbersSkipPhotosWithoutOne() throws Exception {
        Order order = groupPhotoOrder();
        SubEvent subEvent = order.getAllSubEvent().findFirst().get();
        // A third photo is added to the group-photo sub-event and copied.
        subEvent.addPhoto(writeImage(work.resolve("in/3年1組3.jpg").toFile(), 1200, 800, "jpg")).copy();
        List<OrderPhotoInfo> photos = subEvent.getAllOrderPhotoInfoStream().toList();
        photos.get(0).setSampleNo(3);
        photos.get(1).setSampleNo(0);
        // The sample numbers are 3, 0 and 5. The range runs from 3 to 5, and the photo with 0 does
        // not count.
        photos.get(2).setSampleNo(5);

        Document doc = netOrderXml(order);
        assertEquals("3", xpath(doc, "/net_order/item_category_info/category_info/start_sample_no"));
        assertEquals("5", xpath(doc, "/net_order/item_category_info/category_info/end_sample_no"));
    }

    // ---- orders built in code (the earlier steps' screens are other issues) ----

    /** A snap order: a snap sub-event with a typeset caption, a group sub-event that trims itself. */
    private static Order snapOrder() throws IOException {
        Order order = new Order(MenuType.SNAPSNAP);
        order.setName("運動会");
        order.getEvent().setName("運動会");
        GoodsSampleSetting setting = new GoodsSampleSetting();
        GoodsSampleGlobalSetting global = new GoodsSampleGlobalSetting();
        // The global sample setting carries the title that later appears as sample_title.
        global.setCreateSample(true);
        global.setSampleTitle("運動会");
        setting.setGlobalSetting(global);
        GoodsSampleTypeSetting snap = new GoodsSampleTypeSetting(PhotoType.SNAP, true);
        snap.setItemId("jpit100103");
        setting.addTypeSettingList(snap);
        GoodsSampleTypeSetting group = new GoodsSampleTypeSetting(PhotoType.GROUP, true);
        group.setItemId("jpit200101");
        // The group type does not use assembled trimming, but it does use self trimming.
        group.setAssembleTrimming(false);
        group.setSelfTrimming(true);
        setting.addTypeSettingList(group);
        order.setGoodsSampleSetting(setting);

        SubEvent race = subEvent(order, PhotoType.SNAP, "かけっこ", 2);
        SyasyokuData syasyoku = new SyasyokuData();
        syasyoku.setSyasyokuInputGroup("g1");
        syasyoku.setLandscapeDetail(caption());
        syasyoku.setPortraitDetail(caption());
        // The caption data is stored directly under group "g1", and each photo of the race
        // sub-event points to that group.
        order.getSyasyokuDataMap().put("g1", syasyoku);
        race.getAllOrderPhotoInfoStream().forEach(p -> p.setSyasyokuInputGroup("g1"));
        // the caption images are drawn by the typesetting issue's outputToFile; stand-ins until then
        writeImage(order.getSyasyokuLandscapeFile("g1"), 600, 100, "png");
        writeImage(order.getSyasyokuPortraitFile("g1"), 100, 600, "png");

        SubEvent classPhoto = subEvent(order, PhotoType.GROUP, "クラス写真", 1);
        OrderPhotoInfo photo = classPhoto.getAllOrderPhotoInfoStream().findFirst().get();
        // The absentee photo is attached to the class photo and copied, and it gets an id of its
        // own.
        photo.addAbsenteePhoto(writeImage(work.resolve("in/absent.jpg").toFile(), 300, 400, "jpg")).copy();
        return order;
    }

    /** A group-photo order: one sub-event with two photos. */
    private static Order groupPhotoOrder() throws IOException {
        Order order = new Order(MenuType.GROUP_PHOTO);
        order.setName("卒業写真");
        order.getEvent().setName("卒業写真");
        GoodsSampleSetting setting = new GoodsSampleSetting();
        GoodsSampleTypeSetting groupPhoto = new GoodsSampleTypeSetting(PhotoType.GROUP_PHOTO, true);
        groupPhoto.setItemId("jpit300101");
        setting.addTypeSettingList(groupPhoto);
        order.setGoodsSampleSetting(setting);
        subEvent(order, PhotoType.GROUP_PHOTO, "3年1組", 2);
        return order;
    }

    private static SubEvent subEvent(Order order, PhotoType type, String name, int photos) throws IOException {
        SubEvent subEvent = order.getMiddleCategoryList(type).get(0).addSubEvent();
        subEvent.setName(name);
        for (int i = 1; i <= photos; i++) {
            // Each file is named after the sub-event plus a 1-based index under work/in, so the
            // names keep their Japanese text.
            File file = writeImage(work.resolve("in/" + name + i + ".jpg").toFile(), 1200, 800, "jpg");
            OrderPhotoInfo photo = subEvent.addPhoto(file);
            photo.setWidth(1200);
            photo.setHeight(800);
            photo.copy();
        }
        return subEvent;
    }

    private static SyasyokuDataDetail caption() {
        SyasyokuDataDetail detail = new SyasyokuDataDetail();
        detail.setText("ゴール");
        detail.setFontName("System");
        detail.setFontSize(24);
        detail.setFontColor("#000000");
        return detail;
    }

    private static File writeImage(File file, int width, int height, String format) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < width; x += 20) {
            // Vertical 20 px stripes, coloured by x, give each image varied content instead of a
            // single flat colour.
            g.setColor(new Color((x * 7) % 256, (x * 3) % 256, 200));
            g.fillRect(x, 0, 20, height);
        }
        g.dispose();
        ImageIO.write(image, format, file);
        return file;
    }

    // ---- helpers ----

    private static void startStub() throws Exception {
        // A live process is reused, so tests that call startStub in turn do not start a second
        // server on the same port.
        if (stub != null && stub.isAlive()) {
            return;
        }
        Path log = work.resolve("stub.log");
        // The old log is removed, so the readiness check cannot match "listening" from an earlier
        // run.
        Files.deleteIfExists(log);
        // The server source file is launched directly with the running JDK's java binary, given
        // the port and the store directory. The relative path needs the project root as the
        // working directory.
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/OrderServerStub.java", String.valueOf(port), stubDir.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The loop waits up to 60 s for "listening" in the log, and fails at once if the process
        // dies first.
        long end = System.currentTimeMillis() + 60_000;
        while (!(Files.exists(log) && Files.readString(log).contains("listening"))) {
            assertTrue(stub.isAlive() && System.currentTimeMillis() < end, "the stand-in did not start");
            Thread.sleep(100);
        }
    }

    private static void stopStub() throws InterruptedException {
        if (stub != null) {
            stub.destroy();
            // The test waits for the process to exit, so the port is free before a later
            // startStub.
            stub.waitFor();
        }
    }

    /** Waits until the saved order reaches the state and returns it as saved. */
    private static Order waitFor(Order order, SendState state) throws InterruptedException {
        // Polls every 200 ms for up to 60 s. The assertion error names the last state seen, or
        // null if the file could never be read.
        long end = System.currentTimeMillis() + 60_000;
        SendState last = null;
        while (System.currentTimeMillis() < end) {
            try {
                Order saved = Order.load(order.getSaveDir());
                last = saved.getSendOrderInfo().getSendState();
                if (last == state) {
                    return saved;
                }
            } catch (RuntimeException e) {
                // read while the program was writing it
            }
            Thread.sleep(200);
        }
        throw new AssertionError("order stayed in " + last + ", expected " + state);
    }

    /** Waits until the label of the current screen shows the text. */
    private static void waitForText(String selector, String text) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!text.equals(FxTestSupport.call(() -> ((Label) FxTestSupport.lookup(selector)).getText()))) {
            assertTrue(System.currentTimeMillis() < end, selector + " never showed " + text);
            Thread.sleep(100);
        }
    }

    private static Set<String> expectedImageIds(Order order) {
        // Each caption group contributes both its landscape id and its portrait id.
        Stream<String> syasyoku = order.getSyasyokuInputGroupList().stream().map(order::getSyasyokuData)
                .flatMap(d -> Stream.of(d.getLandscapeDetail().getId(), d.getPortraitDetail().getId()));
        // A TreeSet makes the comparison independent of order and of duplicates.
        return Stream.concat(order.getAllPhotoInfoStream().map(p -> p.getId()), syasyoku)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<String> receivedImageIds(Order order) throws IOException {
        return idsIn(stubDir.resolve("orders/" + order.getSaveDir().getName() + "/images"));
    }

    private static Set<String> idsIn(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            // Only the last extension is removed: "abc.jpg" becomes "abc", and a name without a
            // dot stays as it is.
            return files.map(p -> p.getFileName().toString().replaceFirst("\\.[^.]*$", ""))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /** net_order.xml as NetOrderGenerator makes it, with the numbers the send thread would assign. */
    private static Document netOrderXml(Order order) throws Exception {
        // Fixed values are used where a real send would get them from the server.
        order.getSendOrderInfo().setShopId("S0001");
        order.getSendOrderInfo().setOkyakusamaBango(42);
        order.getSendOrderInfo().setAppOrderId(order.getSaveDir().getName());
        order.getSendOrderInfo().setNetOrderId("S00014220250101000000");
        // A one-element array serves as a counter the lambda can change. Sub-events are numbered
        // 1, 2 and so on in stream order.
        int[] seq = { 1 };
        order.getAllSubEvent().forEach(s -> s.setSeq(seq[0]++));
        List<String> ids = new ArrayList<>();
        // Each sub-event's sorted photos are numbered in turn, each photo followed by its absentee
        // photos. The first id ends in 00000001, the third in 00000003.
        order.getAllSubEvent().flatMap(SubEvent::getSortedOrderPhotoInfoStream)
                .flatMap(p -> Stream.concat(Stream.of(p), p.getAbsenteePhotoInfoStream()))
                .forEach(p -> {
                    p.setId(String.format("S000142%08d", ids.size() + 1));
                    ids.add(p.getId());
                });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The generated object is marshalled to bytes with JAXB, and those bytes are parsed back
        // into a DOM for XPath.
        JAXB.marshal(new NetOrderGenerator(order).generate(), out);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(out.toByteArray()));
    }

    private static Document parse(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    private static String xpath(Document doc, String path) throws Exception {
        // evaluate returns the text of the first match, or an empty string when nothing matches.
        return XPathFactory.newInstance().newXPath().evaluate(path, doc);
    }

    private static String xpathAll(Document doc, String path) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        // The text of every match is joined with single spaces, so a whole list can be compared as
        // one string.
        return String.join(" ", texts);
    }
}
