/*
 * Carries the single Order that a step screen and its parts, such as StepBoxController, read and
 * change in place.
 */
package jp.norrolor.neosj.controller.parts;

import jp.norrolor.neosj.common.entity.order.Order;

/**
 * ステップ画面とその部品で共有する値
 */
public class StepControllerShareDto {

    private final Order order;

    public StepControllerShareDto(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
