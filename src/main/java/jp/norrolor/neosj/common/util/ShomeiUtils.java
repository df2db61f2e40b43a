/*
 * Calls BasicDefaultConfig.load() on each use to read the shomei config's download-period switch.
 */
package jp.norrolor.neosj.common.util;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;

/**
 * 証明写真の設定
 */
public class ShomeiUtils {

    /**
     * @return ダウンロード期間の設定を使うか（基本設定）
     */
    public static boolean isDlPeriodConfigOn() {
        return BasicDefaultConfig.load().getShomeiConfig().getIsDlPeriodConfigOn();
    }
}
