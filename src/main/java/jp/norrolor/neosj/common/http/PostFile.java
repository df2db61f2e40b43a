package jp.norrolor.neosj.common.http;

import java.io.File;

import lombok.Getter;

/**
 * 送信するファイル
 */
@Getter
public class PostFile {

    private final File file;

    /** 送信時のファイル名 */
    private final String fileName;

    public PostFile(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }
}
