package jp.norrolor.neosj.feature.tableView.servise;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;

/**
 * 写真の取り込み状況の一覧
 */
public class SubEventProgressStatusTableService {

    public void addSubEventRow(SubEvent subEvent) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addOrderPhotoRow(OrderPhotoInfo orderPhotoInfo) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * @param orderPhotoInfo 写真情報（取り込み中に削除された場合はnull）
     * @param isAccepted 取り込めたか
     */
    public void updateStatus(OrderPhotoInfo orderPhotoInfo, boolean isAccepted) {
        throw new UnsupportedOperationException("issue 5");
    }
}
