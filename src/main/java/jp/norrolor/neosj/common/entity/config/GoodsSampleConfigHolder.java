/*
 * Gives access to the product and sample defaults for a photo type.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.order.PhotoType;

/**
 * 写真区分ごとの商品・見本の既定値を持つ設定
 */
public interface GoodsSampleConfigHolder {

    GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType);
}
