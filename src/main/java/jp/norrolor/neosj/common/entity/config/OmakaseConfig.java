package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;

import lombok.Data;

/**
 * おまかせの設定
 */
@Data
public class OmakaseConfig implements DatFileEntity, GoodsSampleConfigHolder {
    private static final long serialVersionUID = 1L;

    private GoodsSampleConfig snapConfig;
    private GoodsSampleConfig groupConfig;

    public OmakaseConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        snapConfig = nvlGet(snapConfig, GoodsSampleConfig::new);
        groupConfig = nvlGet(groupConfig, GoodsSampleConfig::new);
        snapConfig.fillNonNullFields();
        groupConfig.fillNonNullFields();
    }

    /**
     * @param photoType SNAPかGROUP
     */
    @Override
    public GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType) {
        return photoType.isSnap() ? snapConfig : groupConfig;
    }
}
