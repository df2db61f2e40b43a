package jp.norrolor.neosj.common.entity.order.event;

/**
 * イベント種別
 */
public enum EventType {
    /** ネット販売なし */
    NO_WEB(0),
    /** ネット販売あり */
    WEB(1),
    /** 展示見本のみ */
    ONLY_SAMPLE(2);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isOnlySample() {
        return this == ONLY_SAMPLE;
    }
}
