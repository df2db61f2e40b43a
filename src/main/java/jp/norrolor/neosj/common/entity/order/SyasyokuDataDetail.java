package jp.norrolor.neosj.common.entity.order;

import java.io.File;

import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;

/**
 * 写植データ詳細（写真の向きごと）
 */
@Data
public class SyasyokuDataDetail implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /** 送信時の画像ID */
    private String id;

    /** 写植する文字 */
    private String text;

    private String fontName;

    private int fontSize;

    /** 文字色（Webカラー形式 #RRGGBB） */
    private String fontColor;

    private HorizonAlignType hAlign;

    private VerticalAlignType vAlign;

    private int marginTop;

    private int marginLeft;

    private int marginRight;

    private int marginBottom;

    private int lineSpaceUpper;

    private int lineSpaceLower;

    /** ロゴ画像（なければnull） */
    private AbstractPhotoInfo logoItem;

    /**
     * @return 写植を描いた画像
     */
    public Image getImage() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * 写植を描いた画像をPNGファイルに出力する（FXスレッドで呼ぶ）
     *
     * @param file 出力先
     */
    public void outputToFile(File file) {
        throw new UnsupportedOperationException("issue 8");
    }

    @Override
    public SyasyokuDataDetail clone() {
        try {
            return (SyasyokuDataDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }
}
