/*
 * Models one row of a selection table: either a subevent row or a photo row under it. Each row
 * wraps nodes it builds itself (checkbox, name label, text box, buttons) in object properties, so
 * table columns can show them as they are. The constructor used decides which fields stay null:
 * photo rows have no toggle button and no buttons box, subevent rows have no photo info, and only
 * photo rows with text detail get a preview button. isSubEventRow tells the kinds apart only by
 * whether the photo info is null.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;

/**
 * 写植対象選択画面のTableViewで使う行オブジェクト（サブイベントの行と写真の行）
 */
public class SyasyokuSelectionTableProperty {

    /** チェックボックス */
    private ObjectProperty<CheckBox> checkBox;

    /** 名前 */
    private ObjectProperty<Label> name;

    /** 写植の文字（サブイベントの行はサイズ名）とプレビューボタン */
    private ObjectProperty<HBox> syasyokuTextBox;

    /** 開閉ボタン（サブイベントの行だけ） */
    private ObjectProperty<HBox> buttons;

    /**
     * Set by both constructors, so a photo row also knows its subevent.
     */
    private SubEvent subEvent;

    private OrderPhotoInfo orderPhotoInfo;

    /** プレビューボタン（写植のある写真の行だけ） */
    private Button previewButton;

    /**
     * Null on photo rows.
     */
    private ToggleArrowButton toggleButton;

    /**
     * サブイベントの行
     *
     * @param subEvent サブイベント
     * @param item 商品
     */
    public SyasyokuSelectionTableProperty(SubEvent subEvent, Item item) {
        this.subEvent = subEvent;
        // The subevent row's checkbox is always visible; a photo row's checkbox may be hidden.
        this.checkBox = new SimpleObjectProperty<>(new CheckBox());
        Label label = new Label(subEvent.getName());
        label.setStyle("-fx-padding: 3 0; -fx-font-weight: bold;");
        this.name = new SimpleObjectProperty<>(label);
        Label sizeName = new Label(item.getDisplayName());
        sizeName.getStyleClass().add("black-text");
        // On a subevent row, the text column shows the item's display name, aligned right.
        this.syasyokuTextBox = new SimpleObjectProperty<>(createBox(sizeName));

        this.toggleButton = new ToggleArrowButton();
        HBox hbox = new HBox(this.toggleButton);
        hbox.setAlignment(Pos.CENTER_RIGHT);
        // 10 px of right padding keeps the toggle button off the cell edge.
        hbox.setPadding(new Insets(0, 10, 0, 0));
        this.buttons = new SimpleObjectProperty<>(hbox);
    }

    /**
     * 写真の行
     *
     * @param subEvent サブイベント
     * @param orderPhotoInfo 写真
     * @param isSelectable チェックボックスを表示するか
     */
    public SyasyokuSelectionTableProperty(SubEvent subEvent, OrderPhotoInfo orderPhotoInfo, boolean isSelectable) {
        this.subEvent = subEvent;
        this.orderPhotoInfo = orderPhotoInfo;
        CheckBox checkBox = new CheckBox();
        // A hidden checkbox is still created, so getCheckBox and isChecked do not return null on
        // photo rows.
        checkBox.setVisible(isSelectable);
        this.checkBox = new SimpleObjectProperty<>(checkBox);
        this.name = new SimpleObjectProperty<>(new Label(orderPhotoInfo.getName()));

        HBox box = createBox();
        SyasyokuDataDetail detail = orderPhotoInfo.getSyasyokuDataDetail();
        // Without text detail the box stays empty and previewButton stays null, so callers must
        // check it for null.
        if (detail != null) {
            this.previewButton = new Button("プレビュー");
            // Line breaks are turned into spaces so the text shows on a single line in the cell.
            box.getChildren().addAll(new Label(detail.getText().replace('\n', ' ')), this.previewButton);
        }
        this.syasyokuTextBox = new SimpleObjectProperty<>(box);
    }

    /**
     * An empty call gives an empty box, which the photo constructor fills afterwards.
     */
    private HBox createBox(Label... labels) {
        HBox box = new HBox(labels);
        box.setAlignment(Pos.CENTER_RIGHT);
        box.setSpacing(10);
        return box;
    }

    /**
     * @return サブイベントの行か
     */
    public boolean isSubEventRow() {
        return this.orderPhotoInfo == null;
    }

    public ObjectProperty<CheckBox> checkBoxProperty() {
        return this.checkBox;
    }

    public ObjectProperty<Label> nameProperty() {
        return this.name;
    }

    public ObjectProperty<HBox> syasyokuTextBoxProperty() {
        return this.syasyokuTextBox;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return this.buttons;
    }

    public CheckBox getCheckBox() {
        return this.checkBox.getValue();
    }

    /**
     * Reads whichever checkbox the property holds at the time of the call.
     */
    public boolean isChecked() {
        return getCheckBox().isSelected();
    }

    public ToggleArrowButton getToggleButton() {
        return this.toggleButton;
    }

    public Button getPreviewButton() {
        return this.previewButton;
    }

    public SubEvent getSubEvent() {
        return this.subEvent;
    }

    public OrderPhotoInfo getOrderPhotoInfo() {
        return this.orderPhotoInfo;
    }
}
