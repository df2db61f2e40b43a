/*
 * ID-photo settings saved to a dat file. The constructor fills defaults through fillNonNullFields.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * 証明写真の設定
 */
@Data
public class ShomeiConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /** ダウンロード期間を指定するか */
    private Boolean isDlPeriodConfigOn;

    public ShomeiConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // A null value becomes FALSE, and a stored TRUE is kept.
        isDlPeriodConfigOn = nvl(isDlPeriodConfigOn, Boolean.FALSE);
    }
}
