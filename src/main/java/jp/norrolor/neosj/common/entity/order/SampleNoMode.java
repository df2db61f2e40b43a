/*
 * How sample numbers are assigned; each mode carries a one-character code string that getCode
 * returns.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 見本番号の採番方法
 */
public enum SampleNoMode {
    /** アプリで採番 */
    AUTO("0"),
    /** ファイル名から取得 */
    FILE("1");

    private final String code;

    SampleNoMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isFile() {
        return this == FILE;
    }
}
