package jp.norrolor.neosj.common.http;

/***
 * URL集中管理用クラス
 *
 */
public class URLConst {
    
    /** ヘルプ */
    public static final String HELP = "https://support.example/neos/";
    
    /** お問合先 */
    public static final String CONTACT = "https://forms.example/form/supportsite_request";
    
    /** 再プリント申込 */
    public static final String REPRINT_ORDER = "https://manager.example/manager2/login2.php?directlink=sv_myself";
    
    /** 証明画像プリント案内 */
    public static final String SHOMEI_PRINT_NOTICE = "https://support.example/neos/faq/shoumei-shashin-dl-faq/neos-077/";
    
    /** アプリ情報 */
    public static final String APPINFO = "https://support.example/neos/appinfo/";
    
    /** JPEGエラーサポート */
    public static final String JPEG_ERROR_SUPPORT = "https://support.example/neos/faq/error-faq/neos-100/";
    
}
