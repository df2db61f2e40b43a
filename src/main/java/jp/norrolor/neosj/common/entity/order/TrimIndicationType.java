package jp.norrolor.neosj.common.entity.order;

/**
 * 写真ごとのトリミング指示
 */
public enum TrimIndicationType {
    /** トリミングする */
    TRIMMING(1),
    /** トリミングしない */
    NO_TRIMMING(2);

    private final int code;

    TrimIndicationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
