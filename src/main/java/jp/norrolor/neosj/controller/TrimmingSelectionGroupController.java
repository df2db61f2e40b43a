/*
 * Group-photo variant of the trimming selection screen: it loads TrimmingSelection.fxml, takes its
 * sub-events from the group photo type chosen by the order's menu, and creates photo rows with the
 * group trimming flag set.
 */
package jp.norrolor.neosj.controller;

import java.util.List;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

public class TrimmingSelectionGroupController extends TrimmingSelectionAbstractController {

    public TrimmingSelectionGroupController(Order order) {
        super(order);
    }

    public TrimmingSelectionGroupController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
        super(order, selectedSubEventList, selectedPhotoList, isInputted);
    }

    @Override
    protected String getScreenTitle() {
        return "トリミング：自分でトリミングする画像を選択";
    }

    @Override
    public String getFxml() {
        return "TrimmingSelection.fxml";
    }

    @Override
    protected PhotoType getPhotoType() {
        // Menus marked as group photo use GROUP_PHOTO; every other menu uses GROUP.
        return order.getMenuType().isGroupPhoto() ? PhotoType.GROUP_PHOTO : PhotoType.GROUP;
    }

    @Override
    protected boolean isGroupTrimming() {
        // Passed to every photo row created for this screen.
        return true;
    }

    @Override
    protected boolean isSelfTrimming() {
        return false;
    }
}
