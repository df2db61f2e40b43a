/*
 * Horizontal alignment; only LEFT and RIGHT have test methods.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 水平方向の揃え
 */
public enum HorizonAlignType {
    LEFT, CENTER, RIGHT;

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }
}
