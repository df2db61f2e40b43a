/*
 * Runs one order's upload as a chain of states on its own thread. run calls doProcess once per
 * SendState in a fixed order, and each call acts only when the current state matches its target.
 * Each step sets the next state, so a later doProcess in the same pass picks it up; an order that
 * starts at a saved state skips the earlier steps. After every step the order is saved through the
 * JavaFX thread and the listener is told. Interrupts, connection failures and other errors are
 * caught in run, which keeps the state reached as the suspend state and sets a stop or retry
 * state.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.xml.bind.JAXB;

import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.ApiCompleteUploadResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.CompleteUploadResponseResult;
import jp.norrolor.neosj.common.entity.api.okyakusama.ApiGetOkyakusamaBangoResponse;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.NetEvent;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.NetOrder;
import jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder.NetEventMode;
import jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder.UploadOrder;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.PostStringAsFile;
import jp.norrolor.neosj.common.http.ServerConnectionException;
import jp.norrolor.neosj.common.util.DateUtils;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructed only from this package. Each instance drives one order for one pass through run.
 */
public class SendOrderThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(SendOrderThread.class);

    /**
     * run synchronizes on this object for the whole pass, and saveToFile coordinates with the
     * JavaFX thread through its locked flag.
     */
    private final Order order;
    /**
     * Taken from the order once at construction. Every step reads and advances its state, and it
     * is also handed to each image upload task.
     */
    private final SendOrderInfo sendOrderInfo;
    /**
     * Loaded once when the thread is built. Its shop code and password are copied into every image
     * upload DTO.
     */
    private final LoginInfo loginInfo;
    /**
     * When true, saveToFile only stamps the update time and posts no save to the JavaFX thread.
     */
    private boolean isShutdown = false;
    /**
     * Receives state, size and progress updates, plus the final end call. It can be swapped
     * through setEventListener.
     */
    private SendOrderEventListener eventListener;
    private NeosApi neosApi = new NeosApi();

    private static final String XML_FILENAME_UPLOAD_ORDER = "upload_order.xml";
    private static final String XML_FILENAME_NET_EVENT = "net_event.xml";
    private static final String XML_FILENAME_NET_ORDER = "net_order.xml";
    private static final String PDF_FILENAME_ORDER_SHEET = "order_sheet.pdf";
    /**
     * Matches a space followed by an xmlns: or xsi: prefixed attribute and its double-quoted
     * value. Removing the leading space with the attribute avoids leaving doubled spaces in the
     * tag. A default namespace written as xmlns= without a colon does not match.
     */
    private static final String NILLABLE_ATTR = " xmlns:[^\"]*\"[^\"]*\"| xsi:[^\"]*\"[^\"]*\"";

    /**
     * sendImage appends to this list and sendNe212 waits on every element. That is why it is a
     * field rather than a local.
     */
    private List<Future<?>> futureList = new ArrayList<>();

    /**
     * Both arguments are checked for null by the annotation. The listener can later be replaced,
     * but the order and its SendOrderInfo stay fixed for this thread.
     */
    SendOrderThread(@NonNull Order order, @NonNull SendOrderEventListener eventListener) {
        this.order = order;
        this.sendOrderInfo = order.getSendOrderInfo();
        this.eventListener = eventListener;
        this.loginInfo = LoginInfo.load();
    }

    @Override
    public void run() {
        // Holding the order's monitor for the whole pass serializes this run with any other code
        // that locks the same order.
        synchronized (order) {
            logger.info("◆◆注文データアップロードスレッド開始:" + sendOrderInfo.getSendState() + "◆◆");
            try {
                // スレッド再開対応
                doProcess(SendState.SEND_RETRY_WAIT, this::doSendRetry);

                // Entry point for an order that has never been sent. It is skipped when the state
                // is already further along.
                doProcess(SendState.SEND_WAIT, this::doSendStart);

                // 写植データPNG化
                doProcess(SendState.CREATING_STRING_IMAGES, this::createStringImages);

                // トリミングデータPNG化
                doProcess(SendState.CREATING_TRIMMING_IMAGES, this::createTrimmingImages);

                // This step and later ones each check the state again, so a pass may start partway
                // down this chain.
                doProcess(SendState.CALCULATING_PHOTO_FILES_SIZE, this::calculatePhotoFilesSize);

                doProcess(SendState.GETTING_OKYAKUSAMA_BANGO, this::getOkyakusamaBango);

                doProcess(SendState.ASSIGNING_SEQUENCE, this::assignSequence);

                // This step can jump straight to SENDING_NE_2_1_3. It does so in file import mode
                // and for the request confirmation result in net mode; then image upload is
                // skipped in this pass.
                doProcess(SendState.SENDING_NE_2_1_1, this::sendNe211);

                // When sendNe213 later sets the state back to SENDING_NE_2_1_2, this call has
                // already passed. The pass ends with that state saved, and a later pass must run
                // it.
                doProcess(SendState.SENDING_NE_2_1_2, this::sendNe212);

                doProcess(SendState.SENDING_NE_2_1_3, this::sendNe213);

                // Reached only in file import mode, because sendNe213 sets COMPLETE directly in
                // net mode.
                doProcess(SendState.DOWNLOADING_ORDERSHEET, this::downloadOrdersheet);

                doProcess(SendState.WRITING_MEDIA, this::writeMedia);

            } catch (UserInterruptedException e) {
                logger.info(e.getMessage());
                // Steps set their next state only at the end, so the suspend state is normally the
                // step that was running. If the interrupt is seen in doProcess after a step
                // finished, the already advanced state is what gets kept.
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.USER_SEND_STOP);
                // Saves the stop state. doProcess skipped its own save when the interrupt was
                // raised.
                saveToFile();
                eventListener.updateSendState(sendOrderInfo);
            } catch (SendOrderServerConnectionException e) {
                // A connection failure is not final. Setting SEND_RETRY_WAIT makes the next run
                // start with doSendRetry, which resumes from the suspend state recorded here.
                logger.warn(String.format("通信エラーが発生したため、送信を中断します。(%s)", e.getMessage()));
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.SEND_RETRY_WAIT);
                saveToFile();
                eventListener.updateSendState(sendOrderInfo);
            } catch (NeosRuntimeException e) {
                Throwable cause = e.getCause();
                // The class must be exactly FileSystemException, so subclasses such as
                // NoSuchFileException or AccessDeniedException take the general error branch
                // instead.
                if (cause != null
                        && cause instanceof FileSystemException
                        && cause.getClass() == FileSystemException.class) {
                    // ストレージ不足によるエラーが発生した場合
                    logger.error("ストレージ不足によるエラーが発生しました。", e);
                    sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                    sendOrderInfo.setSendState(SendState.ERROR_SEND_STOP);
                    // In this branch the order folder is deleted rather than saved, so no
                    // saveToFile call is made.
                    deleteFile();
                    eventListener.caughtThrowable(sendOrderInfo, e);
                } else {
                    // 想定外のエラー(ERROR_SEND_STOP)
                    logger.error("予期せぬエラーが発生しました。", e);
                    sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                    sendOrderInfo.setSendState(SendState.ERROR_SEND_STOP);
                    saveToFile();
                    eventListener.caughtThrowable(sendOrderInfo, e);
                }
            } catch (Throwable e) {
                // 想定外のエラー(ERROR_SEND_STOP)
                logger.error("予期せぬエラーが発生しました。", e);
                // Catches everything else, including Errors and unchecked exceptions thrown by a
                // step. The state is kept as the suspend state and the order is saved with
                // ERROR_SEND_STOP.
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.ERROR_SEND_STOP);
                saveToFile();
                eventListener.caughtThrowable(sendOrderInfo, e);
            } finally {
                logger.info("◆◆注文データアップロードスレッド終了:" + sendOrderInfo.getSendState() + "◆◆");
                // Runs after whichever handler ran, and also after a normal finish. The listener
                // always gets exactly one end call per pass.
                eventListener.end(sendOrderInfo);
            }
        }
    }

    /**
     * Deletes the order's save directory recursively. Any failure is swallowed so that the
     * caller's error reporting still happens.
     */
    private void deleteFile() {
        logger.error("ストレージ不足によるエラーが発生したため、注文フォルダを削除します。");
        File dir = new File(order.getSaveDir().getPath());
        if (dir.exists()) {
            try {
                deleteDirectory(dir);
            } catch (Throwable e) {
                // 何もしない
            }
        }
    }

    /**
     * Deletes depth-first, so children go before their directory. listFiles returns null for a
     * non-directory or an I/O error, and then only the final delete is tried.
     */
    public static void deleteDirectory(File directory) {
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    if(!file.delete()) {
                        // A file that cannot be removed now is scheduled for removal when the JVM
                        // exits.
                        file.deleteOnExit();
                    }
                }
            }
        }
        // Its result is ignored. If a child could not be deleted, the directory is still not empty
        // and stays in place.
        directory.delete();
    }

    /**
     * 注文オブジェクトをファイルに保存する。
     */
    private void saveToFile() {
        // The timestamp is set on the in-memory object even when no save is posted.
        sendOrderInfo.setSendStateUpdateDateTime(LocalDateTime.now());

        if (!isShutdown) {
            // The lock flag is set on this thread before posting. The wait loop below therefore
            // cannot see it as false before the JavaFX thread has run the save.
            order.setLocked(true);
            // The actual save runs on the JavaFX application thread. An exception rethrown there
            // does not reach this thread; this thread only sees the flag cleared by the finally
            // block.
            Platform.runLater(() -> {
                try {
                    order.saveToFile();
                } catch (Throwable e) {
                    // 保存に失敗した場合は注文フォルダを削除する
                    deleteFile();
                    throw e;
                } finally {
                    order.setLocked(false);
                }
            });
        }
        // 保存完了を待つ
        while(order.isLocked()) {
            checkInterrupted();
        }
    }

    /**
     * Acts only if the current state equals targetState; otherwise it does nothing. The processor
     * is expected to set the next state, and a null processor just saves and reports the unchanged
     * state.
     */
    private void doProcess(SendState targetState, Runnable processor) {
        if (sendOrderInfo.getSendState() == targetState) {
            SendState before = sendOrderInfo.getSendState();
            logger.info(String.format("[START][%s]", before));

            if (processor != null) {
                processor.run();

            }

            // Checked before saving. An interrupt here skips this save and the log lines, and
            // run's handler saves the state instead.
            checkInterrupted();

            SendState after = sendOrderInfo.getSendState();
            // Saving after every step makes the advanced state durable, so a later pass starts at
            // the next step rather than repeating this one.
            saveToFile();

            logger.info(String.format("ステータスを更新しました。[%s]→[%s]", before, after));
            logger.info(String.format("[E N D][%s]", before));

            eventListener.updateSendState(sendOrderInfo);
        }
    }

    /**
     * Precondition: the suspend state is set. run's handlers always set it before SEND_RETRY_WAIT,
     * and a null value here would fail on equals.
     */
    private void doSendRetry() {
        if (sendOrderInfo.getSuspendSendState().equals(SendState.SENDING_NE_2_1_2)
                || sendOrderInfo.getSuspendSendState().equals(SendState.SENDING_NE_2_1_3)) {
            // 2-1-2,2-1-3の送信途中で中断された場合は、2-1-1の送信状態に戻す
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_1);
        } else {
            // その他の場合は、中断されたステータスに戻す
            sendOrderInfo.setSendState(sendOrderInfo.getSuspendSendState());
        }
    }

    /**
     * 送信開始処理を行う。
     */
    private void doSendStart() {

        // ショップ情報を設定
        sendOrderInfo.setShopId(ShopInfo.load().getShop().getId());

        // アプリ注文識別子を作成
        sendOrderInfo.setAppOrderId(createAppOrderId());

        // Shop id and app order id must be set first, because getImageIdString, createNetOrderId
        // and the upload DTOs read them.
        sendOrderInfo.setSendState(SendState.CREATING_STRING_IMAGES);

    }

    /**
     * For each input group, renders the landscape and portrait images and waits until both files
     * exist. An empty group list goes straight to the next state.
     */
    private void createStringImages() {
        List<String> inputGroupList = order.getSyasyokuInputGroupList();
        for (String inputGroup : inputGroupList) {
            SyasyokuData data = order.getSyasyokuData(inputGroup);

            File destLandscapeFile = order.getSyasyokuLandscapeFile(inputGroup);
            File destPortraitFile = order.getSyasyokuPortraitFile(inputGroup);

            // Rendering is posted to the JavaFX thread, so its exceptions never reach this thread.
            // Only the timeout below detects a failure.
            Platform.runLater(() -> {
                data.getLandscapeDetail().outputToFile(destLandscapeFile);
                data.getPortraitDetail().outputToFile(destPortraitFile);
            });

            // ファイルが出力されるのを待つが、タイムアウト時間を10秒とする
            long start = System.currentTimeMillis();
            // Files left by an earlier pass satisfy this check at once, so a rerun does not wait
            // for them.
            while (!destLandscapeFile.exists()
                    || !destPortraitFile.exists()) {

                // Throws only once more than 10000 ms have passed. At 10000 ms elapsed the loop
                // keeps polling; at 10001 ms it gives up.
                if (!(10000 >= System.currentTimeMillis() - start)) {
                    throw new NeosRuntimeException(
                            String.format("写植データの画像化に失敗しました。(%s)", inputGroup)
                    );
                }
            }
        }
        sendOrderInfo.setSendState(SendState.CREATING_TRIMMING_IMAGES);
    }

    private void createTrimmingImages() {

        List<OrderPhotoInfo> photoList = order.getAllOrderPhotoInfoStream().collect(Collectors.toList());

        for (OrderPhotoInfo photo : photoList) {
            try {
                // Unlike the string images, this save runs on this thread. The existence poll that
                // follows allows up to 10 s for the file to appear.
                photo.saveTrimmingFile();
            } catch (IOException e) {
                throw new NeosRuntimeException(
                        String.format("トリミングデータの画像化に失敗しました。(%s)", photo.getOrigFile().toString())
                );
            }
            File trimmingFile = photo.getTrimmingFile();

            // 最大10秒待つ
            long start = System.currentTimeMillis();
            while(!trimmingFile.exists()) {
                if(!(10000 >= System.currentTimeMillis() - start)) {
                    throw new NeosRuntimeException(
                            String.format("トリミングデータの画像化に失敗しました。(%s)", photo.getOrigFile().toString())
                    );
                }
            }

        }
        sendOrderInfo.setSendState(SendState.CALCULATING_PHOTO_FILES_SIZE);
    }

    private void calculatePhotoFilesSize() {

        // Resetting to zero before summing keeps a rerun from adding the sizes a second time.
        sendOrderInfo.setSendTargetFilesSize(0L);

        List<AbstractPhotoInfo> photoList = order.getAllPhotoInfoStream().collect(Collectors.toList());

        for (AbstractPhotoInfo photo : photoList) {
            // Each file's length is added and the listener is told after each one. Files of 1, 2
            // and 3 MB give totals of 1, 3 and 6 MB. Only these photo files are counted; the
            // string images and logos sent in sendNe212 are not.
            addSendTargetFilesSize(photo.getCopiedFile());
            checkInterrupted();
        }

        sendOrderInfo.setSendState(SendState.GETTING_OKYAKUSAMA_BANGO);
    }

    private void getOkyakusamaBango() {
        // An existing number is kept, so a resumed pass reuses the same customer number and net
        // order id.
        if (sendOrderInfo.getOkyakusamaBango() == null) {
            try {
                ApiGetOkyakusamaBangoResponse response = neosApi.fetchOkyakusamaBango();
                if (response.isError()) {
                    throw new NeosRuntimeException(response.getDisplayErrorMessage());
                }
                // Parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException
                // and ends in run's general error handler.
                sendOrderInfo.setOkyakusamaBango(Integer.valueOf(response.getResult().getOkyakusamaBango()));

                // 顧客番号を含むため、ここで作成
                sendOrderInfo.setNetOrderId(createNetOrderId());
            } catch (ServerConnectionException e) {
                // サーバー応答なし
                throw new SendOrderServerConnectionException(e);
            } catch (InterruptedException e) {
                // ユーザー（アプリ）によって送信をいったん停止しようとする場合
                throw new UserInterruptedException(sendOrderInfo);
            }
        }

        sendOrderInfo.setSendState(SendState.ASSIGNING_SEQUENCE);
    }

    /**
     * Every counter starts at 1 and is renumbered on each pass. Middle categories, sub-events and
     * string data are numbered across the whole order. Order photos restart at 1 per sub-event,
     * and absentee photos restart at 1 per order photo.
     */
    private void assignSequence() {

        // 中分類のseq
        AtomicInteger middleCategorySeq = new AtomicInteger(1);
        order.getAllMiddleCategoryStream()
                .forEach(m -> m.setSeq(middleCategorySeq.getAndIncrement()));

        checkInterrupted();

        // 撮影タイミング情報のseq
        AtomicInteger subEventSeq = new AtomicInteger(1);
        order.getAllSubEvent()
                .forEach(s -> s.setSeq(subEventSeq.getAndIncrement()));

        checkInterrupted();

        // 撮影タイミング情報ごとの絵柄写真のseq
        for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            AtomicInteger orderPhotoSeq = new AtomicInteger(1);
            subEvent.getSortedOrderPhotoInfoStream()
                    .forEach(p -> p.setSeq(orderPhotoSeq.getAndIncrement()));
        }

        checkInterrupted();

        // 絵柄写真ごとの代替絵柄写真のseq
        for (OrderPhotoInfo orderPhotoInfo : order.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
            AtomicInteger absenteePhotoSeq = new AtomicInteger(1);
            orderPhotoInfo.getAbsenteePhotoInfoStream()
                    .forEach(p -> p.setSeq(absenteePhotoSeq.getAndIncrement()));
        }

        checkInterrupted();

        // 写植データのseq
        AtomicInteger syasyokuSeq = new AtomicInteger(1);
        order.getSyasyokuInputGroupList().stream()
                .forEach(inputGroup -> {
                    final SyasyokuData syasyokuData = order.getSyasyokuData(inputGroup);
                    syasyokuData.setSeq(syasyokuSeq.getAndIncrement());
                });

        checkInterrupted();

        // 絵柄写真、代替絵柄写真のindex
        AtomicInteger photoInfoIndex = new AtomicInteger(1);
        // Unlike seq, index is a single counter across the order, taken depth-first. With
        // sub-event A holding p1 (absentees a1, a2) and p2, and sub-event B holding p3, the result
        // is p1=1, a1=2, a2=3, p2=4, p3=5.
        order.getAllSubEvent()
                .flatMap(s -> s.getSortedOrderPhotoInfoStream())
                .forEach(p -> {
                    // 絵柄写真
                    p.setIndex(photoInfoIndex.getAndIncrement());
                    // 絵柄写真の代替絵柄写真
                    p.getAbsenteePhotoInfoStream().forEach(ap ->
                            ap.setIndex(photoInfoIndex.getAndIncrement()));
                });

        checkInterrupted();

        // Image ids need the shop id and customer number set by earlier steps.
        assignImageId();

        sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_1);
    }

    /**
     * 絵柄写真や写植データに、PPS上の画像IDを割り当てる。
     */
    private void assignImageId() {
        // 絵柄写真、代替絵柄写真のimageId
        AtomicInteger imageIdSeq = new AtomicInteger(1);
        // Follows the same depth-first order as index, and the same counter continues into the
        // string data below.
        order.getAllSubEvent()
                .flatMap(s -> s.getSortedOrderPhotoInfoStream())
                .forEach(p -> {
                    // 絵柄写真
                    p.setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    // 絵柄写真の代替絵柄写真
                    p.getAbsenteePhotoInfoStream().forEach(ap ->
                            ap.setId(getImageIdString(imageIdSeq.getAndIncrement())));
                });

        checkInterrupted();

        // 写植データのimageId
        order.getSyasyokuInputGroupList().stream()
                .forEach(inputGroup -> {
                    // Per input group the order is portrait, portrait logo, landscape, landscape
                    // logo. After five photos, a group with both logos gets ids ending 6, 7, 8 and
                    // 9; without logos it gets 6 and 7.
                    final SyasyokuData syasyokuData = order.getSyasyokuData(inputGroup);
                    // 縦加工
                    SyasyokuDataDetail portraitDetail = syasyokuData.getPortraitDetail();
                    portraitDetail.setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    if (portraitDetail.getLogoItem() != null) {
                        // 縦加工のロゴアイテム
                        portraitDetail.getLogoItem().setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    }
                    // 横加工
                    SyasyokuDataDetail landscapeDetail = syasyokuData.getLandscapeDetail();
                    landscapeDetail.setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    if (landscapeDetail.getLogoItem() != null) {
                        // 横加工のロゴアイテム
                        landscapeDetail.getLogoItem().setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    }
                });
    }

    private String getImageIdString(int seq) {
        // Concatenates shop id, customer number and the sequence zero-padded to 8 digits. Seq 42
        // gives a suffix of 00000042; a sequence above 99999999 simply grows wider.
        return String.format("%s%s%08d",
                sendOrderInfo.getShopId(), sendOrderInfo.getOkyakusamaBango(), seq);
    }

    private void sendNe211() {
        // upload_order.xmlの作成
        UploadOrder uploadOrder = createUploadOrder();

        // net_event.xmlの作成
        NetEvent netEvent = createNetEvent();

        // net_order.xmlの作成
        NetOrder netOrder = createNetOrder();

        // Each document is marshalled into memory and stripped of namespace attributes before it
        // is sent.
        PostStringAsFile uploadOrderXml = convertPostStringAsFile(uploadOrder, XML_FILENAME_UPLOAD_ORDER);
        PostStringAsFile netEventXml = convertPostStringAsFile(netEvent, XML_FILENAME_NET_EVENT);
        PostStringAsFile netOrderXml = convertPostStringAsFile(netOrder, XML_FILENAME_NET_ORDER);

        CommonResponse response;
        // Last interrupt check before the network call. Once the request is sent, an interrupt
        // surfaces only as InterruptedException from the API.
        checkInterrupted();
        try {
            // upload_order, net_event, net_orderをサーバーに送信
            response = neosApi.sendPreparationUpload(uploadOrderXml, netEventXml, netOrderXml);
            // A server-side error becomes a NeosRuntimeException and ends the pass with
            // ERROR_SEND_STOP. A missing connection instead leads to a retry.
            if (response.isError()) {
                throw new NeosRuntimeException(response.getDisplayErrorMessage());
            }

        } catch (ServerConnectionException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (InterruptedException e) {
            throw new UserInterruptedException(sendOrderInfo);
        }

        if (ImportMode.IMPORT_MODE_NET.equals(sendOrderInfo.getImportMode())) {
            // ネットインポートモードの場合

            if ("10".equals(response.getProcessResult()) && "A0205".equals(response.getResultCode())) {

                // 処理結果が要求確認（要求確認コードがA0205）の場合
                sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
                return;
            }
            // Any other successful result in net mode goes on to the image upload.
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_2);
        } else {
            // ファイルインポートモードの場合

            // XMLファイルを出力する
            File outputDir = MediaWriter.getMediaDir(sendOrderInfo, 1);

            File netEventFile = new File(outputDir, XML_FILENAME_NET_EVENT);
            // FileWriter replaces any existing file, so a rerun overwrites the previous XML.
            try (FileWriter netEventOut = new FileWriter(netEventFile, StandardCharsets.UTF_8)) {
                netEventOut.write(netEventXml.getFileBody());

            } catch (IOException e) {
                throw new NeosRuntimeException(
                        String.format("%sの書き込み処理に失敗しました。", XML_FILENAME_NET_EVENT), e);
            }

            File netOrderFile = new File(outputDir, XML_FILENAME_NET_ORDER);
            try (FileWriter netOrderOut = new FileWriter(netOrderFile, StandardCharsets.UTF_8)) {
                netOrderOut.write(netOrderXml.getFileBody());

            } catch (IOException e) {
                throw new NeosRuntimeException(
                        String.format("%sの書き込み処理に失敗しました。", XML_FILENAME_NET_ORDER), e);
            }

            // 次のステータスへ
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
        }
    }

    private void sendNe212() {
        // スレッドプールを生成する（2スレッドで処理する）
        ExecutorService executorService = Executors.newFixedThreadPool(2);

        // 絵柄写真
        List<AbstractPhotoInfo> photoList = order.getAllPhotoInfoStream().collect(Collectors.toList());
        Consumer<SendOrderInfo> eventNotifier = info -> eventListener.updateSentFileSize(info);

        // Backdating the start by the time already spent keeps elapsed time continuous across
        // passes. With 30000 ms recorded, the start is 30 s before now.
        final long startTime = System.currentTimeMillis() - sendOrderInfo.getSendingTime();

        try {

            for (AbstractPhotoInfo photo : photoList) {
                checkInterrupted();

                final String imageId = photo.getId();
                final File file = photo.getCopiedFile();
                SendImageUploadParamsDto dto = createSendImageUploadParamsDto(imageId, file, startTime);
                // Only photos are submitted with the size flag set. String images and logos pass
                // false.
                sendImage(dto, executorService, eventNotifier, true);
            }

            // 写植データ
            for (String inputGroup : order.getSyasyokuInputGroupList()) {

                checkInterrupted();

                SyasyokuData data = order.getSyasyokuData(inputGroup);

                // 横加工
                SyasyokuDataDetail landscapeDetail = data.getLandscapeDetail();

                String landscapeId = landscapeDetail.getId();
                File landscapeFile = order.getSyasyokuLandscapeFile(inputGroup);

                SendImageUploadParamsDto landscapeDto = createSendImageUploadParamsDto(landscapeId, landscapeFile, startTime);
                sendImage(landscapeDto, executorService, eventNotifier, false);

                if (landscapeDetail.getLogoItem() != null) {
                    String landscapeLogoId = landscapeDetail.getLogoItem().getId();
                    File landscapeLogoFile = landscapeDetail.getLogoItem().getCopiedFile();

                    SendImageUploadParamsDto landscapeLogoDto = createSendImageUploadParamsDto(landscapeLogoId, landscapeLogoFile, startTime);
                    sendImage(landscapeLogoDto, executorService, eventNotifier, false);
                }

                // 縦加工
                SyasyokuDataDetail portraitDetail = data.getPortraitDetail();

                String portraitId = portraitDetail.getId();
                File portraitFile = order.getSyasyokuPortraitFile(inputGroup);

                SendImageUploadParamsDto portraitDto = createSendImageUploadParamsDto(portraitId, portraitFile, startTime);
                sendImage(portraitDto, executorService, eventNotifier, false);

                if (portraitDetail.getLogoItem() != null) {
                    String portraitLogoId = portraitDetail.getLogoItem().getId();
                    File portraitLogoFile = portraitDetail.getLogoItem().getCopiedFile();

                    SendImageUploadParamsDto portraitLogoDto = createSendImageUploadParamsDto(portraitLogoId, portraitLogoFile, startTime);
                    sendImage(portraitLogoDto, executorService, eventNotifier, false);
                }


            }
        } catch (UserInterruptedException e) {
            // Stops running uploads and drops queued ones before passing the interrupt up to run.
            executorService.shutdownNow();
            throw e;
        }

        // Waits on futures in submission order. The first failure cancels the rest through
        // shutdownNow.
        for (Future<?> future : futureList) {
            try {
                checkInterrupted();
            } catch (UserInterruptedException e) {
                executorService.shutdownNow();
                throw e;
            }

            try {
                // 応答が返ってくるのを待つ
                future.get();

            } catch (InterruptedException e) {
                executorService.shutdownNow();
                throw new UserInterruptedException(sendOrderInfo);
            } catch (ExecutionException e) {
                executorService.shutdownNow();
                Throwable t = e.getCause();

                // An unchecked exception from a task is rethrown with its own type, so run's
                // handlers treat it as if it came from this thread. Checked causes are wrapped.
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                } else {
                    throw new NeosRuntimeException("画像送信処理でエラーが発生しました", t);
                }
            }
        }
        // Reached only after every future has completed normally. It lets the pool threads end.
        executorService.shutdown();

        sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
    }

    /**
     * 非同期で画像送信を行う。
     */
    private void sendImage(SendImageUploadParamsDto dto,
                           ExecutorService executorService,
                           Consumer<SendOrderInfo> eventNotifier,
                           boolean needsAddSize) {

        // Ids already in the sent set are skipped, so a resumed upload submits only images not yet
        // recorded as sent.
        if (sendOrderInfo.getSentImageIdSet().contains(dto.getImageId())) {
            logger.info(
                    String.format("過去に送信が成功したファイルのため、スキップします。file=%s",
                    dto.getImageFile().getName()));
            return;
        }

        // スレッドを実行する
        SendImageUploadThread thread = new SendImageUploadThread(sendOrderInfo, dto, eventNotifier, needsAddSize);
        futureList.add(executorService.submit(thread));
    }

    /**
     * Every DTO carries the same app order id, login credentials and start time. Only the image id
     * and file differ.
     */
    private SendImageUploadParamsDto createSendImageUploadParamsDto(String imageId, File copiedFile, long startTime) {
        SendImageUploadParamsDto dto = new SendImageUploadParamsDto();
        dto.setOrderId(sendOrderInfo.getAppOrderId());
        dto.setPpsShopCd(loginInfo.getPpsShopCd());
        dto.setPassword(loginInfo.getPassword());
        dto.setImageId(imageId);
        dto.setImageFile(copiedFile);
        dto.setStartCurrentTimeMillis(startTime);
        return dto;
    }

    private void sendNe213() {

        ApiCompleteUploadResponse response;

        try {
            // Tells the server the upload is complete, keyed by the app order id.
            response = neosApi.sendCompleteUpload(sendOrderInfo.getAppOrderId());
            if (response.isError()) {
                throw new NeosRuntimeException(response.getDisplayErrorMessage());
            }
        } catch (ServerConnectionException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (InterruptedException e) {
            throw new UserInterruptedException(sendOrderInfo);
        }

        if (ImportMode.IMPORT_MODE_NET.equals(sendOrderInfo.getImportMode())) {
            // ネットインポートモードの場合

            if ("10".equals(response.getProcessResult()) && "A2023".equals(response.getResultCode())) {

                // 処理結果が要求確認（要求確認コードがA2023）の場合
                sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_2);
                return;
            }
            sendOrderInfo.setSendState(SendState.COMPLETE);
        } else {
            sendOrderInfo.setSendState(SendState.DOWNLOADING_ORDERSHEET);
        }

        // Reached for normal net mode completion and for file import mode. Lab number, order time
        // and receipt details are copied from the response.
        CompleteUploadResponseResult result = response.getResult();

        // 注文ラボ番号
        sendOrderInfo.setOrderLabNo(result.getOrder().getOrderLabNo());

        // 注文日時
        sendOrderInfo.setOrderDateTime(
                DateUtils.stringToDateTime(result.getOrder().getOrderDate(), "yyyy-MM-dd HH:mm:ss"));

        // レシートのURLを設定する
        sendOrderInfo.setReceiptUrl(result.getOrder().getReceipt().getValue());

        // レシートのフォーマットを設定する
        sendOrderInfo.setReceiptFormat(result.getOrder().getReceipt().getFormat());

    }

    private void downloadOrdersheet() {
        // Uses the same media directory 1 that sendNe211 writes the XML files into in file import
        // mode.
        File outputDir = MediaWriter.getMediaDir(sendOrderInfo, 1);
        File outFile = new File(outputDir, PDF_FILENAME_ORDER_SHEET);

        String url = sendOrderInfo.getReceiptUrl();
        // Streams the receipt from the URL stored by sendNe213 straight into order_sheet.pdf
        // without holding it whole in memory.
        try (InputStream in = new DataInputStream(new URL(url).openStream());
             OutputStream out = new FileOutputStream(outFile)
        ) {
            in.transferTo(out);
        } catch (ConnectException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (Exception e) {
            throw new NeosRuntimeException(
                    String.format("オーダーシートのダウンロード処理に失敗しました。url=%s", url), e);
        }

        // 次のステータスへ
        sendOrderInfo.setSendState(SendState.WRITING_MEDIA);
    }

    private void writeMedia() {
        // Progress from the media write is reported through the same listener callback that the
        // image uploads use.
        Consumer<SendOrderInfo> eventNotifier = info -> eventListener.updateSentFileSize(info);
        MediaWriter writer = new MediaWriter(sendOrderInfo, eventNotifier);
        try {
            writer.write();
        } catch (IOException e) {
            throw new NeosRuntimeException(String.format("メディア書き込み処理に失敗しました。"), e);
        }
        sendOrderInfo.setSendState(SendState.COMPLETE);
    }

    private String createAppOrderId() {
        // The save directory name is used as the id, so it stays the same for every pass of this
        // order.
        return order.getSaveDir().getName();
    }

    private String createNetOrderId() {

        // ショップID + 顧客番号 + 日時文字列
        return sendOrderInfo.getShopId() + sendOrderInfo.getOkyakusamaBango() + DateUtils.getNowString("yyyyMMddHHmmss");
    }

    private void addSendTargetFilesSize(File file) {

        // File.length returns 0 for a missing file, so an absent copy adds nothing instead of
        // failing.
        long addSize = file.length();

        sendOrderInfo.addSendTargetFilesSize(addSize);
        eventListener.updateSendTargetFilesSize(sendOrderInfo);
    }

    private void checkInterrupted() {
        // Thread.interrupted clears the flag, so one interrupt raises exactly one
        // UserInterruptedException.
        if (Thread.interrupted()) {
            throw new UserInterruptedException(sendOrderInfo);
        }
    }

    private UploadOrder createUploadOrder() {
        UploadOrder uploadOrder = new UploadOrder();
        uploadOrder.getOrder().setId(sendOrderInfo.getAppOrderId());
        uploadOrder.getOrder().getNetEvent().setId(order.getEvent().getId());
        // The event is always sent in NEW mode, with the customer number and net order id from
        // earlier steps.
        uploadOrder.getOrder().getNetEvent().setMode(NetEventMode.NEW);
        uploadOrder.getOrder().getNetEvent().setOkyakusamaBango(sendOrderInfo.getOkyakusamaBango());
        uploadOrder.getOrder().getNetOrder().setId(sendOrderInfo.getNetOrderId());
        return uploadOrder;
    }

    private NetEvent createNetEvent() {
        return new NetEventGenerator(order).generate();
    }

    private NetOrder createNetOrder() {
        return new NetOrderGenerator(order).generate();
    }

    /**
     * オブジェクトをXMLに変換し、ファイルとして送信可能なstringに変換する。
     */
    private PostStringAsFile convertPostStringAsFile(Object xml, String fileName) {

        // The whole XML is buffered in memory before it is converted to a string.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The marshalled XML is read back as UTF-8, as its declaration says, and then the
        // namespace and xsi attributes are stripped by the NILLABLE_ATTR pattern.
        JAXB.marshal(xml, os);
        return new PostStringAsFile(
                os.toString(StandardCharsets.UTF_8).replaceAll(NILLABLE_ATTR, ""),
                fileName);
    }

    public void setShutdown(boolean shutdown) {
        // Read by saveToFile. Once set, later saves are not posted to the JavaFX thread.
        isShutdown = shutdown;
    }

    public void setEventListener(SendOrderEventListener eventListener) {
        // Replaces the listener for all later notifications, including the final end call from
        // run.
        this.eventListener = eventListener;
    }

}
