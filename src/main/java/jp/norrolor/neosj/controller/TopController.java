/*
 * Fills the top screen with one button per menu type that starts a new order, and one button per
 * saved, not yet sent order that reopens it. Both kinds go through openOrder, which asks
 * StepBoxController for the controller of the order's current input step; another button opens the
 * settings menu.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.controller.parts.StepBoxController;

/**
 * TOP画面（新しい注文の開始、保存した注文の再開、設定）
 */
public class TopController extends AbstractController {

    @FXML
    private Pane menuBox;

    @FXML
    private Pane savedOrderBox;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        for (MenuType menuType : MenuType.values()) {
            Button button = new Button(menuType.getDisplayName());
            button.setOnAction(e -> openOrder(new Order(menuType)));
            menuBox.getChildren().add(button);
        }
        // Only subfolders holding the order data file are listed; listFiles gives null when the
        // orders folder is missing or unreadable, and then no saved orders are shown.
        File[] dirs = Order.getOrdersDir().listFiles(dir -> new File(dir, Order.DAT_FILENAME).exists());
        if (dirs == null) {
            return;
        }
        // Folders are sorted by name in descending order.
        Arrays.sort(dirs, Comparator.comparing(File::getName).reversed());
        for (File dir : dirs) {
            // Each order is loaded once here, and its button reuses that same object.
            Order order = Order.load(dir);
            // Orders in any other send state get no button.
            if (order.getSendOrderInfo().getSendState() == SendState.BEFORE_SENT) {
                Button button = new Button(String.format("%s（%s） %s", order.getName(),
                        order.getMenuType().getDisplayName(), order.getInputStep().getLabel()));
                button.setOnAction(e -> openOrder(order));
                savedOrderBox.getChildren().add(button);
            }
        }
    }

    /**
     * 注文を現在のステップの画面で開く
     */
    private void openOrder(Order order) {
        transitionTo(StepBoxController.createStepController(order.getInputStep(), order));
    }

    @FXML
    public void configureButtonOnAction(ActionEvent event) {
        transitionTo(new ConfigMenuController());
    }
}
