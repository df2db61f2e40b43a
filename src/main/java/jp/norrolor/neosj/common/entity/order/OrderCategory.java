package jp.norrolor.neosj.common.entity.order;

/**
 * 注文区分
 */
public enum OrderCategory {
    /** 通常 */
    NORMAL,
    /** コンプリートデータ */
    COMPLETE_DATA
}
