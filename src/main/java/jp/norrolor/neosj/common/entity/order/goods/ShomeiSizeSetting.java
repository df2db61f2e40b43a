package jp.norrolor.neosj.common.entity.order.goods;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * 証明写真のサイズごとの設定です。
 */
@Data
public class ShomeiSizeSetting implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * 商品IDです。
     */
    private String itemId;

    /**
     * 頭上の余白をラボに任せるかです。
     */
    private boolean isTopOffsetLabo = true;

    /**
     * 頭上の余白(mm)です。
     */
    private int topOffset;

    /**
     * 顔の大きさをラボに任せるかです。
     */
    private boolean isFaceSizeLabo = true;

    /**
     * 顔の大きさ(mm)です。
     */
    private int faceSize;

    /**
     * 枚数です。
     */
    private int quantity = 1;

    /**
     * ダウンロードカードを付けるかです。
     */
    private boolean isDlCard;

    /**
     * ダウンロードのみかです。
     */
    private boolean isDlOnly;

    @Override
    public ShomeiSizeSetting clone() {
        try {
            return (ShomeiSizeSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new NeosRuntimeException("証明写真設定の複製に失敗しました。", e);
        }
    }
}
