package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 展示見本の種類
 */
public enum DisplaySampleType {
    /** なし */
    NONE("0"),
    /** 掲載 */
    IMPOSITION("1"),
    /** 商品 */
    PRODUCT("2");

    private final String code;

    DisplaySampleType(String code) {
        this.code = code;
    }

    public String getValue() {
        return code;
    }
}
