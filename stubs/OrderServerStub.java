/*
 * STAND-IN for the lab's order server, for development and tests only (not the real server).
 *
 * One small program on the JDK's HTTP server, listening on 127.0.0.1. It answers the calls that
 * jp.norrolor.neosj.common.http.NeosApi makes and does the real work: it numbers customers in turn,
 * keeps the XML and images it receives per order in <dir>/orders/<order id>/, answers A0205 when every
 * image that the order's net_event.xml lists is already there and A2023 when completion comes before
 * they all are (unless net_event.xml says the images come on exported media), and makes the order
 * sheet (a small PDF) from the order it received.
 *
 * Start:  java stubs/OrderServerStub.java <port> <dir>      (port 0 = any free port)
 * Calls:  POST /okyakusama, /preparationUpload, /imageUpload, /completeUpload (multipart/form-data)
 *         GET  /receipt/<order id>.pdf
 */

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OrderServerStub {

    private final File ordersDir;
    private final File dataDir;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/OrderServerStub.java <port> <dir>");
            System.exit(2);
        }
        OrderServerStub stub = new OrderServerStub(new File(args[1]));
        stub.start(Integer.parseInt(args[0]));
        System.out.println("OrderServerStub listening on " + stub.baseUrl() + " (data " + stub.dataDir.getAbsolutePath() + ")");
    }

    OrderServerStub(File dataDir) {
        this.dataDir = dataDir;
        this.ordersDir = new File(dataDir, "orders");
        ordersDir.mkdirs();
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.matches("/receipt/[A-Za-z0-9_-]+\\.pdf")) {
                File pdf = new File(orderDir(path.substring(9, path.length() - 4)), "order_sheet.pdf");
                log("GET " + path);
                if (!pdf.exists()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/pdf", Files.readAllBytes(pdf.toPath()));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Part> form = parseMultipart(ex);
            String body;
            switch (path) {
            case "/okyakusama":
                int bango = nextNumber("okyakusama_bango");
                log("POST /okyakusama -> " + bango);
                body = response("0", "", "", "<okyakusamaBango>" + bango + "</okyakusamaBango>");
                break;
            case "/preparationUpload":
                body = preparationUpload(form);
                break;
            case "/imageUpload":
                body = imageUpload(form);
                break;
            case "/completeUpload":
                body = completeUpload(form);
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (BadRequest e) {
            log("  refused: " + e.getMessage());
            send(ex, 200, "application/xml; charset=UTF-8",
                    response("90", "E0400", e.getMessage(), null).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** NE-2-1-1: keeps the three XML files of the order. */
    private String preparationUpload(Map<String, Part> form) throws Exception {
        Part uploadOrder = filePart(form, "upload_order");
        Part netEvent = filePart(form, "net_event");
        Part netOrder = filePart(form, "net_order");
        String orderId = text(parseXml(uploadOrder.data).getDocumentElement(), "order", "id");
        parseXml(netEvent.data);
        parseXml(netOrder.data);
        File dir = orderDir(orderId);
        dir.mkdirs();
        write(new File(dir, "upload_order.xml"), uploadOrder.data);
        write(new File(dir, "net_event.xml"), netEvent.data);
        write(new File(dir, "net_order.xml"), netOrder.data);
        List<String> missing = missingImages(dir);
        log("POST /preparationUpload order=" + orderId + " images missing=" + missing.size());
        if (missing.isEmpty()) {
            return response("10", "A0205", "画像は受信済みです。", null);
        }
        return response("0", "", "", null);
    }

    /** NE-2-1-2: keeps one image of the order. */
    private String imageUpload(Map<String, Part> form) throws Exception {
        String orderId = field(form, "order_id");
        String pictureId = field(form, "picture_id");
        Part image = filePart(form, "uplod_image");
        File dir = orderDir(orderId);
        if (!new File(dir, "net_event.xml").exists()) {
            throw new BadRequest("注文の準備アップロードがありません。order_id=" + orderId);
        }
        if (!pictureId.matches("[A-Za-z0-9_-]+")) {
            throw new BadRequest("picture_id が正しくありません。");
        }
        String name = new File(image.fileName).getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        File images = new File(dir, "images");
        images.mkdirs();
        write(new File(images, pictureId + ext), image.data);
        log("POST /imageUpload order=" + orderId + " picture=" + pictureId + " " + image.data.length + " bytes");
        return response("0", "", "", null);
    }

    /** NE-2-1-3: completes the order once every image is there and makes its order sheet. */
    private String completeUpload(Map<String, Part> form) throws Exception {
        String orderId = field(form, "order_id");
        File dir = orderDir(orderId);
        if (!new File(dir, "net_event.xml").exists()) {
            throw new BadRequest("注文の準備アップロードがありません。order_id=" + orderId);
        }
        // an order exported to media brings its images on the media, not through /imageUpload
        boolean media = "file".equals(text(parseXml(Files.readAllBytes(new File(dir, "net_event.xml").toPath()))
                .getDocumentElement(), "import_mode"));
        List<String> missing = media ? List.of() : missingImages(dir);
        if (!missing.isEmpty()) {
            log("POST /completeUpload order=" + orderId + " -> A2023, missing " + missing);
            return response("10", "A2023", "受信していない画像があります。" + missing, null);
        }
        File done = new File(dir, "complete.txt");
        String labNo;
        String date;
        synchronized (this) {
            if (done.exists()) {
                String[] lines = Files.readString(done.toPath()).split("\n");
                labNo = lines[0];
                date = lines[1];
            } else {
                labNo = String.format("L%08d", nextNumber("order_lab_no"));
                date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                write(new File(dir, "order_sheet.pdf"), orderSheet(dir, orderId, labNo, date));
                write(done, (labNo + "\n" + date + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        log("POST /completeUpload order=" + orderId + " -> " + labNo);
        return response("0", "", "", "<order><orderLabNo>" + labNo + "</orderLabNo><orderDate>" + date
                + "</orderDate><receipt format=\"pdf\">" + baseUrl() + "receipt/" + orderId + ".pdf</receipt></order>");
    }

    /** The ids of the images that net_event.xml lists and images/ does not hold yet. */
    private List<String> missingImages(File dir) throws Exception {
        Set<String> received = new HashSet<>();
        File[] files = new File(dir, "images").listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                received.add(n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n);
            }
        }
        List<String> missing = new ArrayList<>();
        Document netEvent = parseXml(Files.readAllBytes(new File(dir, "net_event.xml").toPath()));
        NodeList images = netEvent.getElementsByTagName("image");
        for (int i = 0; i < images.getLength(); i++) {
            String id = text((Element) images.item(i), "id");
            if (id != null && !received.contains(id)) {
                missing.add(id);
            }
        }
        return missing;
    }

    /** A one-page PDF listing the order as received. */
    private byte[] orderSheet(File dir, String orderId, String labNo, String date) throws Exception {
        Element netOrder = parseXml(Files.readAllBytes(new File(dir, "net_order.xml").toPath())).getDocumentElement();
        List<String> lines = new ArrayList<>();
        lines.add("ORDER SHEET");
        lines.add("Order lab no: " + labNo);
        lines.add("Order date: " + date);
        lines.add("App order no: " + orderId);
        lines.add("Net order id: " + text(netOrder, "id"));
        lines.add("Customer no: " + text(netOrder, "events", "okyakusama_no"));
        NodeList items = netOrder.getElementsByTagName("item");
        int imageCount = 0;
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getParentNode() == null || !"items".equals(item.getParentNode().getNodeName())) {
                continue;
            }
            int n = item.getElementsByTagName("image").getLength();
            imageCount += n;
            lines.add(String.format("Item %s: %s  quantity %s  images %d", text(item, "seq"), text(item, "id"),
                    text(item, "quantity"), n));
        }
        lines.add("Images: " + imageCount);

        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            content.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The next number of a counter kept in <dir>/<name>.txt. */
    private synchronized int nextNumber(String name) throws IOException {
        File file = new File(dataDir, name + ".txt");
        int n = file.exists() ? Integer.parseInt(Files.readString(file.toPath()).trim()) + 1 : 1;
        write(file, String.valueOf(n).getBytes(StandardCharsets.UTF_8));
        return n;
    }

    private File orderDir(String orderId) throws BadRequest {
        if (orderId == null || !orderId.matches("[A-Za-z0-9_-]+")) {
            throw new BadRequest("order_id が正しくありません。");
        }
        return new File(ordersDir, orderId);
    }

    private static void write(File file, byte[] data) throws IOException {
        File tmp = new File(file.getPath() + ".part");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String response(String processResult, String resultCode, String message, String result) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><processResult>" + processResult
                + "</processResult><resultCode>" + resultCode + "</resultCode><message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</message>"
                + (result == null ? "" : "<result>" + result + "</result>") + "</response>\n";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String message) {
        System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + message);
    }

    // ---- multipart/form-data and XML ----

    private static final class Part {
        String fileName;
        byte[] data;
    }

    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static Map<String, Part> parseMultipart(HttpExchange ex) throws IOException, BadRequest {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int boundaryIndex = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || boundaryIndex < 0) {
            throw new BadRequest("multipart/form-data ではありません。");
        }
        String boundary = "--" + type.substring(boundaryIndex + 9).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the string are byte offsets.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!body.contains(boundary + "--")) {
            throw new BadRequest("本文が途中で切れています。");
        }
        Map<String, Part> parts = new HashMap<>();
        int pos = body.indexOf(boundary);
        while (pos >= 0 && !body.startsWith("--", pos + boundary.length())) {
            int headStart = pos + boundary.length() + 2;
            int headEnd = body.indexOf("\r\n\r\n", headStart);
            int next = body.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                throw new BadRequest("multipart の形が正しくありません。");
            }
            String head = new String(body.substring(headStart, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(head, "name");
            part.fileName = headerParam(head, "filename");
            if (name != null) {
                parts.put(name, part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String headerParam(String head, String param) {
        int i = head.indexOf(" " + param + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + param + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + param.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static String field(Map<String, Part> form, String name) throws BadRequest {
        Part part = form.get(name);
        if (part == null) {
            throw new BadRequest(name + " がありません。");
        }
        return new String(part.data, StandardCharsets.UTF_8);
    }

    private static Part filePart(Map<String, Part> form, String name) throws BadRequest {
        Part part = form.get(name);
        if (part == null || part.fileName == null) {
            throw new BadRequest(name + " のファイルがありません。");
        }
        return part;
    }

    private static Document parseXml(byte[] data) throws BadRequest {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new BadRequest("XMLを読めません。" + e.getMessage());
        }
    }

    /** The text of the element reached from parent through the child names, or null. */
    private static String text(Element parent, String... path) {
        Element e = parent;
        for (String name : path) {
            Element found = null;
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(name)) {
                    found = (Element) n;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            e = found;
        }
        return e.getTextContent().trim();
    }
}
