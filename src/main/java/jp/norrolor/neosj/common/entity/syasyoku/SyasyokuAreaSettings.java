package jp.norrolor.neosj.common.entity.syasyoku;

import lombok.Data;

/**
 * 写植エリアの大きさと位置（px）
 */
@Data
public class SyasyokuAreaSettings {

    // 写植エリアの幅
    double width;
    // 写植エリアの高さ
    double height;
    // 写植エリアの上側 画像との隙間
    double marginTop;
    // 写植エリアの下側 画像との隙間
    double marginBottom;
    // 写植エリアの右側 画像との隙間
    double marginRight;
    // 写植エリアの左側 画像との隙間
    double marginLeft;
}
