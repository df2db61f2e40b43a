/*
 * Lets the user pick a preset name from a list, or type a new one when editable, and stores the
 * stripped name on OK; cancel leaves presetName null. The OK button stays disabled while the name
 * is blank.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;

/**
 * プリセット名を選ぶダイアログ（保存では新しい名前も入力できる）
 */
public class PresetDialogController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private ComboBox<String> presetNameComboBox;

    @FXML
    private Button okButton;

    private final String title;

    private final List<String> presetNameList;

    private final boolean isEditable;

    /** 決定したプリセット名（キャンセルならnull） */
    private String presetName;

    /**
     * @param title タイトル
     * @param presetNameList 保存済みのプリセット名
     * @param isEditable 新しい名前を入力できるか
     */
    public PresetDialogController(String title, List<String> presetNameList, boolean isEditable) {
        this.title = title;
        this.presetNameList = presetNameList;
        this.isEditable = isEditable;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        titledPane.setText(title);
        presetNameComboBox.getItems().addAll(presetNameList);
        presetNameComboBox.setEditable(isEditable);
        // Bound to both the value and the editor text because, in an editable combo box, typing
        // changes the editor text before the value, so the button state follows each keystroke.
        okButton.disableProperty().bind(Bindings.createBooleanBinding(() -> getInputName().isBlank(),
                presetNameComboBox.valueProperty(), presetNameComboBox.getEditor().textProperty()));
    }

    private String getInputName() {
        // An editable box reads the typed text, otherwise the chosen item; null, as before any
        // choice, becomes an empty string.
        String name = isEditable ? presetNameComboBox.getEditor().getText() : presetNameComboBox.getValue();
        return name == null ? "" : name.strip();
    }

    @FXML
    public void okButtonOnAction(ActionEvent event) {
        // OK cannot be pressed with a blank name, so the stored name is never empty here.
        presetName = getInputName();
        stage.close();
    }

    @FXML
    public void cancelButtonOnAction(ActionEvent event) {
        // Closes without setting presetName, so getPresetName returns null.
        stage.close();
    }

    public String getPresetName() {
        return presetName;
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
