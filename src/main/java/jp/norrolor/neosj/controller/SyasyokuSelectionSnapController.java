/*
 * Sets up the syasyoku selection screen for snap photos, using PhotoType.SNAP and building photo
 * rows as not selectable one by one.
 */
package jp.norrolor.neosj.controller;

import java.util.List;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * スナップ写植入力：写植を入力する画像を選択する画面
 */
public class SyasyokuSelectionSnapController extends SyasyokuSelectionAbstractController {

    public SyasyokuSelectionSnapController(Order order) {
        super(order);
    }

    /**
     * 写植入力画面から戻るときに、選んでいた画像と入力済みかを受け取る
     */
    public SyasyokuSelectionSnapController(Order order, List<SubEvent> selectedSubEventList,
            List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
        super(order, selectedSubEventList, selectedPhotoList, isInputted);
    }

    @Override
    protected String getScreenTitle() {
        return InputStep.SYASYOKU_INPUT_SNAP.label;
    }

    @Override
    protected PhotoType getPhotoType() {
        return PhotoType.SNAP;
    }

    @Override
    protected boolean isPhotoSelectable() {
        // A tick on a sub event row still spreads to all its photo rows through the parent's
        // listener.
        return false;
    }
}
