package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 不在者枠の線
 */
public enum AbsenteeBorder {
    /** 枠線なし */
    WITHOUT_BORDER("0"),
    /** 枠線あり */
    WITH_BORDER("1");

    private final String code;

    AbsenteeBorder(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
