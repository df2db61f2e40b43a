package jp.norrolor.neosj.common.entity.order.goods;

/**
 * プリント方式
 */
public enum PrintType {
    /** なし */
    NONE("0"),
    /** 銀塩 */
    SILVER_HALIDE("1"),
    /** プリンター */
    PRINTER("2");

    private final String code;

    PrintType(String code) {
        this.code = code;
    }

    public String getValue() {
        return code;
    }
}
