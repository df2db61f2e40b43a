/*
 * Holds a trimmed photo item's overall size and frame width in plain units and in millimetres,
 * plus a scale rate, and derives the inner print size by taking the frame off both sides. Lombok
 * @Data generates the accessors for the stored fields.
 */
package jp.norrolor.neosj.common.entity.trimming;

import lombok.Data;

@Data
public class TrimmingPhotoItemSettings {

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
     * 拡大率
     */
    private double scaleRate;

    /**
     * 全体幅(mm)
     * <p>プリント幅(mm)＋フレーム幅(mm)×2</p>
     */
    private double itemWidthMM;

    /**
     * 全体高さ(mm)
     * <p>プリント高さ(mm)＋フレーム幅(mm)×2</p>
     */
    private double itemHeightMM;

    /**
     * フレーム幅(mm)
     */
    private double frameWidthMM;

    /**
     * プリント幅を取得
     * @return 　プリント幅の数値
     */
    public int getPhotoWidth() {
        // The subtraction is cast to int, which drops the fraction: itemWidth 120.7 with
        // frameWidth 10 gives 100.7, returned as 100.
        return (int)(this.itemWidth - (this.frameWidth * 2));
    }

    /**
     * プリント高さを取得
     * @return プリント高さの数値
     */
    public int getPhotoHeight() {
        return (int)(this.itemHeight - (this.frameWidth * 2));
    }

    /**
     * プリント幅(mm)を取得
     * @return　プリント幅(mm)の数値
     */
    public int getPhotoWidthMM() {
        // Reads only the mm fields, so it is independent of the plain-unit values. A frame wider
        // than half the item goes negative: 10 - 6×2 gives -2.
        return (int)(this.itemWidthMM - (this.frameWidthMM * 2));
    }

    /**
     * プリント高さ(mm)を取得
     * @return プリント高さ(mm)の数値
     */
    public int getPhotoHeightMM() {
        return (int)(this.itemHeightMM - (this.frameWidthMM * 2));
    }
}
