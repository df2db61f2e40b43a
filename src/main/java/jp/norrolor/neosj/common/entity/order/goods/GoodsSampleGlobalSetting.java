package jp.norrolor.neosj.common.entity.order.goods;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import lombok.Data;

/**
 * 展示見本全体の設定です。
 */
@Data
public class GoodsSampleGlobalSetting implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 展示見本を作成するかです。
     */
    private boolean isCreateSample;

    /**
     * 見本タイトルを空欄にするかです。
     */
    private boolean isTitleBlank;

    /**
     * 見本タイトルです。
     */
    private String sampleTitle;
}
