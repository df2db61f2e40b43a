/*
 * Asks for the name of a sub event or group, and whether it is new or a rename; for a new entry in
 * an order with several photo types it also lets the user pick the type. Constructor arguments
 * fill name and photoType, and initialize derives add or rename from whether a name was given and
 * builds the type radio buttons. The OK button validates the text and sets resultType before
 * closing. Callers read getResultType, getName and getPhotoType after the stage closes.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.Cancelable;
import jp.norrolor.neosj.common.util.ValidationUtils;

/**
 * サブイベント名の入力ダイアログ（サブイベントがnullなら追加、あれば名前の変更）
 */
public class SubEventNameInputDialogController extends BaseDialogController implements Cancelable {

    /** 名前の最大文字数 */
    private static final int MAX_NAME_LENGTH = 48;

    /**
     * ダイアログの結果
     */
    public enum ResultType {
        ADD, EDIT, CANCEL
    }

    @FXML
    protected TitledPane titledPane;

    @FXML
    private Label messageLabel;

    /** 写真区分の選択（写真区分が2つの注文への追加のみ） */
    @FXML
    private HBox photoTypeBox;

    @FXML
    private TextField nameTextField;

    @FXML
    private Label errorLabel;

    /**
     * Holds the photo type radio buttons; it has a selection only when they were built.
     */
    private final ToggleGroup photoTypeGroup = new ToggleGroup();

    /** 名前の変更か（追加でなく） */
    private boolean isEdit;

    protected final Order order;

    protected String name;

    protected PhotoType photoType;

    /**
     * Starts as CANCEL, so closing the stage without a button reports cancel.
     */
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
        // Replaces any type taken from the sub event, even with null.
        this.photoType = photoType;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Add or rename is decided by the name alone, so a sub event whose name is null opens in
        // add mode.
        isEdit = name != null;
        String target = getTargetLabel();
        titledPane.setText(String.format("%s%s", target, isEdit ? "名の変更" : "の追加"));
        messageLabel.setText(String.format("%s名を入力してください。", target));
        nameTextField.setText(name);
        // Radio buttons appear only when adding with no given type in an order with more than one
        // photo type; each keeps its PhotoType as user data, and the first is selected so a type
        // is always chosen.
        if (!isEdit && photoType == null && 1 < order.getPhotoTypeList().size()) {
            for (PhotoType type : order.getPhotoTypeList()) {
                RadioButton radioButton = new RadioButton(type.getDisplayName());
                radioButton.setUserData(type);
                radioButton.setToggleGroup(photoTypeGroup);
                photoTypeBox.getChildren().add(radioButton);
            }
            photoTypeGroup.selectToggle(photoTypeGroup.getToggles().get(0));
        } else {
            // Hidden and unmanaged so the empty box takes no space; a missing type falls back to
            // the order's first photo type.
            photoTypeBox.setVisible(false);
            photoTypeBox.setManaged(false);
            if (photoType == null) {
                photoType = order.getPhotoTypeList().get(0);
            }
        }
    }

    /**
     * @return 入力する名前の対象（「サブイベント」、写真区分が1つなら「グループ」）
     */
    protected String getTargetLabel() {
        return 1 < order.getPhotoTypeList().size() ? "サブイベント" : "グループ";
    }

    /**
     * @return 同じ名前がすでに使われているか（サブイベント名は中分類を使わない注文の中で一意）
     */
    protected boolean existsName(String name) {
        // When middle categories are used, no duplicate check is made here.
        return !order.isMiddleCategoryUsed() && order.existsSubEvent(name);
    }

    @FXML
    private void okButtonOnAction(ActionEvent event) {
        // Checks run in order and the first failure wins: empty, longer than MAX_NAME_LENGTH after
        // stripping, any message from ValidationUtils.validateProhibited, then a duplicate; a 49
        // character name fails the second check.
        String input = nameTextField.getText() == null ? "" : nameTextField.getText().strip();
        String message = null;
        if (input.isEmpty()) {
            message = String.format("%s名を入力してください。", getTargetLabel());
        } else if (MAX_NAME_LENGTH < input.length()) {
            // The fixed text states 48 and must match MAX_NAME_LENGTH.
            message = String.format("%s名は４８文字以内にしてください。", getTargetLabel());
        } else if (ValidationUtils.validateProhibited(input).isPresent()) {
            message = ValidationUtils.validateProhibited(input).get();
        } else if (!input.equals(name) && existsName(input)) {
            message = String.format("%sはすでに登録されています。", input);
        }
        if (message != null) {
            // The error is shown and the dialog stays open for another try.
            errorLabel.setText(message);
            return;
        }
        name = input;
        // Only set when the radio buttons were built; otherwise the type from the constructor or
        // the fallback stays.
        if (photoTypeGroup.getSelectedToggle() != null) {
            photoType = (PhotoType) photoTypeGroup.getSelectedToggle().getUserData();
        }
        resultType = isEdit ? ResultType.EDIT : ResultType.ADD;
        stage.close();
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        cancel();
    }

    @Override
    public void cancel() {
        // Reset to CANCEL even if a result was set before, then the stage is closed.
        resultType = ResultType.CANCEL;
        stage.close();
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
