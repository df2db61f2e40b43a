/*
 * A middle category within one photo type of an order, holding its sub-events in order. It keeps
 * references to its order and photo type, and sub-events added through it point back to it.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.ArrayList;
import java.util.List;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.util.ListUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * 中分類（中カテゴリー）
 * <p>中分類を使わない注文では写真区分ごとに名前のない中分類を1つ持つ。同一性で比較する。</p>
 */
public class MiddleCategory implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    @Getter
    private final Order order;

    @Getter
    private final PhotoType photoType;

    @Getter @Setter
    private String name;

    @Getter @Setter
    private int seq;

    @Getter
    private List<SubEvent> subEventList = new ArrayList<>();

    /**
     * Package-private, so categories are made through Order.addMiddleCategory, which also puts
     * them into the order's map.
     */
    MiddleCategory(Order order, PhotoType photoType, String name) {
        this.order = order;
        this.photoType = photoType;
        this.name = name;
    }

    @Override
    public void fillNonNullFields() {
        // The list is not final, so a null list can be replaced before each sub-event fills its
        // own fields.
        subEventList = nvlGet(subEventList, ArrayList::new);
        subEventList.forEach(SubEvent::fillNonNullFields);
    }

    public SubEvent addSubEvent() {
        SubEvent subEvent = new SubEvent(this);
        subEventList.add(subEvent);
        return subEvent;
    }

    public void addSubEvent(int index, SubEvent subEvent) {
        // Re-pointing the parent first makes a sub-event taken from another category report this
        // one; index must lie between 0 and the list size.
        subEvent.setMiddleCategory(this);
        subEventList.add(index, subEvent);
    }

    public void moveSubEventIndex(int fromIndex, int toIndex) {
        ListUtils.moveIndex(subEventList, fromIndex, toIndex);
    }
}
