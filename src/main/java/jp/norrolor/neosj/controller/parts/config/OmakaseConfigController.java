/*
 * Reuses the SnaSeries editing but points both the edited holder and the item lookup at the
 * omakase settings. setConfig must therefore run before loadConfig.
 */
package jp.norrolor.neosj.controller.parts.config;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.MenuType;

/**
 * おまかせの商品・見本の既定値の欄（編集の仕方はスナップスナップ・スナップパークと同じ）
 */
public class OmakaseConfigController extends SnaSeriesConfigController {

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        config = basicDefaultConfig.getOmakaseConfig();
        menuType = MenuType.OMAKASE;
    }
}
