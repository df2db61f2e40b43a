package jp.norrolor.neosj.common.entity.order.goods;

/**
 * 証明写真のダウンロード可能日数
 */
public enum ShomeiDownloadableDays {
    DAYS_30("30"),
    DAYS_60("60"),
    DAYS_90("90");

    private final String code;

    ShomeiDownloadableDays(String code) {
        this.code = code;
    }

    public String getDays() {
        return code;
    }
}
