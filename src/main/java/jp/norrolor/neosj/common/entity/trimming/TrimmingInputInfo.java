/*
 * Holds the trimming photos of one size in the order they were added; getPhotoInfoList returns
 * that same live list, so changes made through it show up in the index and size lookups.
 */
package jp.norrolor.neosj.common.entity.trimming;

import java.util.ArrayList;
import java.util.List;

public class TrimmingInputInfo {
    // トリミング対象の画像
    private List<TrimmingPhotoInfo> photoInfoList;

    public TrimmingInputInfo() {
        photoInfoList = new ArrayList<>();
    }

    /**
     * 画像情報を追加する
     */
    public void addPhotoList(TrimmingPhotoInfo photoInfo) {
        photoInfoList.add(photoInfo);
    }

    public TrimmingPhotoInfo getPhotoInfo(int index) {
        return photoInfoList.get(index);
    }

    public int getPhotoInfoListSize() {
        return photoInfoList.size();
    }

    /**
     * 画像情報のリストを取得する
     */
    public List<TrimmingPhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }
}
