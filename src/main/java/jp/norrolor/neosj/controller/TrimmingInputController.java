/*
 * A JavaFX step screen where the user adjusts the crop of each selected photo by zooming,
 * rotating, moving the picture and swapping the frame orientation, one photo at a time. The crop
 * lives in plain fields (zoomPercentage with zoomRatio, angle, offsetX/offsetY, toggleFrame,
 * hasTrimming, resettable). imageShow and fitImage turn those fields into a viewport rectangle on
 * photoImageView, and saveCurrentTrimming/loadTrimming copy them to and from the service's
 * per-photo detail whenever the photo changes. Mouse handlers and keyboard shortcuts both call the
 * same *Method routines, which check the step value typed in a text field, change the fields,
 * redraw, mark the photo as trimmed and push a snapshot onto a ten-entry undo history. After every
 * viewport change a corner-transparency check sets hasMargin, and while it is true the user cannot
 * switch photos or commit.
 */
package jp.norrolor.neosj.controller;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.trimming.TrimmingAreaSettings;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoItemSettings;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.ui.dialog.PreConfirmDialog;
import jp.norrolor.neosj.feature.trimming.TrimmingHistory;
import jp.norrolor.neosj.feature.trimming.TrimmingInputService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrimmingInputController extends StepController {

    /**
     * Shown or hidden only by the showKesseki toggle; imageShow sizes it to the full item width
     * and kessekiPercentage of the item height.
     */
    @FXML
    protected Pane kessekiPinkBandPane;

    @FXML
    protected ImageView kessekiPinkImage;

    @FXML
    protected Text kessekiText;

    /**
     * Used here only as one of the nodes that get the focus-clearing mouse handler in
     * setFocusClear.
     */
    @FXML
    protected Pane syasyokuAreaPane;

    @FXML
    protected Label overAlertLabel;

    /**
     * Shows the service's file label; updateHasMargin swaps its style class between red-box and
     * grey-box.
     */
    @FXML
    private Label targetFileLabel;

    /**
     * Its current width and height drive the scale binding that fits itemSizePane into the
     * available space.
     */
    @FXML
    protected Pane itemMaxSizePane;

    /**
     * Given the item size from the settings as its maximum size, then scaled uniformly by the
     * binding built in getItemSizeScaleBinding.
     */
    @FXML
    protected AnchorPane itemSizePane;

    /**
     * Anchored and sized exactly like photoImageView, so it sits behind the photo at the same
     * position.
     */
    @FXML
    protected ImageView photoBackground;

    /**
     * Displays the rotated image through a viewport rectangle; calcHasMargin also snapshots this
     * view to detect margins.
     */
    @FXML
    protected ImageView photoImageView;

    /**
     * Visibility comes from the SYASYOKU column of the current guideVisible row; imageShow fixes
     * its size from the trimming area settings.
     */
    @FXML
    protected AnchorPane syasyokuWhiteBandPane;

    @FXML
    protected Text syasyokuAreaText;

    @FXML
    protected Text syasyokuAreaTextadd;

    /**
     * Holds the photo list, the current photo index, the per-photo trimming detail and the rotated
     * images; every read of the current photo goes through it.
     */
    protected TrimmingInputService service;

    /**
     * Kept only so it can be handed back to TrimmingSelectionGroupController on leaving this
     * screen.
     */
    List<SubEvent> selectedSubEventList;

    List<OrderPhotoInfo> selectedPhotoList;

    //拡大率s
    private double zoomPercentage = 100.0;//%
    /**
     * Always zoomPercentage / 100, kept in step by calcZoomRatio; the viewport size is divided by
     * it, so 150% gives 1.5 and a viewport two thirds of the trim length.
     */
    private double zoomRatio = 1.0;

    /**
     * Step for each zoom click; initialize restricts typing to digits and the zoom methods accept
     * 1 to 20.
     */
    @FXML
    private TextField trimmingZoomValue;
    /**
     * Step in degrees for each rotation click; the listener in initialize allows at most one
     * decimal digit and the rotate methods accept 0.1 to 360.
     */
    @FXML
    private TextField trimmingRotateValue;
    /**
     * Step for each move click; digits only, accepted range 1 to 30.
     */
    @FXML
    private TextField trimmingMoveValue;

    /**
     * The main vertical line sits at half the item width and the two sub lines at one and three
     * quarters, as laid out by fitLineSettings.
     */
    @FXML
    private Line guideLineVerticalMain;
    @FXML
    private Line guideLineHorizontalMain;

    @FXML
    private Line guideLineVerticalSub1;
    @FXML
    private Line guideLineVerticalSub2;
    @FXML
    private Line guideLineHorizontalSub1;
    @FXML
    private Line guideLineHorizontalSub2;

    /**
     * Shows zoomPercentage truncated to a whole number.
     */
    @FXML
    private Label currentZoomPercentage;

    //キャビ占有比
    double kessekiPercentage = 0.18;

    //キャビ表示フラグ
    private boolean showKesseki = false;

    //ガイドラインのセット状況
    private boolean setLine = false;
    /**
     * Row index into guideVisible; each row is {guide lines visible, white band visible}, so row 0
     * shows only the band, row 1 both, row 2 only the lines and row 3 neither.
     */
    private int guideIndex = 0;
    /**
     * getNextGuideVisible steps through these rows in order 0, 1, 2, 3 and back to 0 when a
     * syasyoku area exists, and wraps from 3 back to 2 when it does not.
     */
    private boolean[][] guideVisible = { { false,  true },
                                         {  true,  true },
                                         {  true, false },
                                         { false, false } };

    /**
     * Recomputed in imageShow from the service's trimming area settings; when false, the white
     * band rows are never selected.
     */
    private boolean hasSyasyoku = true;
    /**
     * Column indexes into each guideVisible row.
     */
    private final int GUIDE_LINE = 0;
    private final int SYASYOKU = 1;
    //回転率
    private final double ROTATE_VALUE_MIN = 0.1;
    private final double ROTATE_VALUE_MAX = 360;

    //ズーム率
    private final int ZOOM_VALUE_MIN = 1;
    private final int ZOOM_VALUE_MAX = 20;

    //移動量
    private final int MOVE_VALUE_MIN = 1;
    private final int MOVE_VALUE_MAX = 30;

    /**
     * false uses the item settings as given; true asks the service for the swapped frame and swaps
     * the white band's width and height.
     */
    private boolean toggleFrame = false;
    /**
     * Accumulated rotation in degrees; it is never wrapped, so rotating right by 20 from 350
     * leaves 370.
     */
    private double angle;

    //補正値
    private boolean hasTrimming;
    /**
     * Offset of the viewport centre, in the same units as getPhotoWidthMM/getPhotoHeightMM;
     * imageShow and fitImage convert it into image pixels.
     */
    private double offsetX;
    private double offsetY;

    //アクション履歴
    private List<TrimmingHistory> history = new ArrayList<>();
    /**
     * Position of the snapshot currently shown; entries after it are the redo tail.
     */
    private int historyIndex = 0;
    /**
     * Capacity of the history; addHistory drops the oldest entry once ten are stored.
     */
    private final int HISTORY_LENGTH = 10;

    @FXML
    private ImageView rotateLeftButton;
    @FXML
    private ImageView rotateRightButton;
    @FXML
    private ImageView prevButtonIC;
    @FXML
    private ImageView nextButtonIC;
    @FXML
    private Button loadPrevTrimmingButton;
    @FXML
    private Label photoCountLabel;

    @FXML
    private Pane undoButton;
    @FXML
    private Pane redoButton;
    @FXML
    private Pane resetButton;

    /**
     * false shows the normal icons (IC) and true the shortcut-label images (SC) for each button.
     */
    private boolean toggleIcon = false;

    @FXML
    private ImageView kessekisyaButtonSC;
    @FXML
    private ImageView kessekisyaButtonIC;
    @FXML
    private ImageView guideButtonSC;
    @FXML
    private ImageView  guideButtonIC;
    @FXML
    private ImageView undoButtonSC;
    @FXML
    private ImageView undoButtonIC;
    @FXML
    private ImageView redoButtonSC;
    @FXML
    private ImageView redoButtonIC;
    @FXML
    private ImageView resetButtonSC;
    @FXML
    private ImageView resetButtonIC;

    @FXML
    private ImageView rotateLeftButtonIC;
    @FXML
    private ImageView rotateLeftButtonSC;
    @FXML
    private ImageView rotateRightButtonIC;
    @FXML
    private ImageView rotateRightButtonSC;
    @FXML
    private ImageView zoomOutButtonIC;
    @FXML
    private ImageView zoomOutButtonSC;
    @FXML
    private ImageView zoomInButtonIC;
    @FXML
    private ImageView zoomInButtonSC;
    @FXML
    private ImageView stageFrameRotaterButtonIC;
    @FXML
    private ImageView stageFrameRotaterButtonSC;

    @FXML
    private ImageView leftButtonIC;
    @FXML
    private ImageView leftButtonSC;
    @FXML
    private ImageView upButtonIC;
    @FXML
    private ImageView upButtonSC;
    @FXML
    private ImageView downButtonIC;
    @FXML
    private ImageView downButtonSC;
    @FXML
    private ImageView rightButtonIC;
    @FXML
    private ImageView rightButtonSC;

    @FXML
    private ImageView rotateLeftButtonSCMac;
    @FXML
    private ImageView rotateRightButtonSCMac;
    @FXML
    private ImageView zoomOutButtonSCMac;
    @FXML
    private ImageView zoomInButtonSCMac;
    @FXML
    private ImageView prevButtonSC;
    @FXML
    private ImageView nextButtonSC;

    /**
     * Current rotated image from the service; its width and height are the reference for centring
     * the viewport.
     */
    private Image rotateImage;
    /**
     * Width and height of the trim area in image pixels at 100% zoom; set only in imageShow, so
     * fitImage relies on imageShow having run for the current frame.
     */
    private double[] trimImageLength;

    /**
     * True when any corner pixel of the rendered photo is fully transparent; while true, prev/next
     * and commit are refused.
     */
    private boolean hasMargin = false;
    /**
     * Enables the reset button; set by modifyTrimming and cleared by resetTrimming, the frame
     * change and resetHistory.
     */
    private boolean resettable = false;
    @FXML
    private ImageView trimmingWarning;
    @FXML
    private ImageView marginWarning;
    @FXML
    private SplitPane trimmingBackground;

    private static Logger logger = LoggerFactory.getLogger(TrimmingInputController.class);

    /**
     * Runs before FXML injection, so it only stores the selections, builds the service and has it
     * create thumbnails; the UI work waits for initialize.
     */
    public TrimmingInputController(Order order, List<SubEvent> selectedSubEventList,
                                           List<OrderPhotoInfo> selectedPhotoList) {
        super(order);

        this.selectedSubEventList = selectedSubEventList;
        this.selectedPhotoList = selectedPhotoList;

        service = createTrimmingInputService(selectedPhotoList, order);

        service.createThumbnails();
    }

    /**
     * Overridable factory so a subclass can supply its own service for the same photo list and
     * order.
     */
    protected TrimmingInputService createTrimmingInputService(List<OrderPhotoInfo> targetPhotoList, Order order) {
        return new TrimmingInputService(targetPhotoList, order);
    }

    @Override
    protected String getScreenTitle() {
        return service.getScreenTitle();
    }

    /**
     * Order matters here: the stored crop must be loaded before drawing, and the first history
     * entry is taken after drawing so undo has a base state to return to.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        super.initialize(location, resources);

        // imageShow inside updateDisplay reads toggleFrame, angle, offsets and zoomRatio, so these
        // must come from the service first.
        loadTrimming();

        updateDisplay();

        // Seeds the history with a single entry at index 0, which leaves undo and redo disabled.
        addHistory();

        setFocusClear();

        // キーボードイベント追加
        NeosApp.stage.getScene().setOnKeyPressed((KeyEvent e) -> {
            // Replaces any key handler previously set on the application's main scene, so
            // shortcuts work wherever focus is on that scene.
            shortCutByKey(e);
        });

        // Reverts any edit that is not digits with an optional point and at most one digit after
        // it, so "12.5" is kept and typing another digit restores "12.5"; resetting to the old
        // value fires the listener again, which then accepts it.
        trimmingRotateValue.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.matches("^[0-9]*\\.?[0-9]?$")) {
                trimmingRotateValue.setText(newValue);
            } else {
                trimmingRotateValue.setText(oldValue);
            }
        });

        // Rejects a change whose inserted text contains a non-digit; deletions insert empty text
        // and pass, so the field can become empty and then fails parsing with a range error.
        UnaryOperator<TextFormatter.Change> IntegerFormat = c -> {
            if (c.getText().matches("[0-9]*")) {
                return c;
            } else {
                return null;
            }
        };
        // Both integer fields share one filter instance, which holds no state.
        trimmingZoomValue.setTextFormatter(new TextFormatter(IntegerFormat));
        trimmingMoveValue.setTextFormatter(new TextFormatter(IntegerFormat));

        // ICCプロファイル(sRGB以外)が存在した場合、注意警告
        if (service.checkColorSpace()) {
            // Shown once when the screen opens if the service reports images whose colour profile
            // was converted to sRGB.
            showDialog("確認", "カラープロファイルがsRGB以外の画像があるため、\r\nsRGBに変換されました", "はい");
        }
    }

    /**
     * Installs the same handler on the main scene, this step's scene, the photo and the syasyoku
     * pane so that a click elsewhere moves focus off the three number fields.
     */
    private void setFocusClear() {
        NeosApp.stage.getScene().setOnMousePressed((MouseEvent e) -> {
            focusClear(e);
        });
        stage.getScene().setOnMousePressed((MouseEvent e) -> {
            focusClear(e);
        });
        photoImageView.setOnMousePressed((MouseEvent e) -> {
            focusClear(e);
        });
        syasyokuAreaPane.setOnMousePressed((MouseEvent e) -> {
            focusClear(e);
        });
    }

    /**
     * 画像の再描画を行う
     */
    protected void updateImage() {
        // Delegates to imageShow, which rebuilds the whole frame layout and not only the picture.
        imageShow();
    }

    // 縮小
    private boolean updateImageZoomOut() {
        // An empty or non-numeric field leaves zoomValue at 0, which also fails the range test, so
        // the user sees a single range message.
        String strZoomValue = trimmingZoomValue.getText();
        boolean result = true;
        int zoomValue = 0;
        try {
             zoomValue = Integer.parseInt(strZoomValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (zoomValue < ZOOM_VALUE_MIN || zoomValue > ZOOM_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Clamps at 50%: from 55 with a step of 10 the result would be 45, so the value is set
            // to 50 and a warning shown, yet the method still returns true and the change is
            // recorded.
            if ((50.0 <= (zoomPercentage - zoomValue))) {
                zoomPercentage -= zoomValue;
            } else {
                zoomPercentage = 50.0;
                showErrorDialog("拡大率が下限値に達したためこれ以上は縮小できません");
            }
            updateCurrentZoomPercentage();
            calcZoomRatio();
            // Rotation has not changed, so the existing rotated image is reused and only the
            // viewport is recomputed.
            fitImage(false);
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", ZOOM_VALUE_MIN, ZOOM_VALUE_MAX));
        }
        return result;
    }

    // 拡大
    private boolean updateImageZoomIn() {
        // Same parsing and range test as zoom-out, with the upper bound at 200%.
        String strZoomValue = trimmingZoomValue.getText();
        boolean result = true;
        int zoomValue = 0;
        try {
            zoomValue = Integer.parseInt(strZoomValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (zoomValue < ZOOM_VALUE_MIN || zoomValue > ZOOM_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // From 195 with a step of 10 the result would be 205, so the value is pinned at 200, a
            // warning shown and true still returned.
            if (200.0 >= (zoomPercentage + zoomValue)) {
                zoomPercentage += zoomValue;
            } else {
                zoomPercentage = 200.0;
                showErrorDialog("拡大率が上限値に達したためこれ以上は拡大できません");
            }
            updateCurrentZoomPercentage();
            calcZoomRatio();
            fitImage(false);
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", ZOOM_VALUE_MIN, ZOOM_VALUE_MAX));
        }
        return result;
    }

    /**
     * 画像枠のスケールを計算し、画像を拡大表示する際に必要なバインディングを返す
     *
     * @param settings 画像枠のサイズ設定
     * @return バインディングにより計算されたスケール
     */
    private DoubleBinding getItemSizeScaleBinding(TrimmingPhotoItemSettings settings) {
        // Computes how much the item must be scaled to fit the container while keeping its aspect;
        // a 600x400 container and a 1200x1000 item give 0.5 and 0.4, and the smaller, 0.4, is
        // used.
        DoubleBinding rateByWidth = Bindings.divide(itemMaxSizePane.widthProperty(), settings.getItemWidth());
        DoubleBinding rateByHeight = Bindings.divide(itemMaxSizePane.heightProperty(), settings.getItemHeight());

        // Listing both ratios as dependencies makes the scale recompute whenever the container is
        // resized.
        return Bindings.createDoubleBinding(() -> {
            if (rateByWidth.lessThan(rateByHeight).get())
                return rateByWidth.get();
            else
                return rateByHeight.get();
        }, new Observable[] { rateByWidth, rateByHeight });
    }

    /**
     * 画面の再描画を行う
     */
    protected void updateDisplay() {
        // The image goes first because updateHasMargin snapshots photoImageView and needs the new
        // viewport in place.
        updateImage();
        updateLineVisible();
        updateCurrentZoomPercentage();
        updateHasMargin();
        updateTitleLabel();
        updateTargetFileLabel();
        updatePhotoCountLabel();
        updateNextPrevButtonVisible();
        updateHistoryButtonActive();
    }

    /**
     * 「－」ボタンをクリック／縮小処理を行う。
     *
     * @param event
     */
    @FXML
    private void trimmingZoomOutButtonOnClicked(MouseEvent event) {
        trimmingZoomOutButtonMethod();
    }

    /**
     * Only a successful parse marks the photo trimmed and records history; an out-of-range step
     * changes nothing.
     */
    private void trimmingZoomOutButtonMethod() {
        if (updateImageZoomOut()) {
            modifyTrimming();
            addHistory();
        }
    }

    /**
     * 「＋」ボタンをクリック／拡大処理を行う。
     *
     * @param event
     */
    @FXML
    private void trimmingZoomInButtonOnClicked(MouseEvent event) {
        trimmingZoomInButtonMethod();
    }

    private void trimmingZoomInButtonMethod() {
        if (updateImageZoomIn()) {
            modifyTrimming();
            addHistory();
        }
    }

    /**
     * 「キャビ」ボタンをクリック／キャビの表示を切り替える。
     *
     * @param event
     */
    @FXML
    private void trimmingKessekisyaButtonOnClicked(MouseEvent event) {
        trimmingKessekisyaMethod();
    }

    /**
     * This toggle is kept neither in the history nor per photo; imageShow reapplies the current
     * flag on each redraw.
     */
    private void trimmingKessekisyaMethod() {
        showKesseki = !showKesseki;
        kessekiPinkBandPane.setVisible(showKesseki);
    }

    /**
     * ガイドライン及び白帯の表示／非表示を切り替える。
     */
    private void updateLineVisible() {
        // 表示フラグの取得
        boolean[] visible = getCurrentGuideVisible();
        //ガイドライン表示変更
        if (setLine == false) {
            // Lays the lines out on the first call only; later size changes come from the explicit
            // fitLineSettings calls in the frame, photo and history paths.
            fitLineSettings();
            setLine = !setLine;
        }
        // Applies the current row without moving guideIndex; all six lines share one flag and the
        // band uses the other.
        guideLineVerticalMain.setVisible(visible[GUIDE_LINE]);
        guideLineVerticalSub1.setVisible(visible[GUIDE_LINE]);
        guideLineVerticalSub2.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalMain.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalSub1.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalSub2.setVisible(visible[GUIDE_LINE]);
        syasyokuWhiteBandPane.setVisible(visible[SYASYOKU]);
    }

    /**
     * Same as updateLineVisible, except that guideIndex is advanced to the next row first.
     */
    private void changeLineVisible() {
        // 表示フラグの取得
        boolean[] visible = getNextGuideVisible();
        //ガイドライン表示変更
        if (setLine == false) {
            fitLineSettings();
            setLine = !setLine;
        }
        guideLineVerticalMain.setVisible(visible[GUIDE_LINE]);
        guideLineVerticalSub1.setVisible(visible[GUIDE_LINE]);
        guideLineVerticalSub2.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalMain.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalSub1.setVisible(visible[GUIDE_LINE]);
        guideLineHorizontalSub2.setVisible(visible[GUIDE_LINE]);
        syasyokuWhiteBandPane.setVisible(visible[SYASYOKU]);
    }

    /**
     * 現在のガイドラインの表示フラグを返す。
     * @return
     */
    private boolean[] getCurrentGuideVisible() {
        // Returns the row array itself; callers only read it.
        return guideVisible[guideIndex];
    }

    /**
     * 次のガイドラインの表示フラグを返す。
     * @return
     */
    private boolean[] getNextGuideVisible() {
        // At the last row the index wraps to 0 if a syasyoku area exists, otherwise to 2, so
        // without one the cycle is 2, 3, 2 and the band never reappears.
        if (guideIndex + 1 >= guideVisible.length) {
            if (hasSyasyoku) {
                guideIndex = 0;
            } else {
                guideIndex = 2;
            }
        } else {
            guideIndex++;
        }
        return guideVisible[guideIndex];
    }

    /**
     * 「ガイド」ボタンをクリック／ガイドの表示を切り替える
     *
     * @param event
     */
    @FXML
    private void trimmingGuideButtonOnClicked(MouseEvent event) {
        trimmingGuideButtonMethod();
    }

    private void trimmingGuideButtonMethod() {
        changeLineVisible();
    }

    /**
     * FRAMEボタンをクリック／TやYを変更する
     *
     * @param event
     */
    @FXML
    private void trimmingFrameButtonOnClicked(MouseEvent event) {
        trimmingFrameButtonMethod();
    }

    /**
     * After confirmation the frame is swapped and zoom, rotation and offsets reset; the photo
     * counts as trimmed, but the history restarts with this state as its only entry, so the swap
     * cannot be undone.
     */
    private void trimmingFrameButtonMethod() {
        ConfirmDialog dialog = new ConfirmDialog("確認", "トリミング内容が破棄されます。よろしいですか？");
        if (dialog.confirm()) {
            changeFrame();
            modifyTrimming();
            // The crop values were just reset, so reset is disabled even though modifyTrimming set
            // resettable.
            resettable = false;
            resetHistory();
        }
    }

    /**
     * 現在の拡大率を更新する。
     */
    private void updateCurrentZoomPercentage() {
        // Truncates rather than rounds, so 150.0 shows "150".
        currentZoomPercentage.setText(Integer.toString((int)zoomPercentage));
    }

    /**
     * imageShow runs first so trimImageLength and the settings match the new frame; it still draws
     * with the old angle and zoom, which fitImage(true) then replaces with a fresh image at angle
     * 0.
     */
    private void changeFrame() {
        toggleFrame = !toggleFrame;
        imageShow();

        resetZoom();
        resetRotate();
        resetMove();
        fitImage(true);
        fitLineSettings();
    }

    /**
     * 「前の画像」ボタンをクリック／前の画像をロードする
     *
     * @param event
     */
    @FXML
    private void prevButtonOnClicked(MouseEvent event) {
        prevButtonMethod();
    }

    /**
     * The current crop is saved to the service before the index moves, so returning to this photo
     * later restores it; the new photo's stored crop is then loaded and the history restarts.
     */
    private void prevButtonMethod() {
        if (service.hasPrevPhotoInfo()) {
            if (hasMargin) {
                showErrorDialog("画像に余白があるため、画像を切り替えることができません");
                return;
            }
            saveCurrentTrimming();
            service.prevPhotoInfo();
            loadTrimming();
            updateDisplay();
            // The new photo may have a different item size, so the guide lines are laid out again.
            fitLineSettings();
            fitImage(true);
            resetHistory();
        }
    }

    /**
     * 「次の画像」ボタンをクリック／次の画像をロードする
     *
     * @param event
     */
    @FXML
    private void nextButtonOnClicked(MouseEvent event) {
        nextButtonMethod();
    }

    @FXML
    private void nextButtonMethod() {
        // Same sequence as prevButtonMethod, moving forward instead.
        if (service.hasNextPhotoInfo()) {
            if (hasMargin) {
                showErrorDialog("画像に余白があるため、画像を切り替えることができません");
                return;
            }
            saveCurrentTrimming();
            service.nextPhotoInfo();
            loadTrimming();
            updateDisplay();
            fitLineSettings();
            fitImage(true);
            resetHistory();
        }
    }

    /**
     * 「前のトリミング状態をロード」ボタンをクリック
     *
     * @param event
     */
    @FXML
    private void loadPrevTrimmingButtonOnClicked(MouseEvent event) {

        // Copies the previous photo's crop onto the current one and appends it to the history, so
        // unlike switching photos this step can be undone.
        if (service.hasPrevPhotoInfo()) {
            loadPrevTrimming();
            updateDisplay();
            fitLineSettings();
            fitImage(true);
            addHistory();
        }
    }

    /**
     * 「キャンセル」ボタンをクリック
     *
     * @param event
     */
    @FXML
    private void cancelButtonOnClicked(MouseEvent event) {

        ConfirmDialog dialog = new ConfirmDialog("確認", "入力内容を破棄して戻りますか？");

        if (dialog.confirm()) {
            transitionToSelect(false);
        }
    }

    /**
     * When the input step is self trimming settings, returns to the selection screen with the same
     * selections, telling it through isInputted whether a commit just happened.
     */
    protected void transitionToSelect(boolean isInputted) {
        // 各ステップごとの画面に遷移
        if (order.getInputStep().isSelfTrimmingSettings()) {
            // セレクト画面へ(セレクト前画面へ)
            transitionTo(new TrimmingSelectionGroupController(order, selectedSubEventList, selectedPhotoList, isInputted));
        } else if (order.getInputStep().isSelfTrimmingSettings()) {
            transitionTo(new TrimmingSelectionGroupController(order, selectedSubEventList, selectedPhotoList, isInputted));
        }
    }

    /**
     * 「確定」ボタンをクリック
     *
     * @param event
     */
    @FXML
    protected void commitButtonOnClicked(MouseEvent event) {
        // The current crop is saved before asking for confirmation so the service sees what is on
        // screen when it checks and commits.
        if (hasMargin) {
            showErrorDialog("画像に余白があるため、トリミングを完了することができません");
            return;
        }
        saveCurrentTrimming();

        showConfirmModal();
    }

    /**
     * Hook for subclasses, run just before commitToOrder.
     */
    protected void preCommitProcess() {
        // 事前処理なし
    }

    protected void showConfirmModal() {
        PreConfirmDialog dialog;
        // The message changes when the service reports that some photo has not been trimmed yet.
        if (service.allImageHasTrimmed()) {
            dialog = new PreConfirmDialog("トリミング内容の確認", "\n\n\n【ご注意ください。送信後の修正はできません】", "トリミング内容を確定します。よろしいですか？");
        } else {
            dialog = new PreConfirmDialog("トリミング内容の確認", "\n\n\n【ご注意ください。送信後の修正はできません】", "未作業の画像があります。トリミング完了してもよろしいですか？");
        }
        // The dialog is placed by setLayout and shown without its overlay.
        dialog.setLayout(0.0, 200.0);
        dialog.isVisibleOverlay = false;
        if (dialog.confirm()) {
            confirmYesButtonOnClicked();
        } else {
            confirmNoButtonOnClicked();
        }
    }

    private void confirmNoButtonOnClicked() {
        // 何もしない
    }

    /**
     * Commits to the order; if the service has another set of input, its first photo is loaded and
     * the history restarted, otherwise the screen returns to selection marked as inputted.
     */
    private void confirmYesButtonOnClicked() {
        preCommitProcess();

        service.commitToOrder(order);

        if (service.hasNextInputInfo()) {
            service.nextInputInfo();
            loadTrimming();
            updateDisplay();
            fitLineSettings();
            fitImage(true);
            resetHistory();
        } else {
            transitionToSelect(true);
        }
    }

    /**
     * フレーム状態にあったサイズの四角を表示する。
     */
    private void imageShow() {
        // Rebuilds the frame for the current toggleFrame: item size, photo inset by the frame
        // width, white band and kesseki band sizes, trim length, rotated image, viewport and scale
        // binding.
        TrimmingPhotoItemSettings settings = service.getPhotoItemSettings(toggleFrame);
        TrimmingAreaSettings syasyokuSettings = service.getTrimmingAreaSetting();

        // 写食情報の有無を調べる
        if (syasyokuSettings != null && service.isAssembleSyasyoku()) {
            hasSyasyoku = true;
        } else {
            // 写食を表示しない場合、白帯を表示しない状態に切り替える
            switch(guideIndex) {
                // Without a syasyoku area, row 0 (band only) becomes 3 (nothing) and row 1 (both)
                // becomes 2 (lines only), so the band is hidden; rows 2 and 3 stay as they are.
                case 0:
	                guideIndex = 3;
	                break;
                case 1:
	                guideIndex = 2;
	                break;
		        default:
			        break;
            }
            hasSyasyoku = false;
        }

        // 背面の白帯
        double syasyokuWidth = 0;
        double syasyokuHeight = 0;

        if (hasSyasyoku) {
            // The band follows the frame orientation: with toggleFrame set, the area's height
            // becomes the band's width and vice versa.
            if (!toggleFrame) {
                syasyokuWidth = syasyokuSettings.getWidth();
                syasyokuHeight = syasyokuSettings.getHeight();
            } else {
                syasyokuWidth = syasyokuSettings.getHeight();
                syasyokuHeight = syasyokuSettings.getWidth();
            }
        }

        // キャビサイズはフレームサイズに依存する
        double kessekiHeight = (int) (settings.getItemHeight() * kessekiPercentage);
        // The kesseki band spans the whole item width; its height above was truncated to a whole
        // number, so an item height of 1000 gives 1000 × 0.18 = 180.
        double kessekiWidth = (int) settings.getItemWidth();

        // Draws a black outline around the item area.
        itemSizePane.setStyle("-fx-border-color:black");

        itemSizePane.setMaxWidth(settings.getItemWidth());
        itemSizePane.setMaxHeight(settings.getItemHeight());

        // 上下左右のAnchor設定
        AnchorPane.setTopAnchor(photoImageView, (double) (int) settings.getFrameWidth());
        // With the top anchor above, these inset the photo by the frame width on every side,
        // truncated to whole units, so a frame width of 12.7 gives 12.
        AnchorPane.setLeftAnchor(photoImageView, (double) (int) settings.getFrameWidth());
        AnchorPane.setRightAnchor(photoImageView, (double) (int) settings.getFrameWidth());
        AnchorPane.setBottomAnchor(photoImageView, (double) (int) settings.getFrameWidth());

        AnchorPane.setTopAnchor(photoBackground, (double) (int) settings.getFrameWidth());
        AnchorPane.setLeftAnchor(photoBackground, (double) (int) settings.getFrameWidth());
        AnchorPane.setRightAnchor(photoBackground, (double) (int) settings.getFrameWidth());
        AnchorPane.setBottomAnchor(photoBackground, (double) (int) settings.getFrameWidth());

        // Ratio preservation is off so the view stretches exactly to the photo width and height
        // from the settings.
        photoImageView.setPreserveRatio(false);
        photoImageView.setFitWidth(settings.getPhotoWidth());
        photoImageView.setFitHeight(settings.getPhotoHeight());
        photoBackground.setPreserveRatio(false);
        photoBackground.setFitWidth(settings.getPhotoWidth());
        photoBackground.setFitHeight(settings.getPhotoHeight());

        // 実長を算出し、向き毎にサイズを設定する。
        trimImageLength = service.getTrimPhotoLengthByFrame(toggleFrame, true);

        // The service returns the image turned by the accumulated angle for the current frame; its
        // size is the base for centring below.
        rotateImage = service.getRotateImage(angle,toggleFrame);
        photoImageView.setImage(rotateImage);

        // 画像幅、高さ
        double width = trimImageLength[0];
        double height = trimImageLength[1];

        // 画像中央座標
        double centerX = rotateImage.getWidth() / 2 + width / settings.getPhotoWidthMM() * offsetX;
        // The centre is the image middle shifted by the offset converted to pixels; with an image
        // 3000 wide, a trim width of 2400, a photo width of 120 and offsetX 5, centreX is 1500 +
        // 20 × 5 = 1600.
        double centerY = rotateImage.getHeight() / 2 + height / settings.getPhotoHeightMM() * offsetY;

        // 左上の座標
        double leftTopX = centerX - width / zoomRatio / 2;
        // Continuing that example at 125% zoom, the left edge is 1600 − 2400 / 1.25 / 2 = 640.
        double leftTopY = centerY - height / zoomRatio / 2;

        // The viewport is the trim length divided by the zoom ratio, 1920 in that example, so
        // zooming in shows a smaller part of the image.
        double viewportWidth = width / zoomRatio;
        double viewportHeight = height / zoomRatio;

        // ビューポート（＝拡大枠）セット
        photoImageView.setViewport(new Rectangle2D(leftTopX, leftTopY, viewportWidth, viewportHeight));

        // 背面の白帯のセット
        syasyokuWhiteBandPane.setMinWidth(syasyokuWidth);
        // Equal minimum and maximum sizes pin the band to exactly the area size, or to zero when
        // there is no area.
        syasyokuWhiteBandPane.setMinHeight(syasyokuHeight);
        syasyokuWhiteBandPane.setMaxWidth(syasyokuWidth);
        syasyokuWhiteBandPane.setMaxHeight(syasyokuHeight);

        // 白帯の文字のフォント
        syasyokuAreaText.setFont(new Font(96.0));

        // Pinned the same way, so the kesseki band cannot grow or shrink with its parent.
        kessekiPinkBandPane.setMinWidth(kessekiWidth);
        kessekiPinkBandPane.setMinHeight(kessekiHeight);
        kessekiPinkBandPane.setMaxWidth(kessekiWidth);
        kessekiPinkBandPane.setMaxHeight(kessekiHeight);

        // トランスペアレントにする
        kessekiPinkBandPane.setStyle("-fx-background-color: rgba(0, 0, 0,0);-fx-border-color:black");

        // Reapplies the current toggle, since this method also runs on redraws that did not come
        // from the toggle.
        kessekiPinkBandPane.setVisible(showKesseki);

        kessekiPinkImage.setPreserveRatio(false);
        kessekiPinkImage.setFitWidth(kessekiWidth);
        kessekiPinkImage.setFitHeight(kessekiHeight);

        kessekiText.setFont(new Font(96.0));
        kessekiText.setStroke(Color.WHITE);
        kessekiText.setStrokeWidth(3.0);

        // 拡大表示
        DoubleBinding itemSizeScaleBinding = getItemSizeScaleBinding(settings);
        // Binding again replaces the previous binding, so the scale always follows the current
        // item size.
        itemSizePane.scaleXProperty().bind(itemSizeScaleBinding);
        itemSizePane.scaleYProperty().bind(itemSizeScaleBinding);
    }

    /**
     * 拡大率をリセットする
     */
    private void resetZoom() {
        // Both forms of the zoom are reset together so they stay consistent.
        this.zoomRatio = 1.0;
        this.zoomPercentage = 100.0;
    }

    /**
     *  回転角をリセットする
     */
    private void resetRotate() {
        this.angle = 0;
    }

    /**
     * 移動量をリセットする
     */
    private void resetMove() {
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * 拡大率から拡大倍率に変換する。
     */
    private void calcZoomRatio() {
        // For example 75 becomes 0.75, which makes the viewport 4/3 of the trim length and shows
        // more of the image.
        this.zoomRatio = this.zoomPercentage / 100;
    }

    /**
     * 画像をトリミング枠フレームに合わせて拡大・移動する。
     *
     * @param redrawImage 画像の再描画を行う場合：true
     *                    画像の再描画を行わない場合：false
     */
    private void fitImage(boolean redrawImage) {
        // Uses the same viewport arithmetic as imageShow but leaves the layout untouched; it
        // relies on trimImageLength and rotateImage from the last imageShow.
        TrimmingPhotoItemSettings settings = service.getPhotoItemSettings(toggleFrame);
        // 画像幅、高さ
        double width = trimImageLength[0];
        double height = trimImageLength[1];

        // 画像のリセットとズーム率、個別サイズの処理を分けるためにフラグ処理
        if(redrawImage == true) {
            // A new rotated image is fetched only when the angle or frame may have changed; zoom
            // and move reuse the current one.
            rotateImage = service.getRotateImage(angle,toggleFrame);
            photoImageView.setImage(rotateImage);
        }

        // 画像中央座標
        double centerX = rotateImage.getWidth() / 2 + width / settings.getPhotoWidthMM() * offsetX;
        double centerY = rotateImage.getHeight() / 2 + height / settings.getPhotoHeightMM() * offsetY;

        // 左上の座標
        double leftTopX = centerX - width / zoomRatio / 2;
        double leftTopY = centerY - height / zoomRatio / 2;

        double viewportWidth = width / zoomRatio;
        double viewportHeight = height / zoomRatio;

        // ビューポート（＝拡大枠）セット
        photoImageView.setViewport(new Rectangle2D(leftTopX, leftTopY, viewportWidth, viewportHeight));
        updateCurrentZoomPercentage();

        // Every viewport change rechecks the margin, so the warnings and the prev/next/commit
        // blocks follow each step.
        updateHasMargin();
    }

    /**
     * Clearing the style class list removes any other class on these nodes, and the background
     * loses its pink class as soon as no margin remains.
     */
    private void updateHasMargin() {
        calcHasMargin();

        if (hasMargin) {
            if (!targetFileLabel.getStyleClass().contains("red-box")) {
                targetFileLabel.getStyleClass().clear();
                targetFileLabel.getStyleClass().add("red-box");
            }
            if (!trimmingBackground.getStyleClass().contains("background-pink")) {
                trimmingBackground.getStyleClass().clear();
                trimmingBackground.getStyleClass().add("background-pink");
            }
        }
        else {
            if (!targetFileLabel.getStyleClass().contains("grey-box")) {
                targetFileLabel.getStyleClass().clear();
                targetFileLabel.getStyleClass().add("grey-box");
            }
            trimmingBackground.getStyleClass().clear();
        }
        // Exactly one of the two warning icons is visible at any time.
        trimmingWarning.setVisible(!hasMargin);
        marginWarning.setVisible(hasMargin);
    }

    /**
     * Takes a snapshot of the photo view at the photo size on a transparent fill and treats any of
     * the four corner pixels with zero alpha as a margin; only corners are tested, so a
     * transparent area touching no corner is not detected.
     */
    private void calcHasMargin() {
        TrimmingPhotoItemSettings settings = service.getPhotoItemSettings(toggleFrame);

        int width = settings.getPhotoWidth();
        int height = settings.getPhotoHeight();

        WritableImage newImage = new WritableImage(width, height);

        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.TRANSPARENT);

        photoImageView.snapshot(params, newImage);

        // fxImage -> bufferedImage
        BufferedImage resultImg = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        // The snapshot is copied into an ARGB buffer so the alpha of each corner can be read
        // through getRGB.
        SwingFXUtils.fromFXImage(newImage, resultImg);

        java.awt.Color topLeft       = new java.awt.Color(resultImg.getRGB( 0,                    0                     ), true);
        java.awt.Color topRight      = new java.awt.Color(resultImg.getRGB(resultImg.getWidth() - 1, 0                     ), true);
        java.awt.Color bottomLeft    = new java.awt.Color(resultImg.getRGB( 0,                    resultImg.getHeight() - 1), true);
        java.awt.Color bottomRight   = new java.awt.Color(resultImg.getRGB(resultImg.getWidth() - 1, resultImg.getHeight() - 1), true);

        // All four corners must carry some opacity for the photo to count as fully covered.
        if (topLeft.getAlpha()      != 0 &&
            topRight.getAlpha()     != 0 &&
            bottomLeft.getAlpha()   != 0 &&
            bottomRight.getAlpha()  != 0)  {
            hasMargin = false;
        }
        else {
            hasMargin = true;
        }
    }

    /**
     * ガイドラインをサイズに合わせてセットする。
     */
    private void fitLineSettings() {

        // ガイドラインの縦横サイズ取得
        TrimmingPhotoItemSettings settings = service.getPhotoItemSettings(toggleFrame);
        // Places three vertical and three horizontal lines at the quarter points of the item; the
        // gaps use integer division, so a width of 1001 gives a gap of 250 and lines at 500, 250
        // and 750.
        int MAX_WIDTH = (int) settings.getItemWidth();
        int MAX_HEIGHT = (int) settings.getItemHeight();

        double VERTICAL_LINE_GAP = MAX_WIDTH / 4;
        double HORIZONTAL_LINE_GAP = MAX_HEIGHT / 4;
        // Lines start 5 units in from one edge and end 5 units before the other.
        double LINE_START = 5;
        int MARGIN = 5;
        int LINE_WIDTH = 4;
        double LINE_OPACITY = 0.5;
        Paint LINE_COLOR = Paint.valueOf("#0099ff");

        // 縦線リスト
        List<Line> verticalLineList = List.of(guideLineVerticalMain, guideLineVerticalSub1, guideLineVerticalSub2);
        // 縦線X座標リスト
        double[] verticalLinePositions = new double[] { VERTICAL_LINE_GAP * 2, VERTICAL_LINE_GAP, VERTICAL_LINE_GAP * 3 };

        // 横線リスト
        List<Line> horizontalLineList = List.of(guideLineHorizontalMain, guideLineHorizontalSub1, guideLineHorizontalSub2);
        // 横線Y座標リスト
        double[] horizontalLinePositions = new double[] { HORIZONTAL_LINE_GAP * 2, HORIZONTAL_LINE_GAP, HORIZONTAL_LINE_GAP * 3 };

        // Keeps the visibility the current row asks for while moving the lines.
        boolean visible = getCurrentGuideVisible()[GUIDE_LINE];

        for (int index = 0; index < verticalLineList.size(); index++) {
            verticalLineList.get(index).setStartX(verticalLinePositions[index]);
            verticalLineList.get(index).setStartY(LINE_START);
            verticalLineList.get(index).setEndX(verticalLinePositions[index]);
            verticalLineList.get(index).setEndY(MAX_HEIGHT - MARGIN);
            verticalLineList.get(index).setStrokeWidth(LINE_WIDTH);
            verticalLineList.get(index).setStroke(LINE_COLOR);
            // 主線以外を点線にする
            if (index != 0) {
                verticalLineList.get(index).setOpacity(LINE_OPACITY);
                verticalLineList.get(index).getStrokeDashArray().addAll(25d, 10d);
            }
            verticalLineList.get(index).setVisible(visible);
        }

        for (int index = 0; index < horizontalLineList.size(); index++) {
            horizontalLineList.get(index).setStartX(LINE_START);
            horizontalLineList.get(index).setStartY(horizontalLinePositions[index]);
            horizontalLineList.get(index).setEndX(MAX_WIDTH - MARGIN);
            horizontalLineList.get(index).setEndY(horizontalLinePositions[index]);
            horizontalLineList.get(index).setStrokeWidth(LINE_WIDTH);
            horizontalLineList.get(index).setStroke(LINE_COLOR);
            // 主線以外を点線にする
            if (index != 0) {
                horizontalLineList.get(index).setOpacity(LINE_OPACITY);
                horizontalLineList.get(index).getStrokeDashArray().addAll(25d, 10d);
            }
            horizontalLineList.get(index).setVisible(visible);
        }
    }

    /**
     * 左回転ボタンが押下された場合の処理
     *
     * @param event
     */
    @FXML
    private void rotateLeftButtonOnClicked(MouseEvent event) {
        rotateLeftButtonMethod();
    }

    /**
     * 右回転ボタンが押下された場合の処理
     *
     * @param event
     */
    @FXML
    private void rotateRightButtonOnClicked(MouseEvent event) {
        rotateRightButtonMethod();
    }

    /**
     * Parses the step as a decimal; an empty or unparsable field leaves 0, which fails the 0.1
     * lower bound and shows the range message.
     */
    private void rotateLeftButtonMethod() {
        String strRotateValue = trimmingRotateValue.getText();
        boolean result = true;
        double rotateValue = 0;
        try {
            rotateValue = Double.parseDouble(strRotateValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (rotateValue < ROTATE_VALUE_MIN || rotateValue > ROTATE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Turning left subtracts from the accumulated angle; a valid step marks the photo
            // trimmed and records history.
            angle -= rotateValue;
            rotateImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%.1f～%dの範囲で入力してください", ROTATE_VALUE_MIN, (int)ROTATE_VALUE_MAX));
        }
    }

    private void rotateRightButtonMethod() {
        String strRotateValue = trimmingRotateValue.getText();
        boolean result = true;
        double rotateValue = 0;
        try {
            rotateValue = Double.parseDouble(strRotateValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (rotateValue < ROTATE_VALUE_MIN || rotateValue > ROTATE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Turning right adds to the accumulated angle.
            angle += rotateValue;
            rotateImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%.1f～%dの範囲で入力してください", ROTATE_VALUE_MIN, (int)ROTATE_VALUE_MAX));
        }
    }

    /**
     * Fetches a fresh rotated image for the new angle; trimImageLength is left as computed by the
     * last imageShow.
     */
    private void rotateImage() {
        fitImage(true);
    }

    /**
     * 「←」ボタンをクリック／左へ移動
     *
     * @param event
     */
    @FXML
    private void moveLeftButtonOnClicked(MouseEvent event) {
        moveLeftButtonMethod();
    }

    /**
     * 「→」ボタンをクリック／右へ移動
     *
     * @param event
     */
    @FXML
    private void moveRightButtonOnClicked(MouseEvent event) {
        moveRightButtonMethod();
    }

    /**
     * 「↑」ボタンをクリック／上へ移動
     *
     * @param event
     */
    @FXML
    private void moveUpButtonOnClicked(MouseEvent event) {
        moveUpButtonMethod();
    }

    /**
     * 「↓」ボタンをクリック／下へ移動
     *
     * @param event
     */
    @FXML
    private void moveDownButtonOnClicked(MouseEvent event) {
        moveDownButtonMethod();
    }

    /**
     * An empty or unparsable field leaves 0, which fails the range test of 1 to 30.
     */
    private void moveLeftButtonMethod() {
        String strMoveValue = trimmingMoveValue.getText();
        boolean result = true;
        int moveValue = 0;
        try {
             moveValue = Integer.parseInt(strMoveValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (moveValue < MOVE_VALUE_MIN || moveValue > MOVE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Adding to offsetX moves the viewport centre right, so the picture slides left on
            // screen.
            offsetX += moveValue;
            moveImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", MOVE_VALUE_MIN, MOVE_VALUE_MAX));
        }
    }

    private void moveRightButtonMethod() {
        String strMoveValue = trimmingMoveValue.getText();
        boolean result = true;
        int moveValue = 0;
        try {
             moveValue = Integer.parseInt(strMoveValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (moveValue < MOVE_VALUE_MIN || moveValue > MOVE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Subtracting moves the viewport left, so the picture slides right.
            offsetX -= moveValue;
            moveImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", MOVE_VALUE_MIN, MOVE_VALUE_MAX));
        }
    }

    private void moveUpButtonMethod() {
        String strMoveValue = trimmingMoveValue.getText();
        boolean result = true;
        int moveValue = 0;
        try {
             moveValue = Integer.parseInt(strMoveValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (moveValue < MOVE_VALUE_MIN || moveValue > MOVE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Adding to offsetY moves the viewport down, so the picture slides up.
            offsetY += moveValue;
            moveImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", MOVE_VALUE_MIN, MOVE_VALUE_MAX));
        }
    }

    private void moveDownButtonMethod() {
        String strMoveValue = trimmingMoveValue.getText();
        boolean result = true;
        int moveValue = 0;
        try {
             moveValue = Integer.parseInt(strMoveValue);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (moveValue < MOVE_VALUE_MIN || moveValue > MOVE_VALUE_MAX) {
            result = false;
        }
        if (result == true) {
            // Subtracting moves the viewport up, so the picture slides down.
            offsetY -= moveValue;
            moveImage();
            modifyTrimming();
            addHistory();
        } else {
            showErrorDialog(String.format("%d～%dの範囲で入力してください", MOVE_VALUE_MIN, MOVE_VALUE_MAX));
        }
    }

    /**
     * Only the viewport moves; the rotated image is reused.
     */
    private void moveImage() {
        fitImage(false);
    }

    /**
     * 「戻す」ボタンをクリック／一つ戻す
     *
     * @param event
     */
    @FXML
    private void undoButtonOnClicked(MouseEvent event) {
       undoButtonMethod();
    }

    /**
     * At index 0 the same snapshot is restored again; imageShow runs before fitImage because a
     * restored snapshot may carry a different toggleFrame and so a different trim length.
     */
    private void undoButtonMethod() {
        if (historyIndex > 0) {
            historyIndex--;
        }
        restoreHistory();
        updateImage();
        fitLineSettings();
        fitImage(true);
    }

    /**
     * 「やり直し」ボタンをクリック／一つ進める
     *
     * @param event
     */
    @FXML
    private void redoButtonOnClicked(MouseEvent event) {
       redoButtonMethod();
    }

    /**
     * At the last entry the index stays put and the current snapshot is simply reapplied.
     */
    private void redoButtonMethod() {
        if (historyIndex + 1 < history.size()) {
            historyIndex++;
        }
        restoreHistory();
        updateImage();
        fitLineSettings();
        fitImage(true);
    }

    /**
     * 「リセット」ボタンをクリック／数値を初期値に戻す
     *
     * @param event
     */
    @FXML
    private void resetButtonOnClicked(MouseEvent event) {
       resetButtonMethod();
    }

    /**
     * The reset is recorded as a new history entry, so it can itself be undone.
     */
    private void resetButtonMethod() {
        resetTrimming();
        addHistory();
    }

    /**
     * 補正したが再度トリミングなおすことを許可する際フラグ
     */
    private void modifyTrimming() {
        hasTrimming = true;
        resettable = true;
    }

    private void resetTrimming() {
        // With the frame toggled the photo keeps counting as trimmed after a reset, matching
        // loadPrevTrimming, which marks a toggled frame as modified; the frame itself is not
        // reset.
        if (!toggleFrame) {
            hasTrimming = false;
        }
        resetZoom();
        resetRotate();
        resetMove();
        updateDisplay();
        fitLineSettings();
        fitImage(true);
        resettable = false;
    }

    /**
     * 現在のトリミング内容を保存
     */
    private void saveCurrentTrimming() {
        // Only the crop values go to the service; resettable and the history stay on this screen.
        service.getTrimmingDataDetail().setHasTrimming(hasTrimming);
        service.getTrimmingDataDetail().setOffsetX(offsetX);
        service.getTrimmingDataDetail().setOffsetY(offsetY);
        service.getTrimmingDataDetail().setAngle(angle);
        service.getTrimmingDataDetail().setZoomPercentage(zoomPercentage);
        service.getTrimmingDataDetail().setToggleFrame(toggleFrame);
    }

    /**
     * 現在のトリミング内容を読み込む
     */
    private void loadTrimming() {
        // Reset is allowed exactly when the stored photo counts as trimmed.
        hasTrimming = service.getTrimmingDataDetail().isHasTrimming();
        if (hasTrimming) {
            resettable = true;
        }
        else {
            resettable = false;
        }
        offsetX = service.getTrimmingDataDetail().getOffsetX();
        offsetY = service.getTrimmingDataDetail().getOffsetY();
        angle = service.getTrimmingDataDetail().getAngle();
        zoomPercentage = service.getTrimmingDataDetail().getZoomPercentage();
        toggleFrame = service.getTrimmingDataDetail().isToggleFrame();
        // Only the percentage is stored, so the ratio must be derived again after loading.
        calcZoomRatio();
    }

    /**
     * 前のトリミング内容を読み込む
     */
    private void loadPrevTrimming() {
        // Copies the previous photo's crop; resettable is left as it was unless the copied frame
        // ends up toggled.
        hasTrimming = service.getPrevTrimmingDataDetail().isHasTrimming();
        offsetX = service.getPrevTrimmingDataDetail().getOffsetX();
        offsetY = service.getPrevTrimmingDataDetail().getOffsetY();
        angle = service.getPrevTrimmingDataDetail().getAngle();
        zoomPercentage = service.getPrevTrimmingDataDetail().getZoomPercentage();
        // When the two photos differ in orientation, the frame flag is flipped, so a landscape
        // photo without toggle followed by a portrait one yields toggleFrame true.
        if (service.isSameOrientation()) {
            // 向きが同じ場合は縦横も同じにする
            toggleFrame = service.getPrevTrimmingDataDetail().isToggleFrame();
        } else {
            // 向きが変わる場合は縦横も変わるようにする
            toggleFrame = !service.getPrevTrimmingDataDetail().isToggleFrame();
        }
        // 横位置の場合、補正情報有にする
        if (toggleFrame) {
            modifyTrimming();
        }
        calcZoomRatio();
    }

    /**
     * アクション履歴データを最新にする。
     */
    private void addHistory() {
        // Snapshots the crop, discards any redo tail, drops the oldest entry at ten and points at
        // the new last entry; from ten entries at index 4, entries 5 to 9 are removed and the new
        // one lands at index 5.
        TrimmingHistory newHistory = new TrimmingHistory();
        newHistory.setHasTrimming(hasTrimming);
        newHistory.setOffsetX(offsetX);
        newHistory.setOffsetY(offsetY);
        newHistory.setAngle(angle);
        newHistory.setZoomPercentage(zoomPercentage);
        newHistory.setToggleFrame(toggleFrame);
        newHistory.setResettable(resettable);
        // The redo tail exists only when historyIndex is not at the last entry.
        if (history.size() - (historyIndex + 1) > 0) {
            history.subList(historyIndex + 1, history.size()).clear();
        }
        // At full capacity the oldest entry is dropped before appending, so ten entries at index 9
        // stay ten with the new one at index 9.
        if (HISTORY_LENGTH <= history.size()) {
           history.remove(0);
        }
        history.add(newHistory);
        historyIndex = history.size() - 1;
        updateHistoryButtonActive();
    }

    /**
     * Sets the fields from the snapshot at historyIndex but redraws nothing; callers redraw
     * afterwards.
     */
    private void restoreHistory() {
        TrimmingHistory restore_history = history.get(historyIndex);
        hasTrimming = restore_history.isHasTrimming();
        offsetX = restore_history.getOffsetX();
        offsetY = restore_history.getOffsetY();
        angle = restore_history.getAngle();
        zoomPercentage = restore_history.getZoomPercentage();
        toggleFrame = restore_history.isToggleFrame();
        resettable = restore_history.isResettable();
        calcZoomRatio();
        updateHistoryButtonActive();
    }

    /**
     * The history restarts with the current state as its only entry, and reset is disabled
     * afterwards.
     */
    private void resetHistory() {
        historyIndex = 0;
        history.clear();
        addHistory();
        resettable = false;
    }

    /**
     * Message dialog whose close button carries the given text.
     */
    private void showDialog(String title, String message, String closeButton) {
        MessageDialog dialog = new MessageDialog(title, message);
        dialog.setCloseButtonText(closeButton);
        dialog.show();
    }

    /**
     * 対象画像の枚数を更新する。
     */
    private void updatePhotoCountLabel() {

        // The index is zero based, so the first of twelve photos shows 1/12.
        photoCountLabel.setText(String.format("画像数%d/%d", service.getCurrentPhotoIndex() + 1, service.getCurrentPhotoInfoListSize()));

    }

    /**
     * ファイルラベルを更新する
     */
    private void updateTargetFileLabel() {
        targetFileLabel.setText(service.getTargetFileLabelString());
    }

    /**
     * タイトルラベルを更新する
     */
    private void updateTitleLabel() {
        stepHeaderController.setScreenTitle(service.getScreenTitle());
    }

    /**
     * 次の写真の有無に応じた次画像ボタンの表示制御をする。
     */
    private void updateNextPrevButtonVisible() {
        // 次の画像ボタンの表示制御
        if (service.hasNextPhotoInfo()) {
            // Shows either the normal icon or the shortcut label, following toggleIcon, but only
            // while a next photo exists.
            nextButtonIC.setVisible(!toggleIcon);
            nextButtonSC.setVisible(toggleIcon);
        } else {
            nextButtonIC.setVisible(false);
            nextButtonSC.setVisible(false);
        }

        // 前の画像ボタンの表示制御
        if (service.hasPrevPhotoInfo()) {
            // The load-previous-crop button and the previous arrow appear only when a previous
            // photo exists.
            loadPrevTrimmingButton.setVisible(true);
            prevButtonIC.setVisible(!toggleIcon);
            prevButtonSC.setVisible(toggleIcon);
        } else {
            loadPrevTrimmingButton.setVisible(false);
            prevButtonIC.setVisible(false);
            prevButtonSC.setVisible(false);
        }
    }

    /**
     * アクション履歴関連のボタンの表示制御
     */
    private void updateHistoryButtonActive() {
        // Undo is enabled away from the first entry, redo when entries follow the current one,
        // reset from the resettable flag.
        if (historyIndex != 0) {
            undoButton.setDisable(false);
        } else {
            undoButton.setDisable(true);
        }

        if (historyIndex + 1 < history.size()) {
            redoButton.setDisable(false);
        } else {
            redoButton.setDisable(true);
        }

        if (resettable) {
            resetButton.setDisable(false);
        } else {
            resetButton.setDisable(true);
        }
    }

    /**
     * Ctrl＋Tで画像向き通りにTポジに変更する。
     */
    private void trimmingFrameChangeTMethod() {
        // Toggles the frame, after the usual confirmation, only for a landscape photo with the
        // frame untoggled or a portrait photo with it toggled; for any other orientation value
        // nothing happens.
        PhotoOrientation ori = service.getCurrentPhotoOrientation();
        if(ori == PhotoOrientation.LANDSCAPE && !toggleFrame) {
            trimmingFrameButtonMethod();
        }
        else if(ori == PhotoOrientation.PORTRAIT && toggleFrame) {
            trimmingFrameButtonMethod();
        }
    }

    /**
     * Ctrl＋Yで画像向き通りにYポジに変更する。
     */
    private void trimmingFrameChangeYMethod() {
        // The complement of the T shortcut: toggles for a landscape photo with the frame toggled
        // or a portrait photo without it.
        PhotoOrientation ori = service.getCurrentPhotoOrientation();

        if(ori == PhotoOrientation.LANDSCAPE && toggleFrame) {
            trimmingFrameButtonMethod();
        }
        else if(ori == PhotoOrientation.PORTRAIT && !toggleFrame) {
            trimmingFrameButtonMethod();
        }
    }

    /**
     * ショートカットの表記ボタンクリック
     *
     * @param event
     */
     @FXML
     private void shortCutButtonOnClicked(MouseEvent event) {
        // Flips every paired button between its normal icon and its shortcut label.
        toggleIcon = !toggleIcon;
        kessekisyaButtonIC.setVisible(!toggleIcon);
        kessekisyaButtonSC.setVisible(toggleIcon);
        guideButtonIC.setVisible(!toggleIcon);
        guideButtonSC.setVisible(toggleIcon);
        undoButtonIC.setVisible(!toggleIcon);
        undoButtonSC.setVisible(toggleIcon);
        redoButtonIC.setVisible(!toggleIcon);
        redoButtonSC.setVisible(toggleIcon);
        resetButtonIC.setVisible(!toggleIcon);
        resetButtonSC.setVisible(toggleIcon);
        stageFrameRotaterButtonIC.setVisible(!toggleIcon);
        stageFrameRotaterButtonSC.setVisible(toggleIcon);

        leftButtonIC.setVisible(!toggleIcon);
        leftButtonSC.setVisible(toggleIcon);
        upButtonIC.setVisible(!toggleIcon);
        upButtonSC.setVisible(toggleIcon);
        downButtonIC.setVisible(!toggleIcon);
        downButtonSC.setVisible(toggleIcon);
        rightButtonIC.setVisible(!toggleIcon);
        rightButtonSC.setVisible(toggleIcon);

        // Windows and Mac use separate shortcut images for rotation and zoom; on any other system
        // neither branch runs and those icons stay as they were.
        if(isWin()) {
            rotateLeftButtonIC.setVisible(!toggleIcon);
            rotateLeftButtonSC.setVisible(toggleIcon);
            rotateRightButtonIC.setVisible(!toggleIcon);
            rotateRightButtonSC.setVisible(toggleIcon);
            zoomOutButtonIC.setVisible(!toggleIcon);
            zoomOutButtonSC.setVisible(toggleIcon);
            zoomInButtonIC.setVisible(!toggleIcon);
            zoomInButtonSC.setVisible(toggleIcon);
        }

        if(isMac()) {
            rotateLeftButtonIC.setVisible(!toggleIcon);
            rotateLeftButtonSCMac.setVisible(toggleIcon);
            rotateRightButtonIC.setVisible(!toggleIcon);
            rotateRightButtonSCMac.setVisible(toggleIcon);
            zoomOutButtonIC.setVisible(!toggleIcon);
            zoomOutButtonSCMac.setVisible(toggleIcon);
            zoomInButtonIC.setVisible(!toggleIcon);
            zoomInButtonSCMac.setVisible(toggleIcon);
        }

        // The prev and next arrows follow the same toggle but also depend on whether neighbouring
        // photos exist.
        updateNextPrevButtonVisible();
     }

    /**
     * クライアントOSがWindowsか判定する。
     * Windows：true
     * それ以外：false
     * @return
     */
    public static boolean isWin() {
        // Matches on the lowercased start of the os.name system property.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * MacOSか判定する。
     * MacOS：true
     * それ以外：false
     * @return
     */
    public static boolean isMac() {
        // Same test with the "mac" prefix.
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    /**
     * 画面のショートカット処理
     * @param e
     */
    private void shortCutByKey(KeyEvent e) {
        // Ctrl combinations toggle kesseki (F2), cycle guides (G), undo and redo (Z, with Shift
        // for redo) and reset (Ctrl+Shift+R); arrows, T, Y and Space act through the same methods
        // as the buttons.
        KeyCode k = e.getCode();
        switch (k) {
            case F2:
               if(e.isControlDown()) {
                   trimmingKessekisyaMethod();
               }
               break;
            case G:
               if(e.isControlDown()) {
                  trimmingGuideButtonMethod();
               }
               break;
            case Z:
               if(e.isControlDown()) {
                   if(e.isShiftDown()) {
                       redoButtonMethod();
                   } else {
                       undoButtonMethod();
                   }
               }
                break;

            case R:
                if(e.isControlDown() && e.isShiftDown()) {
                   resetButtonMethod();
                }
                break;
            // Arrow keys move the picture; the rotate and zoom modifier is Ctrl on Windows and
            // Ctrl+Shift on Mac, and on other systems the arrow keys do nothing.
            case LEFT:
                if(isWin()) {
                    if(e.isControlDown()) {
                        rotateLeftButtonMethod();
                    } else {
                        moveLeftButtonMethod();
                    }
                }

                if(isMac()){
                    if(e.isControlDown() && e.isShiftDown()) {
                        rotateLeftButtonMethod();
                    } else {
                        moveLeftButtonMethod();
                    }
                }
                break;
            case RIGHT:
                if(isWin()) {
                    if(e.isControlDown()) {
                        rotateRightButtonMethod();
                    } else {
                        moveRightButtonMethod();
                    }
                }

                if(isMac()){
                    if(e.isControlDown() && e.isShiftDown()) {
                        rotateRightButtonMethod();
                    } else {
                        moveRightButtonMethod();
                    }
                }
                break;
            case UP:
                if(isWin()) {
                    if(e.isControlDown()) {
                        trimmingZoomInButtonMethod();
                    } else {
                        moveUpButtonMethod();
                    }
                }

                if(isMac()){
                    if(e.isControlDown() && e.isShiftDown()) {
                        trimmingZoomInButtonMethod();
                    } else {
                        moveUpButtonMethod();
                    }
                }
                break;
            case DOWN:
                if(isWin()) {
                    if(e.isControlDown()) {
                        trimmingZoomOutButtonMethod();
                    } else {
                        moveDownButtonMethod();
                    }
                }

                if(isMac()){
                    if(e.isControlDown() && e.isShiftDown()) {
                        trimmingZoomOutButtonMethod();
                    } else {
                        moveDownButtonMethod();
                    }
                }
                break;
            // The frame shortcuts act only when the current frame disagrees with the orientation
            // the key asks for.
            case Y:
                if(e.isControlDown()) {
                    trimmingFrameChangeYMethod();
                }
                break;
            case T:
                if(e.isControlDown()) {
                    trimmingFrameChangeTMethod();
                }
                break;
            // Space moves to the next photo and Shift+Space to the previous one, subject to the
            // margin check.
            case SPACE:
                if (e.isShiftDown()) {
                    prevButtonMethod();
                } else {
                    nextButtonMethod();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each number field other than the click source hands focus to its parent, which takes focus
     * off a field as soon as something else is clicked.
     */
    private void focusClear(MouseEvent event) {
        if(!trimmingZoomValue.equals(event.getSource())) {
            trimmingZoomValue.getParent().requestFocus();
        }
        if(!trimmingRotateValue.equals(event.getSource())) {
            trimmingRotateValue.getParent().requestFocus();
        }
        if(!trimmingMoveValue.equals(event.getSource())) {
            trimmingMoveValue.getParent().requestFocus();
        }
    }
}
