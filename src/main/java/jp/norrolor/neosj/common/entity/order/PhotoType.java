/*
 * Photo categories with Japanese display names. MenuType decides which of them each menu uses, and
 * DIGICAME is the only type without a test method.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 写真区分
 */
public enum PhotoType {
    SNAP("スナップ"),
    GROUP("集合"),
    GROUP_PHOTO("集合写真"),
    SHOMEI("証明写真"),
    DIGICAME("デジカメプリント");

    private final String displayName;

    PhotoType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSnap() {
        return this == SNAP;
    }

    public boolean isGroup() {
        return this == GROUP;
    }

    public boolean isGroupPhoto() {
        return this == GROUP_PHOTO;
    }

    public boolean isShomei() {
        return this == SHOMEI;
    }
}
