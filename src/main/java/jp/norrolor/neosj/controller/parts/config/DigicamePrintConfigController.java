package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DigicamePrintConfig;

/**
 * デジカメプリントの設定の欄
 */
public class DigicamePrintConfigController extends ConfigController {

    private DigicamePrintConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getDigicamePrintConfig();
    }

    @Override
    public void loadConfig() {
        throw new UnsupportedOperationException("issue 3");
    }

    @Override
    public void updateConfig() {
        throw new UnsupportedOperationException("issue 3");
    }
}
