package jp.norrolor.neosj.controller.parts;

import jp.norrolor.neosj.controller.StepController;

/**
 * 注文のステップ一覧（現在のステップを示す）と、前後のステップ画面の生成
 */
public class StepBoxController {

    private final StepControllerShareDto shareDto;

    public StepBoxController(StepControllerShareDto shareDto) {
        this.shareDto = shareDto;
    }

    /**
     * @return 現在のステップの画面
     */
    public StepController getNowStepController() {
        throw new UnsupportedOperationException("issue 4");
    }

    /**
     * 注文のステップを次の（対象の）ステップに進め、その画面を返す
     */
    public StepController getNextStepController() {
        throw new UnsupportedOperationException("issue 4");
    }

    /**
     * 注文のステップを前の（対象の）ステップに戻し、その画面を返す
     */
    public StepController getPreviousStepController() {
        throw new UnsupportedOperationException("issue 4");
    }

    /**
     * @return 次のステップがデータ送信か
     */
    public boolean isNextSendData() {
        throw new UnsupportedOperationException("issue 4");
    }
}
