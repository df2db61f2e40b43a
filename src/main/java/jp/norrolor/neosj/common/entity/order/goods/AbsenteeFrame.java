package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 不在者枠の形
 */
public enum AbsenteeFrame {
    /** 四角 */
    SQUARE("1"),
    /** 楕円 */
    ELLIPSE("2"),
    /** 角丸 */
    ROUND_CORNER("3");

    private final String code;

    AbsenteeFrame(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
