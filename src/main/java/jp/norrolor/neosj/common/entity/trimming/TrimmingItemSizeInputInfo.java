/*
 * Groups trimming photos under one size name in a single TrimmingInputInfo created with the group;
 * unlike the syasyoku grouping there is no split by orientation, and needsInput always reports
 * true.
 */
package jp.norrolor.neosj.common.entity.trimming;

import java.util.List;

/**
 * トリミング処理のグループ分け情報
 * サイズ種類ごとに作成される
 */
public class TrimmingItemSizeInputInfo {

    // B6. 2L. L などのサイズ名
    private String sizeName;

    // トリミング処理の設定値
    private TrimmingInputInfo inputInfo;

    public TrimmingItemSizeInputInfo(String sizeName) {
        this.sizeName = sizeName;
        this.inputInfo = new TrimmingInputInfo();
    }

    /**
     * 画像を追加する
     */
    public void addPhotoInfo(TrimmingPhotoInfo photoInfo) {
        this.inputInfo.addPhotoList(photoInfo);
    }

    /**
     * トリミング処理の設定を取得する
     */
    public TrimmingInputInfo getInputInfo() {
        return this.inputInfo;
    }

    /**
     * 画像情報のリストを取得する
     */
    public List<TrimmingPhotoInfo> getPhotoInfoList() {
        // Returns the list held by the TrimmingInputInfo itself, not a copy.
        return this.inputInfo.getPhotoInfoList();
    }

    /**
     * トリミングの入力が必要かどうかを返す
     */
    public boolean needsInput() {
        return true;
    }

    public String getSizeName() {
        return sizeName;
    }
}
