/*
 * Fulfils the ConfigController contract for the DigicamePrint pane. setConfig keeps the
 * DigicamePrintConfig from the shared defaults, and loading and updating do nothing.
 */
package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DigicamePrintConfig;

/**
 * デジカメプリントの設定の欄（設定項目はまだない）
 */
public class DigicamePrintConfigController extends ConfigController {

    private DigicamePrintConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getDigicamePrintConfig();
    }

    /**
     * DigicamePrintConfigには項目がないため、表示するものはない
     */
    @Override
    public void loadConfig() {
    }

    /**
     * DigicamePrintConfigには項目がないため、書き込むものはない
     */
    @Override
    public void updateConfig() {
    }
}
