package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.BasicConfig;

/**
 * 基本設定の欄（展示見本を作成するか）
 */
public class BasicConfigController extends ConfigController {

    private BasicConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getBasicConfig();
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
