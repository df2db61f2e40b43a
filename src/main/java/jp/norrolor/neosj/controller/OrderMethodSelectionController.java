/*
 * Order step that chooses between network sending and exporting to a folder. It restores the
 * choice from the order's SendOrderInfo. The folder controls are disabled while network sending is
 * selected. The choice is written back on save or on a move forward, and the move forward also
 * checks that file mode has a folder.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * データ送付方法選択画面（ネットで送信するか、選んだフォルダに出力するか）
 */
public class OrderMethodSelectionController extends StepController {

    @FXML
    private RadioButton netRadioButton;

    @FXML
    private RadioButton fileRadioButton;

    @FXML
    private TextField exportDirTextField;

    @FXML
    private Button exportDirButton;

    /** 選んだ出力先フォルダ */
    private File exportDir;

    public OrderMethodSelectionController(Order order) {
        super(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        SendOrderInfo info = order.getSendOrderInfo();
        // Comparing from the constant side avoids a null check. A null or non-network mode selects
        // file mode.
        netRadioButton.setSelected(ImportMode.IMPORT_MODE_NET.equals(info.getImportMode()));
        // File mode is set as the opposite of network mode, so exactly one radio starts selected.
        fileRadioButton.setSelected(!netRadioButton.isSelected());
        exportDir = info.getExportDir();
        if (exportDir != null) {
            exportDirTextField.setText(exportDir.getPath());
        }
        // Binding keeps the folder field and button disabled whenever network sending is selected.
        exportDirTextField.disableProperty().bind(netRadioButton.selectedProperty());
        exportDirButton.disableProperty().bind(netRadioButton.selectedProperty());
    }

    @Override
    protected String getScreenTitle() {
        return order.getInputStep().getLabel();
    }

    @FXML
    private void exportDirButtonOnAction(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("出力先フォルダ");
        // Reuses the previous folder as the starting point only while it still exists as a
        // directory.
        if (exportDir != null && exportDir.isDirectory()) {
            chooser.setInitialDirectory(exportDir);
        }
        // showDialog returns null when the user cancels, and in that case the previous choice is
        // kept.
        File dir = chooser.showDialog(stage);
        if (dir != null) {
            exportDir = dir;
            exportDirTextField.setText(dir.getPath());
        }
    }

    @Override
    protected void transitionToNext() {
        // Only file mode needs a folder. Network mode passes even when exportDir is null.
        if (fileRadioButton.isSelected() && exportDir == null) {
            showErrorDialog("出力先フォルダを選んでください。");
            return;
        }
        storeMethod();
        super.transitionToNext();
    }

    @Override
    protected void save() {
        // Saving skips validation, so file mode can be stored without a folder.
        storeMethod();
        super.save();
    }

    /**
     * 選んだ送付方法を注文に書く
     */
    private void storeMethod() {
        SendOrderInfo info = order.getSendOrderInfo();
        info.setImportMode(netRadioButton.isSelected() ? ImportMode.IMPORT_MODE_NET : ImportMode.IMPORT_MODE_FILE);
        // The folder is stored in both modes, so switching to network sending does not forget it.
        info.setExportDir(exportDir);
    }
}
