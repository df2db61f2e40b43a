package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SnaSeriesConfig;
import jp.norrolor.neosj.common.entity.order.PhotoType;

/**
 * スナップスナップ・スナップパークの商品・見本の既定値の欄
 */
public class SnaSeriesConfigController extends ConfigController {

    private SnaSeriesConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getSnaSeriesConfig();
    }

    /**
     * 編集する写真区分（SNAPかGROUP）を切り替える。前の区分の入力は設定に書き込んでから切り替える。
     */
    public void setPhotoType(PhotoType photoType) {
        throw new UnsupportedOperationException("issue 3");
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
