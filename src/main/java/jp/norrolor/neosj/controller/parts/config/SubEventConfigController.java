/*
 * Binds the sub-event sort settings (sort unit and ascending flag) of the shared basic config to
 * two pairs of toggle buttons. setConfig must run before loadConfig or updateConfig, because both
 * read the config field it sets. loadConfig copies the stored values into the toggles, and
 * updateConfig writes the toggle state back into that same object.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SubEventConfig;
import jp.norrolor.neosj.common.entity.config.SubEventSortUnit;
import jp.norrolor.neosj.common.util.ToggleUtils;

/**
 * 撮影データ振り分けの設定の欄（取り込む順）
 */
public class SubEventConfigController extends ConfigController {

    @FXML
    private ToggleGroup sortUnitToggleGroup;
    @FXML
    private ToggleButton sortUnitNoneToggle;
    @FXML
    private ToggleButton sortUnitFileNameToggle;
    @FXML
    private ToggleGroup isAscToggleGroup;
    @FXML
    private ToggleButton isAscTrue;
    @FXML
    private ToggleButton isAscFalse;

    private SubEventConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getSubEventConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ToggleUtils.addListenerRejectNonSelected(sortUnitToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAscToggleGroup);
    }

    @Override
    public void loadConfig() {
        // equals is called on the constant, so a null sort unit selects the None toggle, as does
        // any value other than FILE_NAME.
        if (SubEventSortUnit.FILE_NAME.equals(config.getSortUnit())) {
            sortUnitFileNameToggle.setSelected(true);
        } else {
            sortUnitNoneToggle.setSelected(true);
        }
        if (config.getIsAsc()) {
            isAscTrue.setSelected(true);
        } else {
            isAscFalse.setSelected(true);
        }
    }

    @Override
    public void updateConfig() {
        // Only the file-name toggle decides the sort unit, so any state where it is unselected
        // saves NONE.
        config.setSortUnit(sortUnitFileNameToggle.isSelected() ? SubEventSortUnit.FILE_NAME : SubEventSortUnit.NONE);
        config.setIsAsc(isAscTrue.isSelected());
    }
}
