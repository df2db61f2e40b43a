/*
 * Edits the download-period flag of the ShomeiConfig from the shared defaults. setConfig keeps
 * that object, loadConfig selects the toggle matching the flag, and updateConfig writes the choice
 * back.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.ShomeiConfig;
import jp.norrolor.neosj.common.util.ToggleUtils;

/**
 * 証明写真の設定の欄（ダウンロード期間を指定するか）
 */
public class ShomeiConfigController extends ConfigController {

    @FXML
    private ToggleGroup isDlPeriodConfigOnToggleGroup;
    @FXML
    private ToggleButton isDlPeriodConfigOnTrue;
    @FXML
    private ToggleButton isDlPeriodConfigOnFalse;

    private ShomeiConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getShomeiConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ToggleUtils.addListenerRejectNonSelected(isDlPeriodConfigOnToggleGroup);
    }

    @Override
    public void loadConfig() {
        // Reads the flag from the object kept by setConfig, so setConfig must be called first.
        if (config.getIsDlPeriodConfigOn()) {
            isDlPeriodConfigOnTrue.setSelected(true);
        } else {
            isDlPeriodConfigOnFalse.setSelected(true);
        }
    }

    @Override
    public void updateConfig() {
        // Only the true toggle is read, so any state in which it is not selected stores false.
        config.setIsDlPeriodConfigOn(isDlPeriodConfigOnTrue.isSelected());
    }
}
