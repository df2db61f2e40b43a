package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * サブイベント名の入力ダイアログ（サブイベントがnullなら追加、あれば名前の変更）
 */
public class SubEventNameInputDialogController extends BaseDialogController {

    /**
     * ダイアログの結果
     */
    public enum ResultType {
        ADD, EDIT, CANCEL
    }

    @FXML
    protected TitledPane titledPane;

    protected final Order order;

    protected String name;

    protected PhotoType photoType;

    protected ResultType resultType = ResultType.CANCEL;

    /**
     * @param order 注文
     * @param subEvent 名前を変えるサブイベント（追加ならnull。写真区分が2つの注文では区分も選ぶ）
     */
    public SubEventNameInputDialogController(Order order, SubEvent subEvent) {
        this.order = order;
        if (subEvent != null) {
            this.name = subEvent.getName();
            this.photoType = subEvent.getPhotoType();
        }
    }

    /**
     * @param photoType 追加する写真区分（中分類に追加する場合）
     */
    public SubEventNameInputDialogController(Order order, SubEvent subEvent, PhotoType photoType) {
        this(order, subEvent);
        this.photoType = photoType;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    /**
     * @return 入力された名前
     */
    public String getName() {
        return name;
    }

    public PhotoType getPhotoType() {
        return photoType;
    }

    public ResultType getResultType() {
        return resultType;
    }
}
