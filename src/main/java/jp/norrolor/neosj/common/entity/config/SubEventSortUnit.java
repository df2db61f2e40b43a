package jp.norrolor.neosj.common.entity.config;

/**
 * 取り込むファイルの並べ方
 */
public enum SubEventSortUnit {
    /** 選んだ順 */
    NONE,
    /** ファイル名順 */
    FILE_NAME
}
