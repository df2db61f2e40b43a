package jp.norrolor.neosj.feature.tableView;

import javafx.scene.Node;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * サブイベント一覧の行（写真区分・中分類の見出し行、サブイベント行）
 * <p>列：name、photoNumber、hasAbsentee、buttons。ドラッグではtoString()で行を見分ける。</p>
 */
public class SubEventTableProperty {

    private final PhotoType photoType;

    private final MiddleCategory middleCategory;

    private final SubEvent subEvent;

    /**
     * 写真区分の見出し行
     */
    public SubEventTableProperty(PhotoType photoType) {
        this.photoType = photoType;
        this.middleCategory = null;
        this.subEvent = null;
    }

    /**
     * 中分類の見出し行
     */
    public SubEventTableProperty(MiddleCategory middleCategory) {
        this.photoType = middleCategory.getPhotoType();
        this.middleCategory = middleCategory;
        this.subEvent = null;
    }

    /**
     * サブイベント行
     */
    public SubEventTableProperty(SubEvent subEvent) {
        this.photoType = subEvent.getPhotoType();
        this.middleCategory = subEvent.getMiddleCategory();
        this.subEvent = subEvent;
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

    public boolean isGroupingRow() {
        return subEvent == null;
    }

    public boolean isSubEventRow() {
        return subEvent != null;
    }

    public Node getAddSubEventButton() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Node getRenameLabel() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Node getDeleteButton() {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 中分類の下に字下げして表示するか
     */
    public void setHasMiddleCategory(boolean hasMiddleCategory) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 名前、写真枚数、不在者の有無を表示し直す
     */
    public void refresh() {
        throw new UnsupportedOperationException("issue 5");
    }
}
