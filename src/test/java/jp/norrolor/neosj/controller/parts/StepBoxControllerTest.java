/*
 * Checks how StepBoxController moves through a group-photo order's input steps. Each
 * getNextStepController or getPreviousStepController call moves one step, stores the new InputStep
 * on the order, and returns that step's controller. isNextSendData reports whether the next step
 * would be sending. Because these answers depend on the goods settings, the test changes the
 * settings between calls.
 */
package jp.norrolor.neosj.controller.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.controller.GroupPhotoGoodsSettingController;
import jp.norrolor.neosj.controller.SubEventController;
import jp.norrolor.neosj.controller.TrimmingSelectionGroupController;

class StepBoxControllerTest {

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
    }

    @Test
    void nextAndPreviousPassOverStepsWithoutScreenOrNotNeeded() throws Exception {
        Order order = new Order(MenuType.GROUP_PHOTO);
        // The share DTO wraps the same order instance that the test keeps changing, so the step
        // box sees each change.
        StepBoxController stepBox = new StepBoxController(new StepControllerShareDto(order));
        FxTestSupport.call(() -> {
            // Two calls in a row advance twice: first to sub-event input, then to goods settings.
            assertTrue(stepBox.getNextStepController() instanceof SubEventController);
            assertTrue(stepBox.getNextStepController() instanceof GroupPhotoGoodsSettingController);
            // before the goods are set, trimming and typesetting may still be needed
            assertFalse(stepBox.isNextSendData());
            GoodsSampleSetting goods = new GoodsSampleSetting();
            // An empty goods setting is attached, and the step box reads it from the order.
            order.setGoodsSampleSetting(goods);
            // trimming settings has no screen, and nothing asks for trimming or typesetting
            assertTrue(stepBox.isNextSendData());

            GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.GROUP_PHOTO, true);
            setting.setSelfTrimming(true);
            goods.addTypeSettingList(setting);
            // With self trimming set, the step box answers differently once this sub-event is
            // added. Trimming selection then becomes the next step instead of sending.
            order.getMiddleCategoryList(PhotoType.GROUP_PHOTO).get(0).addSubEvent();
            assertFalse(stepBox.isNextSendData());
            assertTrue(stepBox.getNextStepController() instanceof TrimmingSelectionGroupController);
            assertEquals(InputStep.TRIMMING_INPUT, order.getInputStep());

            // Going back from trimming input skips the trimming settings step, which has no
            // screen, and lands on goods settings.
            assertTrue(stepBox.getPreviousStepController() instanceof GroupPhotoGoodsSettingController);
            assertEquals(InputStep.GROUP_PHOTO_PRODUCT_SETTINGS, order.getInputStep());
            return null;
        });
    }
}
