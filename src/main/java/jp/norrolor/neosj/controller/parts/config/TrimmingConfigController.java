/*
 * Edits the text-placement settings in the SyasyokuConfig taken from BasicDefaultConfig: a mode,
 * margins, line spacing, alignment and font. initialize wires the toggle groups, attaches numeric
 * formatters to the six number fields and fills the mode and font combo boxes. setConfig must run
 * before loadConfig or updateConfig. loadConfig writes each config value into its control, and
 * updateConfig reads every control back into the same SyasyokuConfig. Numbers pass through field
 * text, the mode passes through its name, and alignments map through if-chains over the toggle
 * buttons.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SyasyokuConfig;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class TrimmingConfigController extends ConfigController {

    @FXML
    private ComboBox<String> syasyokuModeComboBox;

    @FXML
    private TextField marginTopTextField;

    @FXML
    private TextField marginLeftTextField;

    @FXML
    private TextField marginRightTextField;

    @FXML
    private TextField marginBottomTextField;

    @FXML
    private TextField lineSpaceUpperTextField;

    @FXML
    private TextField lineSpaceLowerTextField;

    @FXML
    private ToggleGroup hAlignToggleGroup;

    @FXML
    private ToggleButton hAlignLeftToggle;

    @FXML
    private ToggleButton hAlignCenterToggle;

    @FXML
    private ToggleButton hAlignRightToggle;

    @FXML
    private ToggleGroup vAlignToggleGroup;

    @FXML
    private ToggleButton vAlignTopToggle;

    @FXML
    private ToggleButton vAlignMiddleToggle;

    @FXML
    private ToggleButton vAlignBottomToggle;

    @FXML
    private ComboBox<String> fontNameComboBox;

    @FXML
    private ColorPicker fontColorPicker;

    @FXML
    private ScrollPane rootScrollPane;

    /**
     * Null until setConfig runs; every load and update goes through it.
     */
    private SyasyokuConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getSyasyokuConfig();
    }

    public void initialize(URL location, ResourceBundle resources) {

        initToggleGroups();
        initNumberTextFields();
        initSelectionNodes();
    }

    /**
     * トグルグループの設定
     */
    private void initToggleGroups() {
        ToggleUtils.addListenerRejectNonSelected(hAlignToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(vAlignToggleGroup);
    }

    /**
     * 数値テキストフィールド初期化
     */
    private void initNumberTextFields() {
        // All six fields get the same bounds, 0 and 99999, from NumberTextFieldUtils, and
        // getTextAsInt later turns their text back into ints.
        NumberTextFieldUtils.setNumTextFormatter(this.marginTopTextField, 0, 99999);
        NumberTextFieldUtils.setNumTextFormatter(this.marginLeftTextField, 0, 99999);
        NumberTextFieldUtils.setNumTextFormatter(this.marginRightTextField, 0, 99999);
        NumberTextFieldUtils.setNumTextFormatter(this.marginBottomTextField, 0, 99999);
        NumberTextFieldUtils.setNumTextFormatter(this.lineSpaceUpperTextField, 0, 99999);
        NumberTextFieldUtils.setNumTextFormatter(this.lineSpaceLowerTextField, 0, 99999);
    }

    /**
     * 選択肢ノードの初期化
     */
    private void initSelectionNodes() {
        // The mode box holds mode names rather than SyasyokuMode values, so setSyasyokuMode and
        // getSyasyokuMode convert by name in both directions.
        initSyasyokuModeComboBox();
        initFontNameComboBox();
    }

    /**
     * シャショクモード処理設定コンボボックスの設定
     */
    private void initSyasyokuModeComboBox() {
        // コンボボックスにシャショクモード名を追加します。
        this.syasyokuModeComboBox.getItems().addAll(SyasyokuMode.getNameList());
    }

    /**
     * フォント名設定コンボボックスの設定
     */
    private void initFontNameComboBox() {
        // コンボボックスにフォント名を追加します。
        this.fontNameComboBox.getItems().addAll(Fonts.getFontNames());
    }

    @Override
    public void loadConfig() {
        // Each setter here has a matching getter call in updateConfig; a new setting needs a line
        // in both methods.
        setSyasyokuMode(config.getSyasyokuMode());
        setMarginTop(config.getMarginTop());
        setMarginLeft(config.getMarginLeft());
        setMarginRight(config.getMarginRight());
        setMarginBottom(config.getMarginBottom());
        setLineSpaceUpper(config.getLineSpaceUpper());
        setLineSpaceLower(config.getLineSpaceLower());
        setHAlign(config.getHAlign());
        setVAlign(config.getVAlign());
        setFontName(config.getFontName());
        setFontColor(config.getFontColor());
    }

    @Override
    public void updateConfig() {
        config.setSyasyokuMode(getSyasyokuMode());
        config.setMarginTop(getMarginTop());
        config.setMarginLeft(getMarginLeft());
        config.setMarginRight(getMarginRight());
        config.setMarginBottom(getMarginBottom());
        config.setLineSpaceUpper(getLineSpaceUpper());
        config.setLineSpaceLower(getLineSpaceLower());
        config.setHAlign(getHAlign());
        config.setVAlign(getVAlign());
        config.setFontName(getFontName());
        config.setFontColor(getFontColor());
    }

    /**
     * シャショクモードエントリーを設定
     */
    private void setSyasyokuMode(SyasyokuMode value) {
        // Selects by display name, so a null mode throws NullPointerException at getName().
        this.syasyokuModeComboBox.getSelectionModel().select(value.getName());
    }

    /**
     * シャショクモードエントリーを取得
     */
    private SyasyokuMode getSyasyokuMode() {
        // Reverses setSyasyokuMode: the selected name goes through SyasyokuMode.getByName, so the
        // round trip holds only while each mode name is distinct.
        return SyasyokuMode.getByName(this.syasyokuModeComboBox.getSelectionModel().getSelectedItem());
    }

    /**
     * 上の余白値テキストフィールドに値を設定
     */
    private void setMarginTop(int value) {
        // A stored margin of 15 becomes the text "15", which getMarginTop reads back as 15 through
        // getTextAsInt.
        this.marginTopTextField.setText(String.valueOf(value));
    }

    /**
     * 上の余白値テキストフィールドから値を取得
     */
    private int getMarginTop() {
        // All six numeric getters parse their field through the same
        // NumberTextFieldUtils.getTextAsInt call.
        return NumberTextFieldUtils.getTextAsInt(this.marginTopTextField);
    }

    /**
     * 左の余白値テキストフィールドに値を設定
     */
    private void setMarginLeft(int value) {
        this.marginLeftTextField.setText(String.valueOf(value));
    }

    /**
     * 左の余白値テキストフィールドから値を取得
     */
    private int getMarginLeft() {
        return NumberTextFieldUtils.getTextAsInt(this.marginLeftTextField);
    }

    /**
     * 右の余白値テキストフィールドに値を設定
     */
    private void setMarginRight(int value) {
        this.marginRightTextField.setText(String.valueOf(value));
    }

    /**
     * 右の余白値テキストフィールドから値を取得
     */
    private int getMarginRight() {
        return NumberTextFieldUtils.getTextAsInt(this.marginRightTextField);
    }

    /**
     * 下の余白値テキストフィールドに値を設定
     */
    private void setMarginBottom(int value) {
        this.marginBottomTextField.setText(String.valueOf(value));
    }

    /**
     * 下の余白値テキストフィールドから値を取得
     */
    private int getMarginBottom() {
        return NumberTextFieldUtils.getTextAsInt(this.marginBottomTextField);
    }

    /**
     * 行の上の余白値テキストフィールドに値を設定
     */
    private void setLineSpaceUpper(int value) {
        this.lineSpaceUpperTextField.setText(String.valueOf(value));
    }

    /**
     * 行の上の余白値テキストフィールドから値を取得
     */
    private int getLineSpaceUpper() {
        return NumberTextFieldUtils.getTextAsInt(this.lineSpaceUpperTextField);
    }

    /**
     * 行の下の余白値テキストフィールドに値を設定
     */
    private void setLineSpaceLower(int value) {
        this.lineSpaceLowerTextField.setText(String.valueOf(value));
    }

    /**
     * 行の下の余白値テキストフィールドから値を取得
     */
    private int getLineSpaceLower() {
        return NumberTextFieldUtils.getTextAsInt(this.lineSpaceLowerTextField);
    }

    /**
     * テキスト水平方向位置エントリーのボタンの状態を設定
     */
    private void setHAlign(HorizonAlignType value) {
        // A null value matches no branch and leaves the current horizontal button as it was.
        if (HorizonAlignType.LEFT.equals(value)) {
            this.hAlignLeftToggle.setSelected(true);
        } else if (HorizonAlignType.CENTER.equals(value)) {
            this.hAlignCenterToggle.setSelected(true);
        } else if (HorizonAlignType.RIGHT.equals(value)) {
            this.hAlignRightToggle.setSelected(true);
        }
    }

    /**
     *  テキスト水平方向位置エントリーのボタンを取得
     */
    private HorizonAlignType getHAlign() {
        // Checks the buttons in left, center, right order and returns the first selected one; null
        // if none is selected.
        if (this.hAlignLeftToggle.isSelected()) {
            return HorizonAlignType.LEFT;
        } else if (this.hAlignCenterToggle.isSelected()) {
            return HorizonAlignType.CENTER;
        } else if (this.hAlignRightToggle.isSelected()) {
            return HorizonAlignType.RIGHT;
        }

        return null;
    }

    /**
     * テキスト垂直位置エントリーのボタンの状態を設定
     */
    private void setVAlign(VerticalAlignType value) {
        // Same pattern as setHAlign: a null or unmatched value changes nothing.
        if (VerticalAlignType.TOP.equals(value)) {
            this.vAlignTopToggle.setSelected(true);
        } else if (VerticalAlignType.MIDDLE.equals(value)) {
            this.vAlignMiddleToggle.setSelected(true);
        } else if (VerticalAlignType.BOTTOM.equals(value)) {
            this.vAlignBottomToggle.setSelected(true);
        }
    }

    /**
     * テキスト垂直方向位置エントリーのボタンを取得
     */
    private VerticalAlignType getVAlign() {
        if (this.vAlignTopToggle.isSelected()) {
            return VerticalAlignType.TOP;
        } else if (this.vAlignMiddleToggle.isSelected()) {
            return VerticalAlignType.MIDDLE;
        } else if (this.vAlignBottomToggle.isSelected()) {
            return VerticalAlignType.BOTTOM;
        }

        // Reached only when no vertical button is selected; the config then receives null.
        return null;
    }

    /**
     * フォント名エントリーを設定
     */
    private void setFontName(String value) {
        // The stored font name is passed to select as is; no mapping happens between the config
        // string and the names added from Fonts.getFontNames.
        this.fontNameComboBox.getSelectionModel().select(value);
    }

    /**
     * フォント名エントリーを取得
     */
    private String getFontName() {
        return this.fontNameComboBox.getSelectionModel().getSelectedItem();
    }

    /**
     * フォントカラーエントリーを設定
     */
    private void setFontColor(Color value) {
        // The color goes to the picker unchanged, and getFontColor returns whatever the picker
        // holds at updateConfig, including a color the user picked.
        this.fontColorPicker.setValue(value);
    }

    /**
     * フォントカラーエントリーを取得
     */
    private Color getFontColor() {
        return this.fontColorPicker.getValue();
    }
}
