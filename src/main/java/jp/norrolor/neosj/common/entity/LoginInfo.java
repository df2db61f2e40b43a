/*
 * Reads the shop login from login.properties in the data folder. AppDataInfo.load resolves that
 * folder and creates it on each call.
 */
package jp.norrolor.neosj.common.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Getter;

/**
 * ショップのログイン情報
 * <p>データフォルダの login.properties（ppsShopCd、password）から読む。ファイルがなければ空。</p>
 */
@Getter
public class LoginInfo {

    private static final String FILENAME = "login.properties";

    private final String ppsShopCd;

    private final String password;

    private LoginInfo(String ppsShopCd, String password) {
        this.ppsShopCd = ppsShopCd;
        this.password = password;
    }

    public static LoginInfo load() {
        Properties properties = new Properties();
        File file = new File(AppDataInfo.load().getAppDataDir(), FILENAME);
        // With no file, the Properties object stays empty and both values fall back to "" below.
        if (file.exists()) {
            try (var in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // A file that exists but cannot be read is an error, not an empty login.
                throw new NeosRuntimeException("ログイン情報の読み込みに失敗しました。", e);
            }
        }
        // A missing key yields "", so neither getter ever returns null.
        return new LoginInfo(properties.getProperty("ppsShopCd", ""), properties.getProperty("password", ""));
    }
}
