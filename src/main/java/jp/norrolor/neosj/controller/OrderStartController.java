/*
 * First order step, which takes the order name. The name is written to both the order and its
 * event. Moving forward requires a non-blank name, while saving does not. Going back returns to
 * the top screen.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import jp.norrolor.neosj.common.entity.order.Order;

/**
 * オーダーを始める画面（イベント・主催団体の選択を含む、注文の最初のステップ）
 */
public class OrderStartController extends StepController {

    @FXML
    private TextField orderNameTextField;

    public OrderStartController(Order order) {
        super(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        if (order.getName() != null) {
            orderNameTextField.setText(order.getName());
        }
    }

    @Override
    protected String getScreenTitle() {
        return order.getInputStep().getLabel();
    }

    @Override
    protected void transitionToNext() {
        // Surrounding whitespace is removed first, so an input of only spaces counts as empty.
        String name = orderNameTextField.getText().strip();
        if (name.isEmpty()) {
            showErrorDialog("オーダー名を入力してください。");
            return;
        }
        setOrderName(name);
        super.transitionToNext();
    }

    @Override
    protected void save() {
        // Saving stores the stripped name even when it is empty.
        setOrderName(orderNameTextField.getText().strip());
        super.save();
    }

    /**
     * 注文とそのイベントに名前を付ける
     */
    private void setOrderName(String name) {
        order.setName(name);
        order.getEvent().setName(name);
    }

    @Override
    protected void transitionToBack() {
        // Goes straight to the top screen, because this is the first step.
        transitionToTop();
    }
}
