package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.ArrayList;
import java.util.List;

/**
 * 写植入力の向きごとの写真（追加した順）
 */
public class SyasyokuInputInfo {
    // 写植対象の画像
    private final List<SyasyokuPhotoInfo> photoInfoList = new ArrayList<>();

    /**
     * 画像情報を追加する
     */
    public void addPhotoList(SyasyokuPhotoInfo photoInfo) {
        photoInfoList.add(photoInfo);
    }

    public int getPhotoInfoListSize() {
        return photoInfoList.size();
    }

    /**
     * 画像情報のリストを取得する
     */
    public List<SyasyokuPhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }
}
