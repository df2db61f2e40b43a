package jp.norrolor.neosj.common.entity.order;

/**
 * 垂直方向の揃え
 */
public enum VerticalAlignType {
    TOP, MIDDLE, BOTTOM;

    public boolean isTop() {
        return this == TOP;
    }

    public boolean isBottom() {
        return this == BOTTOM;
    }
}
