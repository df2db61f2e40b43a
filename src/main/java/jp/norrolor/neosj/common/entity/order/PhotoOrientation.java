/*
 * Two photo orientations; getPhotoOrientation treats a square photo as PORTRAIT.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 写真の向き
 */
public enum PhotoOrientation {
    LANDSCAPE, PORTRAIT;

    public boolean isLandscape() {
        return this == LANDSCAPE;
    }
}
