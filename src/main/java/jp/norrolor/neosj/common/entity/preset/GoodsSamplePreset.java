package jp.norrolor.neosj.common.entity.preset;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;

import lombok.Data;

/**
 * 商品・見本設定のプリセット
 */
@Data
public class GoodsSamplePreset implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** プリセット名 */
    private String name;

    /** 設定したメニュー */
    private MenuType menuType;

    private GoodsSampleSetting goodsSampleSetting;
}
