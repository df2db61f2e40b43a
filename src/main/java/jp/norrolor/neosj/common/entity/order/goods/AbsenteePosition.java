package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 不在者枠の配置
 */
public enum AbsenteePosition {
    /** 右上→左下 */
    RIGHT_TO_LEFT("1"),
    /** 左上→右下 */
    LEFT_TO_RIGHT("2");

    private final String code;

    AbsenteePosition(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
