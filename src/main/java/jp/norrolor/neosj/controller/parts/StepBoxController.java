/*
 * Builds the row of step labels for an order's menu, highlights the current step, and moves the
 * order between steps. A static table maps each step that has a screen to a factory, and steps
 * absent from it are passed over when moving. Moving forward or back searches the menu's step list
 * in that direction for the first step that has a screen and that isNeeded accepts. It then writes
 * that step into the shared order and returns a newly created controller for it.
 */
package jp.norrolor.neosj.controller.parts;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.util.InputStepUtils;
import jp.norrolor.neosj.controller.GroupPhotoGoodsSettingController;
import jp.norrolor.neosj.controller.ItemGoodsSettingController;
import jp.norrolor.neosj.controller.OrderMethodSelectionController;
import jp.norrolor.neosj.controller.OrderStartController;
import jp.norrolor.neosj.controller.ShomeiGoodsSettingController;
import jp.norrolor.neosj.controller.SnaOmakaseSeriesGoodsSettingController;
import jp.norrolor.neosj.controller.StepController;
import jp.norrolor.neosj.controller.SubEventController;
import jp.norrolor.neosj.controller.SyasyokuSelectionGroupController;
import jp.norrolor.neosj.controller.SyasyokuSelectionSnapController;
import jp.norrolor.neosj.controller.TrimmingSelectionGroupController;
import jp.norrolor.neosj.controller.UploadController;

/**
 * 注文のステップ一覧（現在のステップを示す）と、前後のステップ画面の生成
 */
public class StepBoxController {

    /** ステップごとの画面。ここにないステップは画面がなく、通過する */
    private static final Map<InputStep, Function<Order, StepController>> SCREENS = new EnumMap<>(InputStep.class);

    static {
        // Every order-top step opens OrderStartController. The puts below run afterwards, so their
        // mapping wins for any step that is also order-top.
        for (InputStep step : InputStep.values()) {
            if (step.isOrderTop()) {
                SCREENS.put(step, OrderStartController::new);
            }
        }
        SCREENS.put(InputStep.PHOTO_SELECTION, SubEventController::new);
        SCREENS.put(InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, SnaOmakaseSeriesGoodsSettingController::new);
        SCREENS.put(InputStep.GROUP_PHOTO_PRODUCT_SETTINGS, GroupPhotoGoodsSettingController::new);
        SCREENS.put(InputStep.SHOMEI_PRODUCT_SETTINGS, ShomeiGoodsSettingController::new);
        SCREENS.put(InputStep.DIGICAME_PRINT_PRODUCT_SETTINGS, ItemGoodsSettingController::new);
        SCREENS.put(InputStep.QUICK_UPLOAD_PRODUCT_SETTINGS, ItemGoodsSettingController::new);
        SCREENS.put(InputStep.TRIMMING_INPUT, TrimmingSelectionGroupController::new);
        SCREENS.put(InputStep.SYASYOKU_INPUT_SNAP, SyasyokuSelectionSnapController::new);
        SCREENS.put(InputStep.SYASYOKU_INPUT_GROUP, SyasyokuSelectionGroupController::new);
        SCREENS.put(InputStep.ORDER_METHOD_SELECTION, OrderMethodSelectionController::new);
        SCREENS.put(InputStep.SEND_DATA, UploadController::new);
    }

    @FXML
    private Pane stepListBox;

    private final StepControllerShareDto shareDto;

    public StepBoxController(StepControllerShareDto shareDto) {
        this.shareDto = shareDto;
    }

    @FXML
    private void initialize() {
        Order order = shareDto.getOrder();
        // Labels follow the menu's step order, and steps not marked for display get no label. If
        // the current step is such a step, no label is highlighted.
        for (InputStep step : InputStepUtils.createInputStepList(order.getMenuType())) {
            if (step.isDisplay()) {
                Label label = new Label(step.getLabel());
                label.getStyleClass().add(step == order.getInputStep() ? "step-now" : "step");
                stepListBox.getChildren().add(label);
            }
        }
    }

    /**
     * ステップの画面を生成する
     *
     * @return 画面。画面のないステップはnull
     */
    public static StepController createStepController(InputStep step, Order order) {
        Function<Order, StepController> screen = SCREENS.get(step);
        // Each call builds a new controller instance through the mapped constructor.
        return screen == null ? null : screen.apply(order);
    }

    /**
     * @return 現在のステップの画面
     */
    public StepController getNowStepController() {
        return createStepController(shareDto.getOrder().getInputStep(), shareDto.getOrder());
    }

    /**
     * 注文のステップを次の（対象の）ステップに進め、その画面を返す
     */
    public StepController getNextStepController() {
        return moveTo(findStep(1));
    }

    /**
     * 注文のステップを前の（対象の）ステップに戻し、その画面を返す
     */
    public StepController getPreviousStepController() {
        return moveTo(findStep(-1));
    }

    /**
     * @return 次のステップがデータ送信か
     */
    public boolean isNextSendData() {
        // Looks ahead without changing the order's step.
        return findStep(1) == InputStep.SEND_DATA;
    }

    private StepController moveTo(InputStep dest) {
        // The step is written before the controller is created, because getNowStepController reads
        // the order's current step.
        shareDto.getOrder().setInputStep(dest);
        return getNowStepController();
    }

    /**
     * 指定の向きにある、画面があってこの注文で必要なステップ。なければ現在のステップ
     */
    private InputStep findStep(int direction) {
        Order order = shareDto.getOrder();
        List<InputStep> steps = InputStepUtils.createInputStepList(order.getMenuType());
        // Example: with steps [A, B, C, D], B current and direction 1, the search starts at i = 2.
        // If C has no screen and D is needed, D is returned. If the current step is not in the
        // list, indexOf gives -1, so a forward search starts at 0 and a backward search does not
        // run.
        for (int i = steps.indexOf(order.getInputStep()) + direction; 0 <= i && i < steps.size(); i += direction) {
            if (SCREENS.containsKey(steps.get(i)) && isNeeded(steps.get(i), order)) {
                return steps.get(i);
            }
        }
        // When no step qualifies in that direction, the order stays on its current step, and the
        // caller gets a new screen for that same step.
        return order.getInputStep();
    }

    /**
     * トリミング・写植の入力は、注文の中にそれを求めるサブイベントがある場合だけ必要
     * （商品がまだ決まっていなければ、必要かもしれないとみなす）
     */
    private static boolean isNeeded(InputStep step, Order order) {
        if (order.getGoodsSampleSetting() == null) {
            return true;
        }
        switch (step) {
        case TRIMMING_INPUT:
            // Self-trimming on any sub-event's goods sample type setting makes trimming input
            // needed. Sub-events without a setting count as not asking for it.
            return order.getAllSubEvent().map(SubEvent::getGoodsSampleTypeSetting)
                    .anyMatch(s -> s != null && s.isSelfTrimming());
        case SYASYOKU_INPUT_SNAP:
            return asksForSyasyoku(order, PhotoType.SNAP);
        case SYASYOKU_INPUT_GROUP:
            // Group syasyoku input covers both GROUP and GROUP_PHOTO sub-events.
            return asksForSyasyoku(order, PhotoType.GROUP) || asksForSyasyoku(order, PhotoType.GROUP_PHOTO);
        default:
            // Every other step that has a screen is needed.
            return true;
        }
    }

    private static boolean asksForSyasyoku(Order order, PhotoType photoType) {
        List<SubEvent> subEvents = order.getSubEventList(photoType);
        // A photo type whose sub-event list is null is treated as not asking for syasyoku.
        return subEvents != null && subEvents.stream().map(SubEvent::getGoodsSampleTypeSetting)
                .anyMatch(s -> s != null && s.isAssembleSyasyoku());
    }
}
