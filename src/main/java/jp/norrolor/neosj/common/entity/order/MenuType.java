/*
 * Order menus, each with a Japanese display name and the photo types it uses. The photo-type order
 * given here becomes the order of Order's middle-category map and so of its sub-event streams.
 * SNAPSNAP and SNAPPARK form the series, OMAKASE joins them in the wider test, and QUICK_UPLOAD
 * joins the series as an event menu.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.List;

/**
 * メニュー種別
 */
public enum MenuType {
    SNAPSNAP("スナップスナップ", PhotoType.SNAP, PhotoType.GROUP),
    SNAPPARK("スナップパーク", PhotoType.SNAP, PhotoType.GROUP),
    GROUP_PHOTO("集合写真", PhotoType.GROUP_PHOTO),
    SHOMEI("証明写真", PhotoType.SHOMEI),
    DIGICAME_PRINT("デジカメプリント", PhotoType.DIGICAME),
    OMAKASE("おまかせ", PhotoType.SNAP, PhotoType.GROUP),
    QUICK_UPLOAD("クイックアップロード", PhotoType.SNAP, PhotoType.GROUP);

    private final String displayName;
    private final List<PhotoType> photoTypeList;

    MenuType(String displayName, PhotoType... photoTypes) {
        this.displayName = displayName;
        // List.of gives an unmodifiable list, so callers cannot change a menu's photo types.
        this.photoTypeList = List.of(photoTypes);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return このメニューで使う写真区分
     */
    public List<PhotoType> getPhotoTypeList() {
        return photoTypeList;
    }

    public boolean isSnaSeries() {
        return this == SNAPSNAP || this == SNAPPARK;
    }

    public boolean isOmakase() {
        return this == OMAKASE;
    }

    public boolean isSnaOmakaseSeries() {
        return isSnaSeries() || isOmakase();
    }

    public boolean isGroupPhoto() {
        return this == GROUP_PHOTO;
    }

    public boolean isDigicamePrint() {
        return this == DIGICAME_PRINT;
    }

    public boolean isQuickUpload() {
        return this == QUICK_UPLOAD;
    }

    /**
     * @return イベントを選んで入稿するメニューか
     */
    public boolean isEventMenu() {
        return isSnaSeries() || isQuickUpload();
    }
}
