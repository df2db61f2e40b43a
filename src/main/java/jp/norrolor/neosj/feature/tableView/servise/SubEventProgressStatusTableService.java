/*
 * Builds the text lines of an import progress list: subevent headings followed by their photo
 * lines. A parallel key list holds the subevent or photo behind each line, so lines can be found
 * by identity and rewritten in place. rowList and keyList must keep the same length and order, and
 * every add writes both at the same index.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * 写真の取り込み状況の一覧
 * <p>サブイベントの見出し行と写真の行を取り込み順に持つ。行は同一性で探す（SubEvent、OrderPhotoInfoはハッシュに使えない）。</p>
 */
public class SubEventProgressStatusTableService {

    /** 表示する行 */
    private final ObservableList<String> rowList = FXCollections.observableArrayList();

    /** 行ごとのサブイベントまたは写真（rowListと同じ並び） */
    private final List<Object> keyList = new ArrayList<>();

    public void addSubEventRow(SubEvent subEvent) {
        keyList.add(subEvent);
        rowList.add("■ " + subEvent.getName());
    }

    /**
     * 写真の行をそのサブイベントの行の後ろに加える（サブイベントの行がなければ最後に）
     */
    public void addOrderPhotoRow(OrderPhotoInfo orderPhotoInfo) {
        // Example: keys [S1, p1 of S1, S2] and a new photo of S1. The index becomes 1, then 2, so
        // the photo is inserted before S2. With no match, it is appended at the end.
        int index = keyList.size();
        for (int i = 0; i < keyList.size(); i++) {
            Object key = keyList.get(i);
            if (key == orderPhotoInfo.getSubEvent()
                    || key instanceof OrderPhotoInfo && ((OrderPhotoInfo) key).getSubEvent() == orderPhotoInfo.getSubEvent()) {
                index = i + 1;
            }
        }
        keyList.add(index, orderPhotoInfo);
        // 取り込み済み（コピーあり）の写真は、開き直した注文のもの
        rowList.add(index, createPhotoRow(orderPhotoInfo, orderPhotoInfo.getCopiedFile() != null ? "取込済" : "読込中"));
    }

    /**
     * @param orderPhotoInfo 写真情報（取り込み中に削除された場合はnull）
     * @param isAccepted 取り込めたか
     */
    public void updateStatus(OrderPhotoInfo orderPhotoInfo, boolean isAccepted) {
        // A null photo skips the loop, and a photo not in the list changes nothing.
        for (int i = 0; orderPhotoInfo != null && i < keyList.size(); i++) {
            if (keyList.get(i) == orderPhotoInfo) {
                rowList.set(i, createPhotoRow(orderPhotoInfo, isAccepted ? "取込済" : "エラー"));
                return;
            }
        }
    }

    /**
     * @return 表示する行（一覧に表示したまま更新される）
     */
    public ObservableList<String> getRowList() {
        return rowList;
    }

    private static String createPhotoRow(OrderPhotoInfo orderPhotoInfo, String status) {
        // Two full-width spaces indent photo lines under their heading.
        return "　　" + orderPhotoInfo.getName() + "　…　" + status;
    }
}
