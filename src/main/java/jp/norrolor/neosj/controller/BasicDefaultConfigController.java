/*
 * Drives the default settings screen. One shared BasicDefaultConfig is loaded, handed to every
 * embedded section controller, and shown one section at a time according to the selected toggle
 * button. Edits stay in the sections until save pushes them into the shared object with
 * updateConfig and writes it to file; every other exit asks for confirmation and leaves without
 * writing. initialize must keep its order: the list is built before anything iterates it, and
 * setConfig runs before loadConfig.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.config.BasicConfigController;
import jp.norrolor.neosj.controller.parts.config.ConfigController;
import jp.norrolor.neosj.controller.parts.config.DialogConfigController;
import jp.norrolor.neosj.controller.parts.config.DigicamePrintConfigController;
import jp.norrolor.neosj.controller.parts.config.GroupPhotoConfigController;
import jp.norrolor.neosj.controller.parts.config.OmakaseConfigController;
import jp.norrolor.neosj.controller.parts.config.ShomeiConfigController;
import jp.norrolor.neosj.controller.parts.config.SnaSeriesConfigController;
import jp.norrolor.neosj.controller.parts.config.SubEventConfigController;
import jp.norrolor.neosj.controller.parts.config.SyasyokuConfigController;

public class BasicDefaultConfigController extends AbstractController {

    /**
     * Injected by FXMLLoader; each of these section controllers is also added once to
     * configControllerList.
     */
    @FXML
    BasicConfigController basicConfigController;
    @FXML
    SnaSeriesConfigController snaSeriesConfigController;
    @FXML
    OmakaseConfigController omakaseConfigController;
    @FXML
    ShomeiConfigController shomeiConfigController;
    @FXML
    GroupPhotoConfigController groupPhotoConfigController;
    @FXML
    DigicamePrintConfigController digicamePrintConfigController;
    @FXML
    SyasyokuConfigController syasyokuConfigController;
    @FXML
    SubEventConfigController subEventConfigController;
    @FXML
    DialogConfigController dialogConfigController;
    
    /**
     * Groups the section toggle buttons; the selected one decides which section changeConfigPane
     * shows.
     */
    @FXML
    private ToggleGroup configPaneToggleGroup;
    
    @FXML
    private ToggleButton basicConfigToggleButton;
    @FXML
    private ToggleButton snaSeriesSnapConfigToggleButton;
    @FXML
    private ToggleButton snaSeriesGroupConfigToggleButton;
    @FXML
    private ToggleButton omakaseSnapConfigToggleButton;
    @FXML
    private ToggleButton omakaseGroupConfigToggleButton;
    @FXML
    private ToggleButton shomeiConfigToggleButton;
    @FXML
    private ToggleButton groupPhotoConfigToggleButton;
    @FXML
    private ToggleButton digicamePrintConfigToggleButton;
    @FXML
    private ToggleButton syasyokuConfigToggleButton;
    @FXML
    private ToggleButton subEventConfigToggleButton;
    @FXML
    private ToggleButton dialogConfigToggleButton;
    
    /**
     * デフォルト設定
     */
    private BasicDefaultConfig config;
    
    /**
     * 任意の設定画面領域に切り替えるためのControllerのリスト
     */
    private List<ConfigController> configControllerList;
    
    public void initialize(URL location, ResourceBundle resources) {
        // Each section receives this same instance, so all updates land in one object that save
        // writes out.
        config = BasicDefaultConfig.load();
        initConfigControllerList();
        initConfigController();
        initConfigPaneToggleGroup();
        initDisplay();
    }
    
    /**
     * 各領域の設定Controllerをリスト化して設定
     */
    private void initConfigControllerList() {
        // Each controller is added once even though two of them serve two toggles each, so hide,
        // loadConfig and updateConfig run once per section.
        configControllerList = new ArrayList<>();
        configControllerList.add(basicConfigController);
        configControllerList.add(snaSeriesConfigController);
        configControllerList.add(omakaseConfigController);
        configControllerList.add(shomeiConfigController);
        configControllerList.add(groupPhotoConfigController);
        configControllerList.add(digicamePrintConfigController);
        configControllerList.add(syasyokuConfigController);
        configControllerList.add(subEventConfigController);
        configControllerList.add(dialogConfigController);
    }
    
    private void initConfigController() {
        configControllerList.stream().forEach(c -> c.setConfig(config));
    }
    
    /**
     * 各設定画面領域毎の初期化処理
     */
    private void initDisplay() {
        configControllerList.stream().forEach(c -> c.loadConfig());
    }
    
    /**
     * 各設定画面領域を操作するためのToggleグループの初期化
     */
    private void initConfigPaneToggleGroup() {
        ToggleUtils.addListenerRejectNonSelected(configPaneToggleGroup);
        // Any selection change, including a change to no selection, runs changeConfigPane again.
        configPaneToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> changeConfigPane());
        
        // 選択中のToggleに対応する設定画面領域を表示しておく
        changeConfigPane();
    }
    
    /**
     * Hides every section, then shows the one matching the selected toggle; with no selection
     * every section stays hidden.
     */
    private void changeConfigPane() {
        // 一旦全ての設定画面領域を隠す
        configControllerList.stream().forEach(c -> c.hide());
        
        // Compared by identity against the injected buttons; a toggle that is not a ToggleButton
        // would make this cast throw ClassCastException.
        ToggleButton toggle = (ToggleButton) configPaneToggleGroup.getSelectedToggle();
        ConfigController controller;
        if (toggle == basicConfigToggleButton) {
            controller = basicConfigController;
            
        } else if (toggle == snaSeriesSnapConfigToggleButton) {
            controller = snaSeriesConfigController;
            // The SNA series and omakase sections each serve both snap and group photo types, so
            // the photo type is set on the shared controller before it is shown; e.g. switching
            // from the snap toggle to the group toggle reuses snaSeriesConfigController with
            // PhotoType.GROUP.
            snaSeriesConfigController.setPhotoType(PhotoType.SNAP);
            
        } else if (toggle == snaSeriesGroupConfigToggleButton) {
            controller = snaSeriesConfigController;
            snaSeriesConfigController.setPhotoType(PhotoType.GROUP);
            
        } else if (toggle == omakaseSnapConfigToggleButton) {
            controller = omakaseConfigController;
            omakaseConfigController.setPhotoType(PhotoType.SNAP);
            
        } else if (toggle == omakaseGroupConfigToggleButton) {
            controller = omakaseConfigController;
            omakaseConfigController.setPhotoType(PhotoType.GROUP);
            
        } else if (toggle == shomeiConfigToggleButton) {
            controller = shomeiConfigController;
            
        } else if (toggle == groupPhotoConfigToggleButton) {
            controller = groupPhotoConfigController;
            
        } else if (toggle == digicamePrintConfigToggleButton) {
            controller = digicamePrintConfigController;
            
        } else if (toggle == syasyokuConfigToggleButton) {
            controller = syasyokuConfigController;
            
        } else if (toggle == subEventConfigToggleButton) {
            controller = subEventConfigController;
            
        } else if (toggle == dialogConfigToggleButton) {
            controller = dialogConfigController;
            
        } else {
            // No toggle is selected, or one not listed above, so every section stays hidden.
            return;
        }
        
        // 選択した設定画面領域のみ開く
        controller.show();
    }

    @FXML
    private void returnToTopButtonOnAction(ActionEvent event) {
        // The screen is left only when the dialog is confirmed; cancelling keeps the screen and
        // its unsaved edits.
        ConfirmDialog dialog = new ConfirmDialog("確認", "変更内容を破棄してTOPに戻りますか？");
        if (dialog.confirm()) {
            transitionToTop();
        }
    }

    @FXML
    private void configureButtonOnAction(ActionEvent event) {
        // Same behavior as the return button: back to the config menu without writing anything.
        ConfirmDialog dialog = new ConfirmDialog("確認", "変更内容を破棄して戻りますか？");
        if (dialog.confirm()) {
            transitionTo(new ConfigMenuController());
        }
    }

    @FXML
    private void returnButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "変更内容を破棄して戻りますか？");
        if (dialog.confirm()) {
            transitionTo(new ConfigMenuController());
        }
    }

    @FXML
    private void saveButtonOnAction(ActionEvent event) {
        // Saves without asking, then goes to the config menu.
        save();
        transitionTo(new ConfigMenuController());
    }

    /**
     * 各設定画面領域でやりとりされたデフォルト設定を保存する
     */
    private void save() {
        // 設定値をメモリ内の設定オブジェクトに適用後、ファイルに保存する
        configControllerList.stream().forEach(c -> c.updateConfig());
        // The file is written only after every section has copied its values in, so it holds the
        // edits of all sections together.
        config.saveToFile();
    }
}
