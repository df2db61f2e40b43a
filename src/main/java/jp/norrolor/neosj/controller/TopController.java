package jp.norrolor.neosj.controller;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

/**
 * TOP画面
 */
public class TopController extends AbstractController {

    @FXML
    public void configureButtonOnAction(ActionEvent event) {
        transitionTo(new ConfigMenuController());
    }
}
