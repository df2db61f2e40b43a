package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.NetEvent;
import jp.norrolor.neosj.common.entity.order.Order;

/**
 * 注文のイベントと撮影データの構成を連携用の形に変換する
 */
public class NetEventGenerator {

    private final Order order;

    public NetEventGenerator(Order order) {
        this.order = order;
    }

    public NetEvent generate() {
        throw new UnsupportedOperationException("issue 9");
    }
}
