/*
 * Stores how imported files are ordered for sub-events, defaulting to the chosen order, ascending,
 * when a field is null.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * 撮影データ振り分けの設定
 */
@Data
public class SubEventConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /** 取り込むファイルの並べ方 */
    private SubEventSortUnit sortUnit;
    /** 昇順か */
    private Boolean isAsc;

    public SubEventConfig() {
        // Called here too, so a new config never starts with null fields.
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        sortUnit = nvl(sortUnit, SubEventSortUnit.NONE);
        isAsc = nvl(isAsc, Boolean.TRUE);
    }
}
