/*
 * Maps each menu type to the ordered sequence of order-input steps, and to the step a copy
 * transition goes to. Both public switches throw NeosRuntimeException for a menu type they do not
 * list, and a null argument fails on the switch itself with NullPointerException. Every sequence
 * starts with its own entry step, puts PHOTO_SELECTION second and ends with SEND_DATA. Every step
 * returned by getCopyTransitionStep appears in the sequence built for the same menu type.
 */
package jp.norrolor.neosj.common.util;

import java.util.Arrays;
import java.util.List;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public class InputStepUtils {

    /**
     * Each call builds a new list via Arrays.asList, which is fixed-size: callers may replace
     * entries, but adding or removing throws UnsupportedOperationException. SNAPSNAP and SNAPPARK
     * get identical sequences.
     */
    public static List<InputStep> createInputStepList(MenuType menuType) {
        switch (menuType) {
        case SNAPSNAP:
            return createSnapInputStepList();
        case SNAPPARK:
            return createSnapInputStepList();
        case GROUP_PHOTO:
            return createGroupPhotoInputStepList();
        case SHOMEI:
            return createShomeiInputStepList();
        case DIGICAME_PRINT:
            return createDigicamePrintInputStepList();
        case OMAKASE:
            return createOmakaseInputStepList();
        case QUICK_UPLOAD:
            return createQuickUploadInputStepList();
        default:
            throw new NeosRuntimeException("サポート外のメニュータイプが指定されました。");
        }
    }

    /**
     * Picks a step from the menu's own sequence: the product settings step for every menu except
     * QUICK_UPLOAD, which goes to PHOTO_SELECTION instead. SNAPSNAP, SNAPPARK and OMAKASE share
     * SNA_OMAKASE_SERIES_GOODS_SETTINGS.
     */
    public static InputStep getCopyTransitionStep(MenuType menuType) {
        switch (menuType) {
        case SNAPSNAP:
            return InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS;
        case SNAPPARK:
            return InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS;
        case GROUP_PHOTO:
            return InputStep.GROUP_PHOTO_PRODUCT_SETTINGS;
        case SHOMEI:
            return InputStep.SHOMEI_PRODUCT_SETTINGS;
        case DIGICAME_PRINT:
            return InputStep.DIGICAME_PRINT_PRODUCT_SETTINGS;
        case OMAKASE:
            return InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS;
        case QUICK_UPLOAD:
            return InputStep.PHOTO_SELECTION;
        default:
            throw new NeosRuntimeException("サポート外のメニュータイプが指定されました。");
        }
    }

    /**
     * Eleven steps, differing from the OMAKASE sequence only in the first step and the
     * confirmation step.
     */
    private static List<InputStep> createSnapInputStepList() {
        return Arrays.asList(
                InputStep.EVENT_SELECTION, // イベント選択
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.SAMPLE_NUMBER_EDIT, // 見本番号編集
                InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, // 商品設定
                InputStep.TRIMMING_SETTINGS, // トリミング設定
                InputStep.TRIMMING_INPUT, // トリミング入力
                InputStep.SYASYOKU_INPUT_SNAP, // スナップ向け写植入力
                InputStep.SYASYOKU_INPUT_GROUP, // 団体向け写植入力
                InputStep.CONFIRM_ORDER_SNAP, // 注文確認
                InputStep.ORDER_METHOD_SELECTION, // 注文方法選択
                InputStep.SEND_DATA // データ送信
        );
    }

    /**
     * Unlike the snap sequence, it has no sample number edit and no order method selection, and it
     * takes an order quantity before confirmation.
     */
    private static List<InputStep> createGroupPhotoInputStepList() {
        return Arrays.asList(
                InputStep.GROUP_PHOTO_ORDER_START, // 注文開始
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.GROUP_PHOTO_PRODUCT_SETTINGS, // 商品設定
                InputStep.TRIMMING_SETTINGS, // トリミング設定
                InputStep.TRIMMING_INPUT, // トリミング入力
                InputStep.SYASYOKU_INPUT_GROUP, // 団体向け写植入力
                InputStep.ORDER_QUANTITY_INPUT, // 注文数入力
                InputStep.CONFIRM_ORDER_GROUP_PHOTO, // 注文確認
                InputStep.SEND_DATA // データ送信
        );
    }

    /**
     * Shortest sequence, five steps, with no trimming, typesetting or quantity steps.
     */
    private static List<InputStep> createShomeiInputStepList() {
        return Arrays.asList(
                InputStep.SHOMEI_ORDER_START, // 注文開始
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.SHOMEI_PRODUCT_SETTINGS, // 商品設定
                InputStep.CONFIRM_ORDER_SHOMEI, // 注文確認
                InputStep.SEND_DATA // データ送信
        );
    }

    /**
     * Six steps: the SHOMEI shape with its own start, product and confirm steps, plus an order
     * quantity input before confirmation.
     */
    private static List<InputStep> createDigicamePrintInputStepList() {
        return Arrays.asList(
                InputStep.DIGICAME_PRINT_ORDER_START, // 注文開始
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.DIGICAME_PRINT_PRODUCT_SETTINGS, // 商品設定
                InputStep.ORDER_QUANTITY_INPUT, // 注文数入力
                InputStep.CONFIRM_ORDER_DIGICAME_PRINT, // 注文確認
                InputStep.SEND_DATA // データ送信
        );
    }

    private static List<InputStep> createOmakaseInputStepList() {
        return Arrays.asList(
                InputStep.ORGANIZER_SELECTION, // 主催者選択
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.SAMPLE_NUMBER_EDIT, // 見本番号編集
                InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, // 商品設定
                InputStep.TRIMMING_SETTINGS, // トリミング設定
                InputStep.TRIMMING_INPUT, // トリミング入力
                InputStep.SYASYOKU_INPUT_SNAP, // スナップ向け写植入力
                InputStep.SYASYOKU_INPUT_GROUP, // 団体向け写植入力
                InputStep.CONFIRM_ORDER_OMAKASE, // 注文確認
                InputStep.ORDER_METHOD_SELECTION, // 注文方法選択
                InputStep.SEND_DATA // データ送信
        );
    }

    /**
     * Shares its first three steps with the snap sequence but skips trimming, typesetting and
     * order method selection, going straight from product settings to confirmation.
     */
    private static List<InputStep> createQuickUploadInputStepList() {
        return Arrays.asList(
                InputStep.EVENT_SELECTION, // イベント選択
                InputStep.PHOTO_SELECTION, // 写真選択
                InputStep.SAMPLE_NUMBER_EDIT, // 見本番号編集
                InputStep.QUICK_UPLOAD_PRODUCT_SETTINGS, // 商品設定
                InputStep.CONFIRM_ORDER_QUICK_UPLOAD, // 注文確認
                InputStep.SEND_DATA // データ送信
        );
    }
}
