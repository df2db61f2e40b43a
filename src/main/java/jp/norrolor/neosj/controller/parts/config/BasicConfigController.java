/*
 * Edits the sample-creation flag of the BasicConfig taken from the shared defaults. setConfig
 * keeps that object, loadConfig selects the matching toggle, and updateConfig writes the choice
 * back into it.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.util.ToggleUtils;

/**
 * 基本設定の欄（展示見本を作成するか）
 */
public class BasicConfigController extends ConfigController {

    @FXML
    private ToggleGroup isSampleCreatedToggleGroup;
    @FXML
    private ToggleButton isSampleCreatedTrue;
    @FXML
    private ToggleButton isSampleCreatedFalse;

    private BasicConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getBasicConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ToggleUtils.addListenerRejectNonSelected(isSampleCreatedToggleGroup);
    }

    @Override
    public void loadConfig() {
        // The stored flag decides which of the two toggles is selected, so loadConfig must follow
        // setConfig.
        if (config.getIsSampleCreated()) {
            isSampleCreatedTrue.setSelected(true);
        } else {
            isSampleCreatedFalse.setSelected(true);
        }
    }

    @Override
    public void updateConfig() {
        // Only the true toggle is read, so the flag becomes false whenever that toggle is not
        // selected, including when neither toggle is.
        config.setIsSampleCreated(isSampleCreatedTrue.isSelected());
    }
}
