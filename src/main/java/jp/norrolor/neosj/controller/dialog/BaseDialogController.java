/*
 * Base for dialog controllers: whoever shows a dialog hands in its Stage through setStage so
 * buttons can close it, reads getRootNode for sizing and may add key handling to the scene.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * ダイアログ用コントローラ基本クラス
 */
public abstract class BaseDialogController implements Initializable {

    /** ダイアログのステージ */
    protected Stage stage;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Must be called before any closing button is pressed, since subclasses call stage.close with
     * no null check.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * ダイアログの大きさを決めるルート要素
     */
    public abstract Region getRootNode();

    /**
     * ダイアログのシーンにキー操作を追加する（既定は何もしない）
     */
    public void addKeyHandler(Scene scene) {
    }
}
