package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * スナップ写植入力：写植を入力する画像を選択する画面
 */
public class SyasyokuSelectionSnapController extends StepController {

    protected List<SubEvent> selectedSubEventList = new ArrayList<>();
    protected List<OrderPhotoInfo> selectedPhotoList = new ArrayList<>();
    protected boolean isInputted = false;

    public SyasyokuSelectionSnapController(Order order) {
        super(order);
    }

    /**
     * 写植入力画面から戻るときに、選んでいた画像と入力済みかを受け取る
     */
    public SyasyokuSelectionSnapController(Order order, List<SubEvent> selectedSubEventList,
            List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
        super(order);
        this.selectedSubEventList = selectedSubEventList;
        this.selectedPhotoList = selectedPhotoList;
        this.isInputted = isInputted;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        throw new UnsupportedOperationException("issue 8");
    }

    @Override
    protected String getScreenTitle() {
        return InputStep.SYASYOKU_INPUT_SNAP.label;
    }
}
