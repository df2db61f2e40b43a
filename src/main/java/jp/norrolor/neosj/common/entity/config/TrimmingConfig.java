/*
 * Persistable trimming settings entity that declares no fields beyond its serial version.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * トリミングの設定
 */
@Data
public class TrimmingConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;
}
