/*
 * Binds one yes/no dialog setting in the shared BasicDefaultConfig to a pair of toggle buttons.
 * setConfig picks out the DialogCheckboxConfig and must run before loadConfig or updateConfig,
 * since both read the config field and it is null until then. loadConfig pushes the stored flag
 * into the buttons, and updateConfig reads the True button back into that same config object.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DialogCheckboxConfig;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class DialogConfigController extends ConfigController {

    @FXML
    private ToggleGroup isQuickUploadMiddleCategoryDialogShowAgainToggleGroup;
    @FXML
    private ToggleButton isQuickUploadMiddleCategoryDialogShowAgainTrue;
    @FXML
    private ToggleButton isQuickUploadMiddleCategoryDialogShowAgainFalse;
    @FXML
    private ScrollPane rootScrollPane;

    /**
     * Null until setConfig runs; loadConfig and updateConfig both go through it.
     */
    private DialogCheckboxConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getDialogCheckboxConfig();
    }

    public void initialize(URL location, ResourceBundle resources) {

        initToggleGroups();
    }

    /**
     * トグルグループの設定
     */
    private void initToggleGroups() {
        ToggleUtils.addListenerRejectNonSelected(isQuickUploadMiddleCategoryDialogShowAgainToggleGroup);
    }

    @Override
    public void loadConfig() {
        setQuickUploadMiddleCategoryDialogShowAgain(config.getIsQuickUploadMiddleCategoryDialogShowAgain());
    }

    @Override
    public void updateConfig() {
        config.setIsQuickUploadMiddleCategoryDialogShowAgain(isQuickUploadMiddleCategoryDialogShowAgain());
    }

    /**
     * 中分類クイックアップロードダイアログ再表示ボタンの状態を設定
     */
    private void setQuickUploadMiddleCategoryDialogShowAgain(boolean value) {
        // Only the matching button is told to select; the other button is not touched here.
        if (value) {
            this.isQuickUploadMiddleCategoryDialogShowAgainTrue.setSelected(true);
        } else {
            this.isQuickUploadMiddleCategoryDialogShowAgainFalse.setSelected(true);
        }
    }

    /**
     * 中分類クイックアップロードダイアログ再表示ボタンの状態を取得
     */
    private boolean isQuickUploadMiddleCategoryDialogShowAgain() {
        // Only the True button counts, so if neither button is selected the saved flag is false.
        return this.isQuickUploadMiddleCategoryDialogShowAgainTrue.isSelected();
    }

}
