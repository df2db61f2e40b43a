package jp.norrolor.neosj.common.resource;

import javafx.scene.image.Image;

/**
 * アプリケーションで使う画像（images/ 配下）
 */
public class Images {

    /** 左揃え */
    public static final Image TEXT_ALIGN_LEFT = load("text_align_left.png");
    public static final Image TEXT_ALIGN_LEFT_ACTIVE = load("text_align_left_active.png");
    /** 中央揃え */
    public static final Image TEXT_ALIGN_CENTER = load("text_align_center.png");
    public static final Image TEXT_ALIGN_CENTER_ACTIVE = load("text_align_center_active.png");
    /** 右揃え */
    public static final Image TEXT_ALIGN_RIGHT = load("text_align_right.png");
    public static final Image TEXT_ALIGN_RIGHT_ACTIVE = load("text_align_right_active.png");
    /** 上揃え */
    public static final Image TEXT_ALIGN_TOP = load("text_align_top.png");
    public static final Image TEXT_ALIGN_TOP_ACTIVE = load("text_align_top_active.png");
    /** 上下中央揃え */
    public static final Image TEXT_ALIGN_MIDDLE = load("text_align_middle.png");
    public static final Image TEXT_ALIGN_MIDDLE_ACTIVE = load("text_align_middle_active.png");
    /** 下揃え */
    public static final Image TEXT_ALIGN_BOTTOM = load("text_align_bottom.png");
    public static final Image TEXT_ALIGN_BOTTOM_ACTIVE = load("text_align_bottom_active.png");
    /** 並び順：昇順 */
    public static final Image SORT_ASC_ICON = load("sort_asc.png");
    /** 並び順：降順 */
    public static final Image SORT_DESC_ICON = load("sort_desc.png");
    /** 並び順：なし */
    public static final Image SORT_NONE_ICON = load("sort_none.png");
    /** 拡大表示 */
    public static final Image OPEN_VIEW_ICON = load("open_view.png");
    /** 削除 */
    public static final Image CLOSE_REDCIRCLE_ICON = load("close_redcircle.png");
    /** 欠席者写真あり */
    public static final Image HAS_ABSENTEE_ICON = load("has_absentee.png");
    /** 写植入力：写真のない横向きの案内 */
    public static final Image SYASYOKU_DUMMY_INFO_LAND_JPG = load("syasyoku_dummy_info_land.jpg");
    /** 写植入力：写真のない縦向きの案内 */
    public static final Image SYASYOKU_DUMMY_INFO_PORT_JPG = load("syasyoku_dummy_info_port.jpg");

    private static final Image SYASYOKU_ORIENTATION_LAND_ICON = load("syasyoku_orientation_land.png");
    private static final Image SYASYOKU_ORIENTATION_PORT_ICON = load("syasyoku_orientation_port.png");

    private Images() {
    }

    private static Image load(String fileName) {
        return new Image(Images.class.getResource("images/" + fileName).toExternalForm());
    }

    /**
     * @return 写植入力中の写真の向き（横）のアイコン
     */
    public static Image getSyasyokuOrientationLandIcon() {
        return SYASYOKU_ORIENTATION_LAND_ICON;
    }

    /**
     * @return 写植入力中の写真の向き（縦）のアイコン
     */
    public static Image getSyasyokuOrientationPortIcon() {
        return SYASYOKU_ORIENTATION_PORT_ICON;
    }
}
