/*
 * Settings saved to a dat file that hold no fields.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * デジカメプリントの設定
 */
@Data
public class DigicamePrintConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;
}
