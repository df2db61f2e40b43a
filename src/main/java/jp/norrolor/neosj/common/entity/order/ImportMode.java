package jp.norrolor.neosj.common.entity.order;

/**
 * データ送付方法
 */
public enum ImportMode {
    /** ネットで送信 */
    IMPORT_MODE_NET,
    /** フォルダに出力 */
    IMPORT_MODE_FILE
}
