package jp.norrolor.neosj.controller.parts.goods;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.controller.parts.StepControllerShareDto;

/**
 * 商品・見本設定のプリセットの保存・読み込みボタン
 */
public class PresetControlButtonsController {

    private final StepControllerShareDto shareDto;

    @FXML
    private Button loadPresetButton;

    @FXML
    private Button savePresetButton;

    public PresetControlButtonsController(StepControllerShareDto shareDto) {
        this.shareDto = shareDto;
    }

    public Button getLoadPresetButton() {
        return loadPresetButton;
    }

    public Button getSavePresetButton() {
        return savePresetButton;
    }

    /**
     * プリセットを選んで注文の商品・見本設定に読み込む（設定はそのまま書き換える）
     *
     * @return 読み込んだか
     */
    public boolean loadPreset() {
        throw new UnsupportedOperationException("issue 6");
    }

    /**
     * 注文の商品・見本設定をプリセットとして保存する
     */
    public void savePreset() {
        throw new UnsupportedOperationException("issue 6");
    }
}
