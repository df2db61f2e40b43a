/*
 * Edits the text of one syasyoku area for the photos chosen on the selection screen. The text
 * area, font controls and alignment toggles write into the service's current SyasyokuDataDetail,
 * and updateSyasyokuArea redraws the Text inside the print range left after the detail's margins.
 * updateDisplay goes the other way, loading the detail into the controls with change events
 * ignored, so filling them does not write back. Font size and colour are checked or converted
 * before they are stored.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;

/**
 * 写植入力：写真の下の写植エリアに入れる文字を入力する画面
 * <p>文字は1つのテキストとして、揃えに従って写植エリアの印字範囲に置く。</p>
 */
public class SyasyokuTextInputController extends SyasyokuInputController {

    /** 印字範囲のガイド（出力画像のpxで描く） */
    private static final String GUIDE_STYLE = "-fx-border-color: #2f6fbf; -fx-border-style: dashed; -fx-border-width: 4;";

    @FXML
    private TextArea syasyokuTextArea;

    @FXML
    private Text syasyokuText;

    @FXML
    private Button previewButton;

    public SyasyokuTextInputController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList) {
        super(order, selectedSubEventList, selectedPhotoList);
    }

    @Override
    protected SyasyokuInputService createSyasyokuInputService(List<OrderPhotoInfo> photoList) {
        return new SyasyokuInputService(photoList, order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        fontComboBox.getItems().addAll(Fonts.getFontNames());
        initFontItems();
        initAlignToggleButtons();
        // Listeners are attached before updateDisplay, so later edits reach the data while the
        // first load is shielded by the ignore flag.
        horizonAlignToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> updateSyasyokuDataLayout());
        verticalAlignToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> updateSyasyokuDataLayout());
        syasyokuTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            updateSyasyokuDataLayout();
            // The commit button stays disabled while the text is empty or only whitespace.
            setCommitButtonDisable(newValue.isBlank());
        });
        previewButton.setOnAction(event -> showPreviewModal());

        // The guide setting comes from the saved default config and is mirrored on the side button
        // before the first draw, since updateSyasyokuArea reads it.
        showGuide = BasicDefaultConfig.load().getSyasyokuConfig().getShowGuide();
        syasyokuInputSideButtonsController.setGuideSelected(showGuide);

        updateDisplay();
        // Whether text may be typed is decided by the service, after the display has been filled.
        setTextEditable(service.isPossibleInputText());
    }

    /**
     * 入力中のサイズ・向きの写真と写植を表示する
     */
    @Override
    protected void updateDisplay() {
        updateOrientationIcon();
        updateImage();

        SyasyokuDataDetail detail = service.getSyasyokuDataDetail();
        // Setting the controls fires their listeners; with the flag on, updateSyasyokuDataLayout
        // returns early, so loading does not overwrite the detail being read.
        setIgnoreChangeEvent(true);
        syasyokuTextArea.setText(detail.getText());
        fontComboBox.setValue(detail.getFontName());
        fontSizeSpinner.getValueFactory().setValue(detail.getFontSize());
        fontColorPicker.setValue(Color.web(detail.getFontColor()));
        // Any horizontal value that is neither left nor right selects centre; the vertical toggles
        // follow the same rule with top and bottom.
        horizonAlignToggleGroup.selectToggle(detail.getHAlign().isLeft() ? horizonAlignLeftToggleButton
                : detail.getHAlign().isRight() ? horizonAlignRightToggleButton : horizonAlignCenterToggleButton);
        verticalAlignToggleGroup.selectToggle(detail.getVAlign().isTop() ? verticalAlignTopToggleButton
                : detail.getVAlign().isBottom() ? verticalAlignBottomToggleButton : verticalAlignCenterToggleButton);
        setIgnoreChangeEvent(false);

        // Set here as well because, when the loaded text equals the current text, the text
        // listener does not fire.
        setCommitButtonDisable(syasyokuTextArea.getText().isBlank());
        controlButtons();
        updateTargetFileLabel();
        updateTitleLabel();
        updateSyasyokuArea();
        updateOverAlertBinding();
    }

    /**
     * 画面の文字と揃えを写植データに書く
     */
    @Override
    protected void setCoordinateToSyasyokuData() {
        SyasyokuDataDetail detail = service.getSyasyokuDataDetail();
        detail.setText(syasyokuTextArea.getText());
        detail.setHAlign(getHorizonAlign());
        detail.setVAlign(getVerticalAlign());
    }

    private void updateSyasyokuDataLayout() {
        if (isIgnoreChangeEvent) {
            return;
        }
        // Text and alignment are stored first so the layout below uses the current values.
        setCoordinateToSyasyokuData();
        updateSyasyokuArea();
    }

    @Override
    protected void setTextEditable(boolean isEditable) {
        syasyokuTextArea.setEditable(isEditable);
    }

    @Override
    protected void updateSyasyokuDataFontName() {
        service.getSyasyokuDataDetail().setFontName(fontComboBox.getValue());
        updateSyasyokuArea();
    }

    @Override
    protected void updateSyasyokuDataFontSize() {
        // 入力途中の範囲外の値は反映しない
        int fontSize = NumberTextFieldUtils.getTextAsInt(fontSizeSpinner.getEditor(), 0);
        // Reads the editor text rather than the spinner value so typing takes effect at once; a
        // partly typed value such as 1 on the way to 12 is below 6 and skipped, as is the fallback
        // 0.
        if (6 <= fontSize && fontSize <= 99) {
            service.getSyasyokuDataDetail().setFontSize(fontSize);
            updateSyasyokuArea();
        }
    }

    @Override
    protected void updateSyasyokuDataFontColor() {
        Color color = fontColorPicker.getValue();
        // Each channel from 0.0 to 1.0 is scaled to 0 to 255, rounded and written as two hex
        // digits: red 1.0, green 0.5, blue 0.0 give FF, 128 as 80, and 00, stored as #FF8000.
        service.getSyasyokuDataDetail().setFontColor(String.format("#%02X%02X%02X", Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255)));
        updateSyasyokuArea();
    }

    /**
     * 写植エリアを商品の中に置く。拡大表示では、見える高さを画面の大きさに合わせ直す。
     */
    @Override
    protected void updateImageAdjustProc() {
        SyasyokuAreaSettings area = service.getSyasyokuAreaSetting();
        // The white band is anchored by the area's left and bottom margins inside the item pane.
        AnchorPane.setLeftAnchor(syasyokuWhiteBandPane, area.getMarginLeft());
        AnchorPane.setBottomAnchor(syasyokuWhiteBandPane, area.getMarginBottom());

        // In zoomed view the item pane height is capped at the pane height scaled by item width
        // over pane width: a 800 by 600 pane with item width 400 gives 600 × 400 / 800 = 300. The
        // width check skips this before layout, avoiding division by zero.
        if (isZoomIn && 0 < itemMaxSizePane.getWidth()) {
            SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();
            itemSizePane.setMaxHeight(itemMaxSizePane.getHeight() * settings.getItemWidth() / itemMaxSizePane.getWidth());
        }
    }

    @Override
    protected List<Node> getSyasyokuItems() {
        // The single Text node is the only syasyoku item on this screen.
        return List.of(syasyokuText);
    }

    /**
     * 写植データの余白で印字範囲を決め、その中に文字を置く
     */
    @Override
    protected void updateSyasyokuArea() {
        SyasyokuDataDetail detail = service.getSyasyokuDataDetail();
        SyasyokuAreaSettings area = service.getSyasyokuAreaSetting();
        // The print range is the area minus the detail's margins: an area 1000 wide with left and
        // right margins 20 and 30 leaves 950.
        double width = area.getWidth() - detail.getMarginLeft() - detail.getMarginRight();
        double height = area.getHeight() - detail.getMarginTop() - detail.getMarginBottom();

        syasyokuInnerPane.relocate(detail.getMarginLeft(), detail.getMarginTop());
        // Min, pref and max get the same size so the inner pane stays exactly at the print range,
        // whatever its content.
        syasyokuInnerPane.setMinSize(width, height);
        syasyokuInnerPane.setPrefSize(width, height);
        syasyokuInnerPane.setMaxSize(width, height);
        // An empty style removes the dashed guide border.
        syasyokuInnerPane.setStyle(showGuide ? GUIDE_STYLE : "");

        detail.layoutText(syasyokuText, width, height);
    }

    @Override
    protected void toggleGuideLineVisibility(boolean showGuide) {
        // Redraws because the guide border is applied in updateSyasyokuArea.
        super.toggleGuideLineVisibility(showGuide);
        updateSyasyokuArea();
    }
}
