package jp.norrolor.neosj.common.entity.config;

/**
 * 選べるプリント方式
 */
public enum PrintTypeSelection {
    /** 銀塩・プリンターから選ぶ */
    SELECTABLE,
    /** プリンターのみ */
    ONLY_PRINTER,
    /** 銀塩のみ */
    ONLY_SILVER_HALIDE
}
