package jp.norrolor.neosj.common.entity.order.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * 証明写真の設定です。
 */
@Data
public class ShomeiSetting implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * サイズごとの設定です。
     */
    private List<ShomeiSizeSetting> sizeSettingList = new ArrayList<>();

    /**
     * シール貼りです。
     */
    private boolean isSealPasting;

    /**
     * パンチ穴です。
     */
    private boolean isPunching;

    /**
     * ファイル名印字です。
     */
    private boolean isFileNamePrint;

    /**
     * クラス台紙印刷です。
     */
    private boolean isClassCardPrint;

    /**
     * トリミング組み込みです。
     */
    private boolean isAssembleTrimming;

    /**
     * データディスク作成です。
     */
    private boolean isCreateDataDisc;

    /**
     * 余白トリミング種類です。
     */
    private ShomeiMarginTrimmingType marginTrimmingType = ShomeiMarginTrimmingType.NONE;

    /**
     * 校章トリミング種類です。
     */
    private ShomeiSchoolBadgeTrimmingType schoolBadgeTrimmingType = ShomeiSchoolBadgeTrimmingType.NONE;

    /**
     * フォルダ・ファイル名印字です。1：印字する
     */
    private int printFolderFileName;

    /**
     * ダウンロード可能日数です。
     */
    private ShomeiDownloadableDays shomeiDownloadableDays = ShomeiDownloadableDays.DAYS_30;

    @Override
    public ShomeiSetting clone() {
        try {
            ShomeiSetting clone = (ShomeiSetting) super.clone();
            clone.sizeSettingList = sizeSettingList.stream().map(ShomeiSizeSetting::clone)
                    .collect(Collectors.toCollection(ArrayList::new));
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new NeosRuntimeException("証明写真設定の複製に失敗しました。", e);
        }
    }
}
