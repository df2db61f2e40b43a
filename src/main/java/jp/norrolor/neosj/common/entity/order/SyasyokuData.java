/*
 * Typesetting data for one input group, keyed in Order by syasyokuInputGroup, with separate
 * details for landscape and portrait photos. getDetail picks a detail by orientation, and clone
 * gives a copy whose details are independent of the original.
 */
package jp.norrolor.neosj.common.entity.order;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;

/**
 * 写植データクラス
 * <p>写植入力グループごとに横・縦の2つの詳細を持つ。</p>
 */
@Data
public class SyasyokuData implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /** 写植入力グループ（注文の写植データのキー） */
    private String syasyokuInputGroup;

    /** 写植を作った商品のサイズ名 */
    private String itemSizeName;

    private Integer seq;

    /** マスク・反転モード */
    private SyasyokuMode syasyokuMode;

    /** 横写真用 */
    private SyasyokuDataDetail landscapeDetail;

    /** 縦写真用 */
    private SyasyokuDataDetail portraitDetail;

    /**
     * @param orientation 写真の向き
     * @return 向きに対応する詳細
     */
    public SyasyokuDataDetail getDetail(PhotoOrientation orientation) {
        // PORTRAIT, which includes square photos, takes portraitDetail.
        return orientation.isLandscape() ? landscapeDetail : portraitDetail;
    }

    @Override
    public SyasyokuData clone() {
        try {
            SyasyokuData clone = (SyasyokuData) super.clone();
            // super.clone copies only references, so the details are cloned as well to avoid
            // sharing them; both details must be non-null here.
            clone.landscapeDetail = landscapeDetail.clone();
            clone.portraitDetail = portraitDetail.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the catch exists only
            // because the exception is checked.
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }
}
