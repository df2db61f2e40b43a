package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.ShomeiConfig;

/**
 * 証明写真の設定の欄
 */
public class ShomeiConfigController extends ConfigController {

    private ShomeiConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getShomeiConfig();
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
