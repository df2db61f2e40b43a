/*
 * Basic settings saved to a dat file. The constructor fills defaults through fillNonNullFields.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * 基本設定
 */
@Data
public class BasicConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /** 展示見本を作成するか */
    private Boolean isSampleCreated;

    /**
     * Deserialization does not run this constructor, so loaded objects need fillNonNullFields
     * called separately.
     */
    public BasicConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // A null value becomes TRUE, and a stored FALSE is kept.
        isSampleCreated = nvl(isSampleCreated, Boolean.TRUE);
    }
}
