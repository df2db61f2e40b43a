/*
 * Carries the values for one image upload call; Lombok generates getters, setters, equality and
 * toString for every field.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;

import lombok.Data;

/**
 * 画像送信APIに渡す値
 */
@Data
public class SendImageUploadParamsDto {

    private String orderId;
    private String ppsShopCd;
    private String password;
    private String imageId;
    private File imageFile;
    /** 送信開始時刻(ms、再開時は送信済みの時間を差し引いた値) */
    private long startCurrentTimeMillis;
}
