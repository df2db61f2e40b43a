/*
 * Holds the cells for one row of a trimming selection table as JavaFX properties that table
 * columns can bind to. The constructor taking an Item builds a sub-event heading row with a bold
 * name, a toggle arrow button and the item's display name. The constructor taking OrderPhotoInfo
 * builds a photo row whose check box shows only for group trimming and whose label shows any saved
 * trimming input. isSubEventRow tells the two kinds apart by whether order information is present.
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
import jp.norrolor.neosj.common.entity.order.TrimmingData;
import jp.norrolor.neosj.common.entity.order.TrimmingDataDetail;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;

/**
 * 
 * トリミング対象選択画面のTableViewで使う行オブジェクト
 *
 */
public class TrimmingSelectionTableProperty {

	/** チェックボックス */
	private ObjectProperty<CheckBox> checkBox;

	/** 名前 */
	private ObjectProperty<Label> name;

	/** トリミングラベルボックス */
	private ObjectProperty<HBox> trimmingTextBox;

	/** ボタン群 */
	private ObjectProperty<HBox> buttons;

	/** サブイベント */
	private SubEvent subEvent;

	/** オーダー情報 */
	private OrderPhotoInfo orderPhotoInfo;

	/** トリミングテキスト */
	private Label trimmingText;

	/** プレビューボタン */
	private Button previewButton;

	/** 開閉ボタン */
	private ToggleArrowButton toggleButton;

	/**
	 * コンストラクタ
	 * 
	 * @param subEvent サブイベント
	 * @param item アイテム
	 */
	public TrimmingSelectionTableProperty(SubEvent subEvent, Item item) {
		this.subEvent = subEvent;
		this.checkBox = new SimpleObjectProperty<>(new CheckBox());
		this.name = generateNameLabel(subEvent.getName());
		this.trimmingTextBox = generateSizeNameBox(item);
		// Only heading rows get a toggle button; orderPhotoInfo stays null here, which makes
		// isSubEventRow return true.
		this.buttons = generateGroupingRowButtons();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param subEvent サブイベント
	 * @param orderPhotoInfo オーダー情報
	 * @param isGroupTrimming チェックボックスを表示するかどうか
	 */
	public TrimmingSelectionTableProperty(SubEvent subEvent, OrderPhotoInfo orderPhotoInfo, boolean isGroupTrimming) {
		this.subEvent = subEvent;
		this.orderPhotoInfo = orderPhotoInfo;

		CheckBox checkBox = new CheckBox();
		// The check box is created even when hidden, so getCheckBox and isChecked never see null
		// on photo rows.
		checkBox.setVisible(isGroupTrimming);
		this.checkBox = new SimpleObjectProperty<>(checkBox);

		this.name = new SimpleObjectProperty<>(new Label(orderPhotoInfo.getName()));
		this.trimmingTextBox = generateTrimmingTextBox();
		// Photo rows have no button box, so both buttonsProperty and getToggleButton return null
		// for them.
		this.buttons = null;

		// Must come after generateTrimmingTextBox, which creates the label that this call writes
		// into.
		this.loadTrimmingData();
	}

	/**
	 * 開閉ボタンを生成します。
	 * 
	 * @return 生成したボタンボックス
	 */
	private ObjectProperty<HBox> generateGroupingRowButtons() {
		this.toggleButton = new ToggleArrowButton();

		HBox hbox = new HBox(this.toggleButton);
		hbox.setAlignment(Pos.CENTER_RIGHT);
		hbox.setPadding(new Insets(0, 10, 0, 0));
		return new SimpleObjectProperty<>(hbox);
	}

	/**
	 * 名前用ラベルを生成します。
	 * 
	 * @param name 名前
	 * @return 生成したラベル
	 */
	private ObjectProperty<Label> generateNameLabel(String name) {
		Label label = new Label(name);
		label.setStyle("-fx-padding: 3 0; -fx-font-weight: bold;");
		return new SimpleObjectProperty<>(label);
	}

	/**
	 * サイズ名ボックス
	 * 
	 * @param item サイズ名
	 * @return サイズ名ボックス
	 */
	private ObjectProperty<HBox> generateSizeNameBox(Item item) {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_RIGHT);
		box.setSpacing(10);
		// The same trimmingText field serves both row kinds; on heading rows it shows the item
		// name instead of trimming input.
		this.trimmingText = new Label(item.getDisplayName());
		this.trimmingText.getStyleClass().add("black-text");
		box.getChildren().add(this.trimmingText);
		return new SimpleObjectProperty<>(box);
	}

	/**
	 * トリミングボックスを生成します。
	 * 
	 * @return トリミングボックス
	 */
	private ObjectProperty<HBox> generateTrimmingTextBox() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER_RIGHT);
		box.setSpacing(10);
		this.trimmingText = new Label();
		box.getChildren().add(this.trimmingText);
		return new SimpleObjectProperty<>(box);
	}

	/**
	 * すでにトリミング済みのオーダーを読み込みます。
	 */
	private void loadTrimmingData() {
		// The label stays empty unless the trimming data, its input group and a detail record all
		// exist; only then does it show the text entered for that trimming.
		TrimmingData trimmingData = this.orderPhotoInfo.getTrimmingData();
		if (trimmingData == null) {
			return;
		}

		if (trimmingData.getTrimmingInputGroup() != null) {
			TrimmingDataDetail trimmingDataDetail = this.orderPhotoInfo.getTrimmingDataDetail();
			if (trimmingDataDetail != null) {
				this.trimmingText.setText(trimmingDataDetail.getInputtedText());
			}
		}
	}

	public boolean isSubEventRow() {
		// Decided only by orderPhotoInfo, which only the Item constructor leaves null.
		return this.orderPhotoInfo == null;
	}

	public ObjectProperty<CheckBox> selectStateProperty() {
		return this.checkBox;
	}

	public ObjectProperty<Label> nameProperty() {
		return this.name;
	}

	public ObjectProperty<HBox> trimmingTextBoxProperty() {
		return this.trimmingTextBox;
	}

	public ObjectProperty<HBox> buttonsProperty() {
		return this.buttons;
	}

	public CheckBox getCheckBox() {
		return this.checkBox.getValue();
	}

	public boolean isChecked() {
		// Reads the current selection of the row's check box; on heading rows the box is visible
		// by default, so it can be selected there too.
		return this.getCheckBox().isSelected();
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
