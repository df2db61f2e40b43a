package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 証明写真の余白トリミング種類
 */
public enum ShomeiMarginTrimmingType {
    /** しない */
    NONE("0"),
    /** する */
    TRIMMING("1");

    private final String code;

    ShomeiMarginTrimmingType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
