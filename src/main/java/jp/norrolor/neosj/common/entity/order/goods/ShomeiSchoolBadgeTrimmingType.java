package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 証明写真の校章トリミング種類
 */
public enum ShomeiSchoolBadgeTrimmingType {
    /** しない */
    NONE("0"),
    /** する */
    TRIMMING("1");

    private final String code;

    ShomeiSchoolBadgeTrimmingType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
