/*
 * Settings menu screen whose two buttons navigate to the basic default config screen or back to
 * the top screen.
 */
package jp.norrolor.neosj.controller;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

/**
 * 設定メニュー画面
 */
public class ConfigMenuController extends AbstractController {

    @FXML
    public void basicDefaultConfigButtonOnAction(ActionEvent event) {
        transitionTo(new BasicDefaultConfigController());
    }

    @FXML
    public void returnToTopButtonOnAction(ActionEvent event) {
        transitionToTop();
    }
}
