/*
 * Locates bundled resources relative to this class's package, such as the shared stylesheet.
 */
package jp.norrolor.neosj.common.resource;

import java.net.URL;

/**
 * リソースの基点
 */
public class ResourceRoot {

    private ResourceRoot() {
    }

    /**
     * アプリケーション共通のスタイルシート
     */
    public static URL getAppCss() {
        return ResourceRoot.class.getResource("css/app.css");
    }
}
