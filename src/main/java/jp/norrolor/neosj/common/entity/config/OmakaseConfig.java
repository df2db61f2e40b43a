/*
 * Subclass of SnaSeriesConfig that adds only its own serialVersionUID.
 */
package jp.norrolor.neosj.common.entity.config;

/**
 * おまかせの設定（スナップスナップ・スナップパークと同じ項目）
 */
public class OmakaseConfig extends SnaSeriesConfig {
    private static final long serialVersionUID = 1L;
}
