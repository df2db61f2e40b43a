/*
 * Category kinds, each paired with the code string used in the data.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.Arrays;

/**
 * 分類情報の種別
 */
public enum CategoryInfoType {
    /**
     * Code "1".
     */
    SNAP("1"),
    GROUP("2"),
    SHOMEI("3"),
    GROUP_PHOTO("4");

    private final String code;

    CategoryInfoType(String code) {
        this.code = code;
    }

    /**
     * Returns the code string, for example "2" for GROUP.
     */
    public String getCode() {
        return code;
    }

    /**
     * @return 引数のいずれかと同じか
     */
    public boolean anyMatch(CategoryInfoType... types) {
        // The check compares by identity. For example, SNAP.anyMatch(GROUP, SNAP) is true, and a
        // call with no arguments is false.
        return Arrays.stream(types).anyMatch(type -> this == type);
    }
}
