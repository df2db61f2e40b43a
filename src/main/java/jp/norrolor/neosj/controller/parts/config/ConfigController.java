/*
 * Base for the panes of the basic settings screen. A subclass receives the settings through
 * setConfig, shows them with loadConfig and writes edits back with updateConfig. show and hide
 * switch the pane's visibility through its root. Helpers build item check boxes and select or
 * clear them within a container.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;

/**
 * 基本設定画面の設定欄の基本クラス
 * <p>各欄のFXMLのルートは fx:id="rootScrollPane" のScrollPane。</p>
 */
public abstract class ConfigController implements Initializable {

    @FXML
    protected ScrollPane rootScrollPane;

    /**
     * Empty default for subclasses that have nothing to set up after FXML injection.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * 編集する設定を渡す
     */
    public abstract void setConfig(BasicDefaultConfig basicDefaultConfig);

    /**
     * 設定を画面に表示する
     */
    public abstract void loadConfig();

    /**
     * 画面の値を設定に書き込む
     */
    public abstract void updateConfig();

    public void show() {
        rootScrollPane.setVisible(true);
    }

    public void hide() {
        rootScrollPane.setVisible(false);
    }

    /**
     * @return 商品ごとのチェックボックス（IDは商品ID、初期状態は選択）
     */
    protected List<CheckBox> createItemCheckBoxList(List<Item> items) {
        return items.stream().map(item -> {
            CheckBox checkBox = new CheckBox(item.getDisplayName());
            // The item ID is stored as the node ID, so check box states can later be mapped back
            // to items by ID.
            checkBox.setId(item.getId());
            checkBox.setSelected(true);
            return checkBox;
        }).collect(Collectors.toList());
    }

    protected void selectAllCheckBox(Pane box) {
        setAllCheckBox(box, true);
    }

    protected void unselectAllCheckBox(Pane box) {
        setAllCheckBox(box, false);
    }

    private void setAllCheckBox(Pane box, boolean selected) {
        // Only direct children that are CheckBoxes change; check boxes nested inside other
        // containers keep their state.
        box.getChildren().stream()
                .filter(n -> n instanceof CheckBox)
                .forEach(n -> ((CheckBox) n).setSelected(selected));
    }
}
