/*
 * Group-photo settings saved to a dat file, holding one GoodsSampleConfig that covers every photo
 * type.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;

import lombok.Data;

/**
 * 集合写真の設定
 */
@Data
public class GroupPhotoConfig implements DatFileEntity, GoodsSampleConfigHolder {
    private static final long serialVersionUID = 1L;

    private GoodsSampleConfig groupConfig;

    public GroupPhotoConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // A missing nested config is created, and that constructor already fills it.
        groupConfig = nvlGet(groupConfig, GoodsSampleConfig::new);
        // This also fills a nested config loaded from an older file that exists but has null
        // fields.
        groupConfig.fillNonNullFields();
    }

    /**
     * @param photoType GROUP_PHOTO（集合写真は1種類のみ）
     */
    @Override
    public GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType) {
        // photoType is ignored, so every call returns the same object.
        return groupConfig;
    }
}
