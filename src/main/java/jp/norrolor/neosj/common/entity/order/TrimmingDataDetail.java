/*
 * Holds one image's trimming state (whether trimming applies, zoom, rotation, top-left offset,
 * toggle frame) as a Lombok @Data bean whose defaults mean no change: 100% zoom, zero angle and
 * zero offsets. clone gives an independent copy because every field is a primitive or an immutable
 * String.
 */
package jp.norrolor.neosj.common.entity.order;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * トリミングデータ詳細
 */
@Data
public class TrimmingDataDetail implements DatFileEntity, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * IDです。
     */
    private String id;

    /**
     * トリミングを行うか否かです。
     */
    private boolean hasTrimming = false;

    /**
     * ズーム率(%)です。
     */
    private double zoomPercentage = 100.0;

    /**
     * 画像の回転角度です。
     */
    private double angle = 0;

    /**
     * 画像の位置情報です。 左上の座標（水平方向）。
     */
    private double offsetX = 0;

    /**
     * 画像の位置情報です。<br />
     * 左上の座標（垂直方向）。
     */
    private double offsetY = 0;

    /**
     * トグルフレームです。
     */
    private boolean toggleFrame = false;

    @Override
    public void fillNonNullFields() {
        // 特別な対応は不要。
    }

    /**
     * トリミングデータ詳細を複製します。
     *
     * @return 複製したトリミングデータ詳細。
     */
    @Override
    public TrimmingDataDetail clone() {
        try {
            // Object.clone copies every field; since the class implements Cloneable the cast copy
            // is returned directly, and any exception is rethrown as the unchecked
            // NeosRuntimeException so callers need no try block.
            return (TrimmingDataDetail) super.clone();
        } catch (Exception e) {
            throw new NeosRuntimeException("トリミングデータの複製に失敗しました。", e);
        }
    }

    /**
     * Returns the same fixed label whatever the field values are, even when hasTrimming is false.
     */
    public String getInputtedText() {
        return "作業済み";
    }
}
