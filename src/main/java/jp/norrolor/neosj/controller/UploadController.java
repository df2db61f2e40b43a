/*
 * Drives the upload/export progress screen for one order. Constructing it moves an order that has
 * not been sent into the waiting state and saves it. Then initialize registers a listener built
 * from this controller on the shared SendOrderWatchTask singleton. Progress goes through
 * refreshLabels, which ignores info for other save directories and fills the percentage, size and
 * remaining-time labels from the sent and target byte counts. The sub-event list is built from the
 * order's two-level photo map, and selecting a row looks its photos up in that same map. Every
 * screen change goes through transitionTo, which detaches the listener first.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;

import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.util.DataSizeUtils;
import jp.norrolor.neosj.feature.sendOrder.SendOrderEventListenerForUploadScene;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;

public class UploadController extends StepController {

    @FXML
    private Button returnToTopButton;

    @FXML
    private Button configureButton;

    @FXML
    private Button sendOrderAtBackgroundButton;

    @FXML
    private ProgressBar sendProgressBar;

    @FXML
    private Label sendProgressLabel;

    @FXML
    private Label sizeProgressLabel;

    @FXML
    private Label timeProgressLabel;

    @FXML
    private Label sendingEventLabel;

    @FXML
    private ListView<String> subEventListView;

    @FXML
    private ListView<String> photoNameListView;

    /**
     * Outer key is the middle category, where null or empty means none; the inner key is the
     * sub-event name and the value is its photo names. It is filled in initialize and read again
     * by the list selection listener.
     */
    private Map<String, Map<String, List<String>>> subEventPhotoMap;

    /**
     * Verb put into the waiting, preparing, stopped and complete messages and the background
     * button, e.g. "バックグラウンドで送信" in network import mode and "バックグラウンドで出力" otherwise.
     */
    private String sendMethodText;

    public UploadController(Order order) {
        super(order);

        // 送信前の場合、送信待ち状態に変える
        if (SendState.BEFORE_SENT.equals(order.getSendOrderInfo().getSendState())) {
            // Saved at once so the new state is written to the order's file, not only held in
            // memory; any state other than BEFORE_SENT is left as it is.
            order.getSendOrderInfo().setSendState(SendState.SEND_WAIT);
            order.saveToFile();
        }

        this.sendMethodText =
                ImportMode.IMPORT_MODE_NET.equals(order.getSendOrderInfo().getImportMode())
                        ? "送信" : "出力";
    }

    /**
     * Lets showErrorDialog do its check only once per controller, however many error updates
     * arrive.
     */
    private boolean showDialog = true;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The parent setup runs first. After it, a listener wrapping this controller is set on the
        // shared watch task, and transitionTo removes it again.
        super.initialize(location, resources);

        // 送信タスクの設定
        SendOrderWatchTask.getInstance().setEventListener(new SendOrderEventListenerForUploadScene(this));

        // 進捗の初期化
        sendProgressBar.setProgress(0);

        // 進捗ラベルの更新
        refreshLabels(order.getSendOrderInfo());

        // 送信中イベント名ラベルの設定
        sendingEventLabel.setText("送信中のイベント：" + order.getName());

        // 小イベントと写真名一覧の取得
        this.subEventPhotoMap = order.getSubEventPhotoNameMap();

        // 小イベント名一覧表示（中分類がある場合は小イベントをインデント表示）
        subEventListView.getItems().clear();

        // A row with no middle category is added bare. With a category, the category row comes
        // first and each sub-event follows with a four-space "└ " prefix. For example, category A
        // with s1 and s2 gives "A", "    └ s1", "    └ s2". The selection listener depends on this
        // prefix to tell the two kinds of row apart.
        for (Map.Entry<String, Map<String, List<String>>> entry : this.subEventPhotoMap.entrySet()) {

            String middleCategory = entry.getKey();

            Map<String, List<String>> subMap = entry.getValue();

            if (middleCategory == null || middleCategory.isEmpty()) {
                for (String subKey : subMap.keySet()) {
                    subEventListView.getItems().add(subKey);
                }
            } else {
                subEventListView.getItems().add(middleCategory);
                for (String subKey : subMap.keySet()) {
                    subEventListView.getItems().add("    └ " + subKey);
                }
            }
        }

        subEventListView.getSelectionModel().selectedItemProperty()
                .addListener(
                        (obs, oldItem, newItem) -> {

                            // Cleared first so that a deselection (null item) or a row with no
                            // photos leaves the photo list empty.
                            photoNameListView.getItems().clear();


                            if (newItem != null) {

                                String selected = newItem.trim();

                                String middleCategory = "";

                                // An indented row gets its category by walking up from the
                                // selected index to the nearest row without the prefix. A bare row
                                // is looked up under the empty-string category. For example, "
                                // └ s2" trims to "└ s2", is stripped to "s2", finds "A" above it
                                // and shows the map's A/s2 photo list; a bare row is tried under
                                // "" in the same way.
                                if (selected.startsWith("└ ")) {

                                    // インデントありは小イベントのみ
                                    selected = selected.substring(2).trim();

                                    int selectedIndex =
                                            subEventListView.getSelectionModel().getSelectedIndex();

                                    // 直前のインデントなしの行を中分類とする
                                    for (int i = selectedIndex - 1; i >= 0; i--) {

                                        String item = subEventListView.getItems().get(i);

                                        if (!item.startsWith("    └ ")) {

                                            middleCategory = item;

                                            break;
                                        }

                                    }
                                }


                                // インデントなしは中分類なしの小イベント


                                Map<String, List<String>> subMap =
                                        subEventPhotoMap.get(middleCategory);

                                if (subMap != null) {

                                    List<String> photos = subMap.get(selected);

                                    if (photos != null) {
                                        photoNameListView.getItems().addAll(photos);
                                    }
                                }
                            }

                            // Resets the scroll position to the top for the newly shown list.
                            photoNameListView.scrollTo(0);

                        }
                );


        // バックグラウンド送信ボタンの上書き
        sendOrderAtBackgroundButton.setText(String.format("バックグラウンドで%s", sendMethodText));
    }

    @Override
    protected String getScreenTitle() {
        // Uses the same mode check as sendMethodText, but the word for network mode is "アップロード".
        String text =
                ImportMode.IMPORT_MODE_NET.equals(order.getSendOrderInfo().getImportMode())
                        ? "アップロード" : "出力";

        return String.format("%sしています", text);
    }

    /**
     * 進捗表示ラベルを更新
     *
     * @param sendOrderInfo
     */
    public void refreshLabels(SendOrderInfo sendOrderInfo) {

        // イベントが異なれば更新しない
        if (!order.getSaveDir().equals(sendOrderInfo.getSaveDir())) {
            // Progress for a different order, compared by save directory, is dropped so that it
            // cannot overwrite this screen.
            return;
        }

        SendState sendState = sendOrderInfo.getSendState();

        // 送信対象ファイルサイズ
        long targetFileSize = sendOrderInfo.getSendTargetFilesSize();

        // 送信済みファイルサイズ
        long sentFileSize = sendOrderInfo.getSentFilesSize();

        // 送信にかかった時間(ms)
        long sendingTime = sendOrderInfo.getSendingTime();

        // The state label is set first. For an error stop it may open the error dialog, and on
        // completion it fills the bar and relabels the background button.
        setSendProgressLabel(sendState, targetFileSize, sentFileSize);
        setSizeProgressLabel(targetFileSize, sentFileSize);
        setTimeProgressLabel(targetFileSize, sentFileSize, sendingTime);
    }

    /**
     * エラー発生時にダイアログ表示
     */
    public void showErrorDialog() {
        // The flag is cleared before the directory check, so only the first error report can ever
        // open the dialog. Even if that first call shows nothing because the directory still
        // exists, later calls show nothing either.
        if (showDialog) {
            showDialog = false;

            // 保存先ディレクトリが存在しない場合のみダイアログを表示する
            File dir = new File(order.getSaveDir().getPath());

            String errMsg = "エラーが発生しました。"
                    + "ディスクに十分な空き容量を確保して、"
                    + "\r\n注文作成からやり直してください。"
                    + "\r\n再度エラーが出る場合は、"
                    + "サポートへ連絡してください";

            if (!dir.exists()) {
                MessageDialog dialog = new MessageDialog("エラー", errMsg);
                dialog.show();
            }
        }
    }

    /**
     * アップロードの進捗状況ラベルを設定する
     *
     * @param sendState
     */
    private void setSendProgressLabel(SendState sendState, long targetSize, long sentSize) {

        // State checks come before the size checks, so waiting, preparing, stopped and complete
        // orders show their message even when the target size is 0. The bar moves only on
        // completion (to 1) and in the final progress branch.
        String labelString = "";

        // 送信待機状態
        if (sendState.isSendWaitState()) {
            // Adds a queue note when the watch task reports an order other than this save
            // directory's as running.
            if (SendOrderWatchTask.getInstance().isOtherOrderRunning(order.getSaveDir())) {
                labelString = String.format("%s待機中です。\n他に送信/出力中のオーダがある為、順次処理されます。", sendMethodText);
            } else {
                labelString = String.format("%s待機中です。", sendMethodText);
            }
        }
        // 画像データ文字列作成中状態
        else if (SendState.CREATING_STRING_IMAGES.equals(sendState)) {
            labelString = String.format("%s準備中…", sendMethodText);
        }
        // 送信対象ファイルサイズ計算中
        else if (SendState.CALCULATING_PHOTO_FILES_SIZE.equals(sendState)) {
            labelString = String.format("%s準備中…", sendMethodText);
        }
        // ユーザ操作中断
        else if (SendState.USER_SEND_STOP.equals(sendState)) {
            labelString = String.format("ユーザ操作により、%sを中断しました。", sendMethodText);
        }
        // エラー中断
        else if (SendState.ERROR_SEND_STOP.equals(sendState)) {
            labelString = String.format("エラーが発生したため、%sを中断しました。", sendMethodText);

            showErrorDialog();
        }
        // アップロード完了
        else if (SendState.COMPLETE.equals(sendState)) {
            labelString = String.format("%s完了しました。", sendMethodText);

            sendProgressBar.setProgress(1);
            sendOrderAtBackgroundButton.setText("TOPに戻る");
        }
        // データサイズが0の場合
        else if (targetSize == 0) {
            labelString = "0%";
        }
        // 進捗
        else {
            // 送信済みファイルサイズ / 送信対象ファイルサイズ
            double rate = (double) sentSize / targetSize;

            // パーセント表記にして四捨五入
            long percentage = Math.round(rate * 100d);
            // For example, 2,800,000,000 of 3,700,000,000 bytes gives a rate of about 0.7568,
            // shown as "76%", while the bar gets the unrounded rate.
            labelString = percentage + "%";

            // プログレスバー進捗設定
            sendProgressBar.setProgress(rate);
        }

        sendProgressLabel.setText(labelString);
    }

    /**
     * サイズ進捗ラベルを設定する
     *
     * @param targetSize
     * @param sentSize
     */
    private void setSizeProgressLabel(long targetSize, long sentSize) {

        // 例：3.7GB
        String targetSizeStr = DataSizeUtils.getSizeWithMetricPrefixStr(targetSize, 1000.0);

        // 例：2.8GB
        String sentSizeStr = DataSizeUtils.getSizeWithMetricPrefixStr(sentSize, 1000.0);

        // 例：2.8GB / 3.7GB
        sizeProgressLabel.setText(String.format("%s / %s", sentSizeStr, targetSizeStr));
    }

    /**
     * 残り時間進捗ラベルを設定する
     *
     * @param targetSize
     * @param sentSize
     */
    private void setTimeProgressLabel(long targetSize, long sentSize, long sendingTime) {

        // 0msの場合bpsを算出できないので非表示にする
        if (sendingTime == 0L) {
            timeProgressLabel.setText("");

            return;
        }

        // 例：3.7MBps
        long bps = sentSize * 1000L / sendingTime;

        // 速度が0の場合は残り時間を算出できないので非表示にする
        if (bps == 0L) {
            timeProgressLabel.setText("");

            return;
        }

        // The speed is bytes per second taken from the millisecond time. For example, 2,000,000
        // bytes in 4,000 ms gives 500,000, and 3,000,000 bytes left then gives 6 seconds.
        String bpsString = DataSizeUtils.getSizeWithMetricPrefixStr(bps);

        long restSec = (targetSize - sentSize) / bps;
        long restMin = restSec / 60L;

        // 例：残り1分
        String restString = restMin + "分";
        // Under one minute the seconds are shown instead: 6 s gives "6秒" and 120 s gives "2分".
        // Both divisions are integer divisions that truncate, so 119 s shows "1分".
        if (restMin == 0) {
            restString = restSec + "秒";
        }

        // 例：3.7MBps : 残り1分
        timeProgressLabel.setText(String.format("%sps : 残り%s", bpsString, restString));
    }

    @FXML
    private void returnToTopButtonOnClicked(ActionEvent event) {
        transitionTo(new TopController());
    }


    @FXML
    private void configureButtonOnClicked(ActionEvent event) {
        transitionTo(new ConfigMenuController());
    }

    @FXML
    private void sendOrderAtBackgroundButtonOnClicked(ActionEvent event) {
        // Goes to the same top screen as the return button. Nothing here stops the send; only the
        // screen listener is detached in transitionTo.
        transitionTo(new TopController());
    }

    @Override
    protected void transitionTo(AbstractController controller) {
        // イベントリスナーを解除してから画面遷移する
        SendOrderWatchTask.getInstance().removeEventListener();

        // Because the listener is removed first, updates from the shared task no longer reach this
        // controller's controls once the screen is replaced.
        super.transitionTo(controller);
    }
}
