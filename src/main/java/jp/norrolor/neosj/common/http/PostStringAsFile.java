package jp.norrolor.neosj.common.http;

import lombok.Getter;

/**
 * ファイルとして送信する文字列（UTF-8）
 */
@Getter
public class PostStringAsFile {

    private final String fileBody;

    /** 送信時のファイル名 */
    private final String fileName;

    public PostStringAsFile(String fileBody, String fileName) {
        this.fileBody = fileBody;
        this.fileName = fileName;
    }
}
