/*
 * Base type for settings saved to dat files, with helpers that replace null fields by defaults.
 */
package jp.norrolor.neosj.common.entity;

import java.io.Serializable;
import java.util.function.Supplier;

/**
 * datファイルに保存するエンティティ
 */
public interface DatFileEntity extends Serializable {

    /**
     * nullの項目に既定値を設定する（古いファイルから読み込んだ後にも呼ぶ）
     */
    default void fillNonNullFields() {
    }

    default <T> T nvl(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * The supplier runs only when value is null, so a default object such as a new HashMap is
     * built only when it is needed.
     */
    default <T> T nvlGet(T value, Supplier<T> supplier) {
        return value != null ? value : supplier.get();
    }
}
