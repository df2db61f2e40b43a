package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SubEventConfig;

/**
 * 撮影データ振り分けの設定の欄（取り込む順）
 */
public class SubEventConfigController extends ConfigController {

    private SubEventConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getSubEventConfig();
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
