/*
 * Base for the step screens of an order. It keeps the order and a share object built from it,
 * fills the header title and note, and wires the save, back and next buttons when the
 * control-button part is injected. Back and next ask the step box part for the destination
 * controller and pass it to transitionTo, logging the step before and after that lookup.
 * Subclasses supply the title and may override the note and the navigation methods; initialize
 * reads the injected parts, so it must run after FXML injection.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.controller.parts.StepBoxController;
import jp.norrolor.neosj.controller.parts.StepControlButtonsController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;
import jp.norrolor.neosj.controller.parts.StepHeaderController;
import jp.norrolor.neosj.feature.tableView.TrimmingSelectionTableProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ステップ画面基本クラス
 */
public abstract class StepController extends AbstractController {
    private static final Logger logger = LoggerFactory.getLogger(StepController.class);

    @FXML
    protected StepHeaderController stepHeaderController;

    @FXML
    protected StepControlButtonsController stepControlButtonsController;

    @FXML
    protected StepBoxController stepBoxController;

    protected Button saveButton;
    protected Button backButton;
    protected Button nextButton;

    protected Order order;

    protected StepControllerShareDto shareDto;

    protected List<TrimmingSelectionTableProperty> selectionTablePropertyList;

    /**
     * STEPコントローラ
     *
     * @param order 注文データ
     */
    public StepController(Order order) {
        this.order = order;
        // Created once per controller; getShareDto returns this same instance every time.
        this.shareDto = new StepControllerShareDto(order);
    }

    public StepControllerShareDto getShareDto() {
        return shareDto;
    }

    /**
     * ステップコントローラーを初期化する
     */
    public void initialize(URL location, ResourceBundle resources) {
        // ステップ画面ヘッダータイトル設定
        stepHeaderController.setScreenTitle(getScreenTitle());
        stepHeaderController.setScreenNote(getScreenNote());
        // The buttons part is optional; without it the three button fields stay null, so
        // subclasses that use them need a layout that includes it.
        if (stepControlButtonsController != null) {
            saveButton = stepControlButtonsController.getSaveButton();
            saveButton.setOnAction(actionEvent -> save());
            backButton = stepControlButtonsController.getBackButton();
            backButton.setOnAction(actionEvent -> transitionToBack());
            nextButton = stepControlButtonsController.getNextButton();
            nextButton.setOnAction(actionEvent -> transitionToNext());
            // When the next step sends the data, the next button is relabelled as order confirm
            // and send, and its style changes from the primary class to the accent class.
            if(stepBoxController.isNextSendData()){
                nextButton.setText("発注確定・送信");
                nextButton.getStyleClass().remove("primary-btn");
                nextButton.getStyleClass().add("accent-btn");
            }
        }
    }

    /**
     * 画面タイトルを取得する
     *
     * @return 画面タイトル
     */
    protected abstract String getScreenTitle();

    /**
     * 補足説明を取得する
     *
     * @return 補足説明
     */
    protected String getScreenNote() {
        return "";
    }

    /**
     * 注文内容を保存する
     */
    protected void save() {
        ConfirmDialog confirmDialog = new ConfirmDialog("確認", "注文内容を保存しますか？");
        // The order is written only after the user confirms; cancelling saves nothing.
        if (confirmDialog.confirm()) {
            order.saveToFile();
        }
    }

    /**
     * 現在のステップの「メイン部分」へ遷移する
     */
    protected void transitionToNowStepMain() {
        transitionTo(stepBoxController.getNowStepController());
    }

    /**
     * 次ステップに遷移する
     */
    protected void transitionToNext() {
        InputStep now = order.getInputStep();
        StepController destStepController = stepBoxController.getNextStepController();
        // The step is read again after the lookup, so if fetching the next controller changes the
        // order's step, the log shows both the old and the new step.
        InputStep dest = order.getInputStep();

        logger.info(String.format("Transition from %s to %s", now, dest));
        transitionTo(destStepController);
    }

    /**
     * 前ステップに戻る
     */
    protected void transitionToBack() {
        InputStep now = order.getInputStep();
        StepController destStepController = stepBoxController.getPreviousStepController();
        // Same before-and-after read as in transitionToNext, here for the previous controller.
        InputStep dest = order.getInputStep();

        logger.info(String.format("Transition from %s to %s", now, dest));
        transitionTo(destStepController);
    }
}
