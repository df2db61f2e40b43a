package jp.norrolor.neosj.common.entity.trimming;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for these fields.
 */
@Data
public class TrimmingAreaSettings {

    // トリミングエリアの幅
    double width;
    // トリミングエリアの高さ
    double height;
    // トリミングエリアの上側 画像との隙間
    double marginTop;
    // トリミングエリアの下側 画像との隙間
    double marginBottom;
    // トリミングエリアの右側 画像との隙間
    double marginRight;
    // トリミングエリアの左側 画像との隙間
    double marginLeft;
}
