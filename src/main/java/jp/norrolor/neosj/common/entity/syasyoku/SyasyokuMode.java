package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 写植のマスク・反転モード
 */
public enum SyasyokuMode {
    /** 通常 */
    NORMAL("通常"),
    /** 白帯で写真を隠す */
    MASK("マスク"),
    /** 文字を反転 */
    REVERSE("反転");

    private final String name;

    SyasyokuMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static List<String> getNameList() {
        return Arrays.stream(values()).map(SyasyokuMode::getName).collect(Collectors.toList());
    }

    /**
     * @param name 表示名
     * @return 表示名のモード。なければnull
     */
    public static SyasyokuMode getByName(String name) {
        return Arrays.stream(values()).filter(m -> m.name.equals(name)).findFirst().orElse(null);
    }
}
