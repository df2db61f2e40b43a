package jp.norrolor.neosj.common.util;

/**
 * 長さの単位変換
 */
public class ScaleUtils {

    /** 出力解像度(dpi) */
    private static final int DPI = 300;

    /**
     * @param mm ミリメートル
     * @return 出力解像度でのピクセル数
     */
    public static double mmToPx(double mm) {
        // 25.4 mm per inch; e.g. 10 mm gives about 118.1 px.
        return mm / 25.4 * DPI;
    }
}
