/*
 * Models one row of the subevent list. A row is a photo type heading, a middle category heading or
 * a subevent row. The constructor used decides which of photoType, middleCategory and subEvent are
 * null, and the is...Row methods tell the kinds apart from those nulls alone. The two constructors
 * other than the photo type one build the buttons box. Each constructor then calls refresh() to
 * fill the displayed properties, and refresh() can be called again after the underlying entity
 * changes.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.ImageButton;

/**
 * サブイベント一覧の行（写真区分・中分類の見出し行、サブイベント行）
 * <p>列：name、photoNumber、hasAbsentee、buttons。ドラッグではtoString()で行を見分ける。</p>
 */
public class SubEventTableProperty {

    private final PhotoType photoType;

    /**
     * Null only on a photo type heading row.
     */
    private final MiddleCategory middleCategory;

    /**
     * Null on both kinds of heading row.
     */
    private final SubEvent subEvent;

    private final StringProperty name = new SimpleStringProperty();

    private final StringProperty photoNumber = new SimpleStringProperty();

    private final ObjectProperty<ImageView> hasAbsentee = new SimpleObjectProperty<>();

    /**
     * Stays null on photo type heading rows, so those rows show no buttons.
     */
    private final ObjectProperty<HBox> buttons = new SimpleObjectProperty<>();

    /** 中分類の見出し行の「追加」 */
    private Label addSubEventButton;

    /** 「名前変更」 */
    private Label renameLabel;

    /** 「削除」 */
    private Label deleteButton;

    /** 中分類の下に字下げするか */
    private boolean hasMiddleCategory;

    /**
     * 写真区分の見出し行
     */
    public SubEventTableProperty(PhotoType photoType) {
        this.photoType = photoType;
        this.middleCategory = null;
        this.subEvent = null;
        // No buttons are built here, so getRenameLabel, getDeleteButton and getAddSubEventButton
        // all return null for this row.
        refresh();
    }

    /**
     * 中分類の見出し行
     */
    public SubEventTableProperty(MiddleCategory middleCategory) {
        this.photoType = middleCategory.getPhotoType();
        this.middleCategory = middleCategory;
        this.subEvent = null;
        // Only the middle category heading gets the add label, and it is placed before the rename
        // and delete controls.
        addSubEventButton = createLinkLabel("追加");
        createButtons(addSubEventButton);
        refresh();
    }

    /**
     * サブイベント行
     */
    public SubEventTableProperty(SubEvent subEvent) {
        this.photoType = subEvent.getPhotoType();
        this.middleCategory = subEvent.getMiddleCategory();
        this.subEvent = subEvent;
        createButtons();
        refresh();
    }

    /**
     * The head nodes come first in the box, then rename and delete, with 12 px spacing and right
     * alignment. Each call creates a new renameLabel and deleteButton and stores them in the
     * fields.
     */
    private void createButtons(Node... headNodes) {
        renameLabel = createLinkLabel("名前変更");
        deleteButton = new ImageButton(Images.CLOSE_REDCIRCLE_ICON);
        deleteButton.setText("削除");
        HBox box = new HBox(12, headNodes);
        box.getChildren().addAll(renameLabel, deleteButton);
        box.setAlignment(Pos.CENTER_RIGHT);
        buttons.set(box);
    }

    private static Label createLinkLabel(String text) {
        Label label = new Label(text);
        label.getStyleClass().add("clickable");
        label.setUnderline(true);
        return label;
    }

    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty photoNumberProperty() {
        return photoNumber;
    }

    public ObjectProperty<ImageView> hasAbsenteeProperty() {
        return hasAbsentee;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public PhotoType getPhotoType() {
        return photoType;
    }

    /**
     * @return 中分類の見出し行は自身の中分類、サブイベント行はその中分類
     */
    public MiddleCategory getMiddleCategory() {
        return middleCategory;
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public boolean isPhotoTypeGroupingRow() {
        return middleCategory == null;
    }

    public boolean isMiddleCategoryGroupingRow() {
        return middleCategory != null && subEvent == null;
    }

    /**
     * True for both heading kinds, because only subevent rows carry a subevent.
     */
    public boolean isGroupingRow() {
        return subEvent == null;
    }

    public boolean isSubEventRow() {
        return subEvent != null;
    }

    public Node getAddSubEventButton() {
        return addSubEventButton;
    }

    public Node getRenameLabel() {
        return renameLabel;
    }

    public Node getDeleteButton() {
        return deleteButton;
    }

    /**
     * 中分類の下に字下げして表示するか
     */
    public void setHasMiddleCategory(boolean hasMiddleCategory) {
        // The flag is read only in refresh(), so the indent appears after the next refresh(); the
        // refresh() that the constructor ran used false.
        this.hasMiddleCategory = hasMiddleCategory;
    }

    /**
     * 名前、写真枚数、不在者の有無を表示し直す
     */
    public void refresh() {
        if (isPhotoTypeGroupingRow()) {
            name.set(photoType.getDisplayName());
        } else if (isMiddleCategoryGroupingRow()) {
            name.set(middleCategory.getName());
        } else {
            // Two full-width spaces indent the name under its middle category heading. Heading
            // rows never set photoNumber or hasAbsentee, so those cells stay empty.
            name.set((hasMiddleCategory ? "　　" : "") + subEvent.getName());
            photoNumber.set(subEvent.getAllOrderPhotoInfoStream().count() + "枚");
            // A new ImageView is created on each refresh; null clears the icon when there are no
            // absentee photos.
            hasAbsentee.set(subEvent.hasAbsenteePhoto() ? new ImageView(Images.HAS_ABSENTEE_ICON) : null);
        }
    }
}
