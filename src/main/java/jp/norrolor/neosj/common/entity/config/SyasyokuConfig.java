/*
 * Default typesetting settings: mode, margins, line spacing, alignment, font, colour and guide
 * display. Object fields get defaults in fillNonNullFields, and the int margins and spacings start
 * at 0. The colour is kept as a web string and converted to and from a JavaFX Color on access.
 */
package jp.norrolor.neosj.common.entity.config;

import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;

import lombok.Data;

/**
 * 写植の既定値
 */
@Data
public class SyasyokuConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    private SyasyokuMode syasyokuMode;
    private int marginTop;
    private int marginLeft;
    private int marginRight;
    private int marginBottom;
    private int lineSpaceUpper;
    private int lineSpaceLower;
    private HorizonAlignType hAlign;
    private VerticalAlignType vAlign;
    private String fontName;
    /** 文字色（Colorは直列化できないためWebカラー形式 #RRGGBB で持つ） */
    private String fontColorWeb;
    /** 写植入力画面で印字範囲のガイドを表示するか */
    private Boolean showGuide;

    public SyasyokuConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        syasyokuMode = nvl(syasyokuMode, SyasyokuMode.NORMAL);
        hAlign = nvl(hAlign, HorizonAlignType.CENTER);
        vAlign = nvl(vAlign, VerticalAlignType.MIDDLE);
        fontName = nvl(fontName, "System");
        fontColorWeb = nvl(fontColorWeb, "#000000");
        showGuide = nvl(showGuide, Boolean.FALSE);
    }

    public Color getFontColor() {
        // Parses the stored string each time, so the result is opaque because the string holds no
        // alpha.
        return Color.web(fontColorWeb);
    }

    public void setFontColor(Color color) {
        // Each channel in 0.0 to 1.0 is scaled to 0 to 255 and rounded, so (1.0, 0.5, 0.0) gives
        // FF, 80 (127.5 rounds to 128) and 00, that is "#FF8000"; opacity is dropped.
        fontColorWeb = String.format("#%02X%02X%02X", Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255));
    }
}
