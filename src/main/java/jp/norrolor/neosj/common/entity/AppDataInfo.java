/*
 * Finds the application data folder from the "neosj.dataDir" system property, falling back to
 * "~/.neosj", and creates the folder if it is missing.
 */
package jp.norrolor.neosj.common.entity;

import java.io.File;

/**
 * アプリケーションデータの保存先
 * <p>システムプロパティ「neosj.dataDir」、なければユーザーホームの「.neosj」。無ければ作成する。</p>
 */
public class AppDataInfo {

    public static final String DATA_DIR_PROPERTY = "neosj.dataDir";

    private final File appDataDir;

    private AppDataInfo(File appDataDir) {
        this.appDataDir = appDataDir;
    }

    public static AppDataInfo load() {
        File dir = new File(System.getProperty(DATA_DIR_PROPERTY,
                new File(System.getProperty("user.home"), ".neosj").getPath()));
        // mkdirs also creates missing parent folders. An existing folder is left as it is.
        dir.mkdirs();
        return new AppDataInfo(dir);
    }

    public File getAppDataDir() {
        return appDataDir;
    }
}
