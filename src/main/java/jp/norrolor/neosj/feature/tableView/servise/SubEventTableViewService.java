/*
 * Keeps the subevent table in grouped order: each photo type heading, then its middle category
 * headings, each followed by its subevent rows. The insert methods compute positions from the rows
 * already present, so headings must be added before the rows under them. The selected row is held
 * apart from the selection model. isStashing is raised during moveIndex so that selection
 * listeners can ignore the changes a move causes. photoTypeRowMap holds every photo type heading,
 * including those that grouping type 0 keeps out of the table.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.feature.tableView.SubEventTableProperty;

/**
 * サブイベント一覧の操作
 * <p>見出しの種類 0：写真区分1つ（写真区分の見出しなし）、1：スナップと集合、2：スナップと集合と中分類。</p>
 */
public class SubEventTableViewService<T extends SubEventTableProperty> {

    private final TableView<T> tableView;

    private int groupingType;

    /** 選択中の行（一覧の選択とは別に持つ） */
    private T selected;

    /** 行の移動中か */
    private boolean isStashing;

    /** 写真区分の見出し行（表示していないものも） */
    private final Map<PhotoType, T> photoTypeRowMap = new EnumMap<>(PhotoType.class);

    public SubEventTableViewService(TableView<T> tableView) {
        this.tableView = tableView;
    }

    public int getGroupingType() {
        return groupingType;
    }

    public void setGroupingType(int groupingType) {
        this.groupingType = groupingType;
    }

    public T getSelected() {
        return selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    /**
     * @return サブイベント行を選択中か
     */
    public boolean isAnySelected() {
        // False when a heading row is selected.
        return selected != null && selected.isSubEventRow();
    }

    public SubEvent getSelectedSubEvent() {
        return selected == null ? null : selected.getSubEvent();
    }

    public boolean isSelected(SubEvent subEvent) {
        // Also true for a null subevent when nothing, or a heading row, is selected.
        return getSelectedSubEvent() == subEvent;
    }

    public boolean isStashing() {
        return isStashing;
    }

    /**
     * groupingType is left unchanged.
     */
    public void clear() {
        tableView.getItems().clear();
        photoTypeRowMap.clear();
        selected = null;
    }

    /**
     * 写真区分の見出し行を加える（見出しの種類0では表示しない）
     */
    public void addPhotoTypeGroupingRow(T property) {
        // The heading is kept in the map even when hidden; getGroupingRowIndex then returns -1 for
        // it, because indexOf does not find it.
        photoTypeRowMap.put(property.getPhotoType(), property);
        if (groupingType != 0) {
            tableView.getItems().add(property);
        }
    }

    /**
     * 中分類の見出し行をその写真区分の最後に加える
     */
    public void addMiddleGroupingRow(T property) {
        // Example: a photo type whose last row is at 5 gets its new heading at 6. If the photo
        // type has no rows and no shown heading, -1 + 1 puts it at 0.
        tableView.getItems().add(getLastIndexOfPhotoType(property.getPhotoType()) + 1, property);
    }

    /**
     * サブイベント行をその中分類（見出し行のない中分類は写真区分）の最後に加える
     */
    public void addRow(T property) {
        List<T> items = tableView.getItems();
        int index = indexOfMiddleCategoryRow(property.getMiddleCategory());
        if (index < 0) {
            // No heading for this middle category, so the row goes after the last row of its photo
            // type.
            index = getLastIndexOfPhotoType(property.getPhotoType()) + 1;
        } else {
            index++;
            // Example: [SNAP heading 0, A heading 1, a1 2, a2 3, B heading 4] with a new A row.
            // The index starts at 2, skips 2 and 3, and the row is inserted at 4, before B.
            while (index < items.size() && items.get(index).isSubEventRow()
                    && items.get(index).getMiddleCategory() == property.getMiddleCategory()) {
                index++;
            }
        }
        items.add(index, property);
    }

    public void removeSubEventRow(SubEvent subEvent) {
        tableView.getItems().removeIf(p -> p.getSubEvent() == subEvent);
    }

    public void removeMiddleCategoryGroupingRow(MiddleCategory middleCategory) {
        tableView.getItems().removeIf(p -> p.isMiddleCategoryGroupingRow() && p.getMiddleCategory() == middleCategory);
    }

    /**
     * @return 写真区分の見出し以外の行があるか
     */
    public boolean hasDataRow() {
        return tableView.getItems().stream().anyMatch(p -> !p.isPhotoTypeGroupingRow());
    }

    public void refresh(SubEvent subEvent) {
        // Heading rows have a null subevent, so refresh(null) refreshes every heading row.
        tableView.getItems().stream().filter(p -> p.getSubEvent() == subEvent).forEach(SubEventTableProperty::refresh);
    }

    public void refreshMiddleCategoryRow(MiddleCategory middleCategory) {
        int index = indexOfMiddleCategoryRow(middleCategory);
        if (0 <= index) {
            tableView.getItems().get(index).refresh();
        }
    }

    /**
     * 一覧でサブイベントの行を選択する（nullで選択解除）
     */
    public void select(SubEvent subEvent) {
        List<T> items = tableView.getItems();
        for (int i = 0; subEvent != null && i < items.size(); i++) {
            if (items.get(i).getSubEvent() == subEvent) {
                tableView.getSelectionModel().clearAndSelect(i);
                return;
            }
        }
        // Reached for null, and for a subevent with no row.
        tableView.getSelectionModel().clearSelection();
    }

    public void selectProperty(T property) {
        if (property == null) {
            tableView.getSelectionModel().clearSelection();
        } else {
            tableView.getSelectionModel().select(property);
        }
    }

    /**
     * @return 写真区分の見出し行の位置。表示していなければ-1
     */
    public int getGroupingRowIndex(PhotoType photoType) {
        T property = photoTypeRowMap.get(photoType);
        return property == null ? -1 : tableView.getItems().indexOf(property);
    }

    /**
     * @return 中分類の見出し行の位置。見出し行のない中分類は写真区分の見出し行の位置
     */
    public int getGroupingRowIndex(MiddleCategory middleCategory) {
        int index = indexOfMiddleCategoryRow(middleCategory);
        return 0 <= index ? index : getGroupingRowIndex(middleCategory.getPhotoType());
    }

    /**
     * @return 写真区分の最後の行の位置。行がなければ見出し行の位置
     */
    public int getLastIndexOfPhotoType(PhotoType photoType) {
        List<T> items = tableView.getItems();
        // Scans from the end, so it finds the last row of any kind with that photo type.
        for (int i = items.size() - 1; 0 <= i; i--) {
            if (items.get(i).getPhotoType() == photoType) {
                return i;
            }
        }
        return getGroupingRowIndex(photoType);
    }

    public SubEvent getSubEvent(int index) {
        return tableView.getItems().get(index).getSubEvent();
    }

    /**
     * @param index 行の位置（-1は先頭の行の中分類）
     * @return その行の中分類。写真区分の見出し行はその写真区分の最初の中分類
     */
    public MiddleCategory getMiddleCategoryOf(int index) {
        List<T> items = tableView.getItems();
        // Index -1 is clamped to the first row.
        T property = items.get(Math.max(index, 0));
        if (property.getMiddleCategory() != null) {
            return property.getMiddleCategory();
        }
        // Takes the order from the first row that has a middle category; orElseThrow throws
        // NoSuchElementException if no row has one.
        Order order = items.stream().filter(p -> p.getMiddleCategory() != null).findFirst()
                .map(p -> p.getMiddleCategory().getOrder()).orElseThrow();
        return order.getMiddleCategoryList(property.getPhotoType()).get(0);
    }

    /**
     * 行を移動する（ListUtils.moveIndexと同じ規則）。移動中の選択の変化は無視させる
     */
    public void moveIndex(int fromIndex, int toIndex) {
        // The finally block resets the flag even if the move throws.
        isStashing = true;
        try {
            ListUtils.moveIndex(tableView.getItems(), fromIndex, toIndex);
        } finally {
            isStashing = false;
        }
    }

    /** 中分類の見出し行の位置。なければ-1 */
    private int indexOfMiddleCategoryRow(MiddleCategory middleCategory) {
        List<T> items = tableView.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isMiddleCategoryGroupingRow() && items.get(i).getMiddleCategory() == middleCategory) {
                return i;
            }
        }
        return -1;
    }
}
