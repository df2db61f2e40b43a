package jp.norrolor.neosj.common.resource;

import java.util.List;

import javafx.scene.text.Font;

/**
 * 写植に使えるフォント
 */
public class Fonts {

    private Fonts() {
    }

    /**
     * @return このマシンに入っているフォントのファミリー名
     */
    public static List<String> getFontNames() {
        return Font.getFamilies();
    }
}
