/*
 * Holds the default settings for one sample type: the photo type, flags for which work is built
 * into the finished image, absentee frame layout, display and print options, and sample item ids.
 * The constructor fills fixed starting values, and isSameSetting compares content fields through
 * the null-safe isSame helper, leaving out id, photoType, isCommonSetting, seq,
 * sampleItemTemplateId and shomeiSetting. clone copies fields and then gives the copy its own
 * ShomeiSetting, while the id stays the same until resetId issues a new random UUID. The two
 * completeness checks return true only when the listed flags are all off.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import java.util.UUID;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * 見本種類のデフォルト値情報です。
 */
@Data
public class GoodsSampleTypeSetting implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * ID。
     */
    private UUID id = UUID.randomUUID();

    /**
     * 写真区分です。
     */
    private PhotoType photoType;

    /**
     * 共通設定か否かです。
     */
    private boolean isCommonSetting;

    /**
     * 写植組み込みです。<br />
     * true：組み込むフラグON<br />
     * false：組み込むフラグOFF
     */
    private boolean isAssembleSyasyoku;

    /**
     * トリミング組み込みです。 トリミング情報を画像として仕上がるようにするか否かです。<br />
     * true：画像として仕上がるようにするフラグON<br />
     * false：画像として仕上がるようにするフラグOFF
     */
    private boolean isAssembleTrimming;

    /**
     * 自機トリミングです。<br />
     * true：自機トリミングが使えるフラグON<br />
     * false：自機トリミングが使えるフラグOFF
     */
    private boolean isSelfTrimming;

    /**
     * モニター判定組み込みです。 モニター判定情報を画像として仕上がるようにするか否かです。<br />
     * true：画像として仕上がるようにするフラグON<br />
     * false：画像として仕上がるようにするフラグOFF
     */
    private boolean isAssembleMonitorJudge;

    /**
     * 補正許可です。 補正処理を行った状態で仕上がるようにするか否かです。<br />
     * true：補正処理ありで仕上がるようにする<br />
     * false：補正処理なしで仕上がるようにする
     */
    private boolean isEnhanceAllowed;

    /**
     * 撮影日印刷です。 true：印刷する<br />
     * false：印刷しない
     */
    private boolean isDatePrint;

    /**
     * 見本商品です。
     */
    private String itemId;

    /**
     * 不在枠線種類です。
     */
    private AbsenteeBorder absenteeBorder;

    /**
     * 不在枠種類設定です。
     */
    private AbsenteeFrame absenteeFrame;

    /**
     * 不在位置です。
     */
    private AbsenteePosition absenteePosition;

    /**
     * 余白幅です。
     */
    private int absenteeMargin;

    /**
     * 表示見本種類です。
     */
    private DisplaySampleType displaySampleType;

    /**
     * プリントタイプ設定です。
     */
    private PrintType printType;

    /**
     * 見本商品アイテムです。
     */
    private String sampleItemId;

    /**
     * 見本商品のレイアウトです。
     */
    private String sampleItemTemplateId;

    /**
     * 見本商品の背景色です。
     */
    private String sampleBackgroundColorId;

    /**
     * 枝ごとに折り返し <br />
     * true：折り返し有り<br />
     * false：折り返し無し
     */
    private boolean isPagingBySubEvent;

    /**
     * 順序です。
     */
    private Integer seq;

    /**
     * {@link ShomeiSetting}です。
     */
    private ShomeiSetting shomeiSetting;

    /**
     * コンストラクタです。初期値を用意します。
     *
     * @param photoType      写真区分
     * @param isCommonSetting 共通か
     */
    public GoodsSampleTypeSetting(PhotoType photoType, boolean isCommonSetting) {
        // Only photoType and isCommonSetting come from the caller; every other field gets a fixed
        // starting value below, except itemId, sampleItemId, sampleItemTemplateId,
        // sampleBackgroundColorId and seq, which stay null.
        this.photoType = photoType;
        this.isCommonSetting = isCommonSetting;

        // With syasyoku, trimming and monitor judge all on, a newly built setting returns false
        // from isCompleteData until all three are turned off.
        this.isAssembleSyasyoku = true;
        this.isAssembleTrimming = true; // トリミ
        this.isSelfTrimming = false;
        this.isAssembleMonitorJudge = true; // モニ判
        this.isEnhanceAllowed = true; // 補正
        this.isDatePrint = false; // 日印

        this.absenteeBorder = AbsenteeBorder.WITH_BORDER; // 枠線
        this.absenteeFrame = AbsenteeFrame.SQUARE; // 四角
        this.absenteePosition = AbsenteePosition.RIGHT_TO_LEFT; // 右上→左下
        this.absenteeMargin = 2;

        this.displaySampleType = DisplaySampleType.IMPOSITION;
        this.printType = PrintType.SILVER_HALIDE; // 初期値は銀塩
        this.isPagingBySubEvent = false;

        // A constructed instance starts with a non-null ShomeiSetting, though a setter can still
        // set it to null, which clone handles.
        this.shomeiSetting = new ShomeiSetting();
    }

    @Override
    public void fillNonNullFields() {
        // 特別な対応は不要。
    }

    /**
     * 他の見本種類設定と同じか。
     *
     * @param other 比較先
     * @return true: 同じ
     */
    public boolean isSameSetting(GoodsSampleTypeSetting other) {
        // ポインタが同じなのは即 true
        if (this == other) {
            return true;
        }

        // other must not be null, because the first field access on it would throw
        // NullPointerException. Example: two settings that differ only in seq, id or shomeiSetting
        // return true here.
        return this.isAssembleSyasyoku == other.isAssembleSyasyoku && this.isAssembleTrimming == other.isAssembleTrimming
                && this.isSelfTrimming == other.isSelfTrimming
                && this.isAssembleMonitorJudge == other.isAssembleMonitorJudge
                && this.isEnhanceAllowed == other.isEnhanceAllowed && this.isDatePrint == other.isDatePrint
                && this.isSame(this.itemId, other.itemId) && this.isSame(this.absenteeBorder, other.absenteeBorder)
                && this.isSame(this.absenteeFrame, other.absenteeFrame)
                && this.isSame(this.absenteePosition, other.absenteePosition)
                && this.absenteeMargin == other.absenteeMargin
                && this.isSame(this.displaySampleType, other.displaySampleType)
                && this.isSame(this.printType, other.printType) && this.isSame(this.sampleItemId, other.sampleItemId)
                && this.isSame(this.sampleBackgroundColorId, other.sampleBackgroundColorId)
                && this.isPagingBySubEvent == other.isPagingBySubEvent;
    }

    /**
     * Identical references, including both null, are equal, and exactly one null is unequal;
     * otherwise equals decides, so enums compare by identity and Strings by content.
     */
    private <T> boolean isSame(T o1, T o2) {
        if (o1 == o2) {
            return true;
        }

        if (o1 == null || o2 == null) {
            return false;
        }

        return o1.equals(o2);
    }

    /**
     * 見本種類設定を複製します。
     *
     * @return 複製した見本種類設定。
     */
    @Override
    public GoodsSampleTypeSetting clone() {
        try {
            // super.clone copies each field by reference, so without the step below the copy and
            // the original would share one ShomeiSetting and a change to one would show in the
            // other.
            GoodsSampleTypeSetting clone = (GoodsSampleTypeSetting) super.clone();

            // ShomeiSettingは個別に複製する。
            if (this.shomeiSetting != null) {
                clone.shomeiSetting = this.shomeiSetting.clone();
            }

            return clone;
        } catch (Exception e) {
            // Wraps any failure, including one from ShomeiSetting.clone, as an unchecked
            // exception.
            throw new NeosRuntimeException("商品・見本データの複製に失敗しました。", e);
        }
    }

    /**
     * IDを新しく発行します。
     */
    public void resetId() {
        // clone keeps the original's id, so call this on a copy that needs its own identity.
        this.id = UUID.randomUUID();
    }

    /**
     * データとして完成しているかを取得します。
     *
     * @return true: 完成 false: 未完成
     */
    public boolean isCompleteData() {
        // 全て「しない」で済んでいるかを逆に取得して算出する。
        return !this.isAssembleSyasyoku && !this.isAssembleTrimming && !this.isAssembleMonitorJudge;
    }

    /**
     * データとして完成しているかを取得します。自機トリミング対応版。
     *
     * @return true: 完成 false: 未完成
     */
    public boolean isSelfTrimmingCompleteData() {
        // Like isCompleteData but also requires self-trimming off; e.g. all three assemble flags
        // false with isSelfTrimming true gives true from isCompleteData but false here.
        return !this.isAssembleSyasyoku && !this.isAssembleTrimming && !this.isAssembleMonitorJudge
                && !this.isSelfTrimming;
    }
}
