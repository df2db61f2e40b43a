package jp.norrolor.neosj.common.entity.syasyoku;

import lombok.Data;

/**
 * 写植する写真の商品サイズ（px）
 */
@Data
public class SyasyokuPhotoItemSettings {

    /**
     * 全体幅
     * <p>プリント幅＋フレーム幅×2</p>
     */
    private double itemWidth;

    /**
     * 全体高さ
     * <p>プリント高さ＋フレーム幅×2</p>
     */
    private double itemHeight;

    /**
     * フレーム幅
     */
    private double frameWidth;

    /**
     * @return プリント幅
     */
    public double getPhotoWidth() {
        return itemWidth - frameWidth * 2;
    }

    /**
     * @return プリント高さ
     */
    public double getPhotoHeight() {
        return itemHeight - frameWidth * 2;
    }
}
