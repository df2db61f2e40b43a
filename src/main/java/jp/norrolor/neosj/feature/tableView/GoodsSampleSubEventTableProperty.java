package jp.norrolor.neosj.feature.tableView;

import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * サブイベントごとの商品設定の一覧の行
 * <p>設定はサブイベントの設定の複製（新しいIDの個別設定）を編集する。</p>
 */
public class GoodsSampleSubEventTableProperty {

    private final SubEvent subEvent;

    private final ItemInfoService itemInfoService;

    /** 編集中のサブイベント個別の設定（サブイベントに設定がなければnull） */
    private final GoodsSampleTypeSetting subEventSetting;

    public GoodsSampleSubEventTableProperty(SubEvent subEvent, ItemInfoService itemInfoService) {
        this.subEvent = subEvent;
        this.itemInfoService = itemInfoService;
        GoodsSampleTypeSetting setting = subEvent.getGoodsSampleTypeSetting();
        if (setting != null) {
            setting = setting.clone();
            setting.resetId();
            setting.setCommonSetting(false);
        }
        this.subEventSetting = setting;
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public GoodsSampleTypeSetting getSubEventSetting() {
        return subEventSetting;
    }

    /**
     * 設定の表示を更新する
     */
    public void refresh() {
        throw new UnsupportedOperationException("issue 6");
    }
}
