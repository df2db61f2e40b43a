/*
 * Groups the syasyoku input photos of one size name by the orientation used for syasyoku, and
 * keeps one SyasyokuInputInfo for portrait and one for landscape. addPhotoInfo routes each photo
 * into its list by its syasyoku orientation. needsInput and hasPhotoNoneExifOrientation then read
 * both lists together. addDummyPhotoInfo is meant to run after all photos are added: when any
 * photo lacks a syasyoku EXIF orientation, it fills an empty orientation with a dummy built from
 * an existing photo, so input can be asked for in both orientations.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;

/**
 * 写植入力のグループ分け情報
 */
public class SyasyokuItemSizeInputInfo {

    // B6. 2L. L などのサイズ名
    private String sizeName;

    // 写植入力の設定値
    private SyasyokuData syasyokuData;

    // 縦横方向ごとの画像リストと設定値を保持するマップ
    private Map<PhotoOrientation, SyasyokuInputInfo> inputInfoMap;

    public SyasyokuItemSizeInputInfo(String sizeName) {
        this.sizeName = sizeName;

        // Both orientation keys are seeded here, so a lookup for PORTRAIT or LANDSCAPE finds a
        // list even before any photo is added.
        this.inputInfoMap = new HashMap<>();
        this.inputInfoMap.put(PhotoOrientation.PORTRAIT, new SyasyokuInputInfo());
        this.inputInfoMap.put(PhotoOrientation.LANDSCAPE, new SyasyokuInputInfo());
    }

    /**
     * 画像を追加する
     */
    public void addPhotoInfo(SyasyokuPhotoInfo photoInfo) {
        this.inputInfoMap.get(photoInfo.getPhotoOrientationForSyasyoku()).addPhotoList(photoInfo);
    }

    /**
     * 写植入力の設定を取得する
     */
    public SyasyokuInputInfo getInputInfo(PhotoOrientation photoOrientation) {
        return this.inputInfoMap.get(photoOrientation);
    }

    /**
     * 写植入力が必要かどうかを返す
     */
    public boolean needsInput(PhotoOrientation photoOrientation) {
        final SyasyokuInputInfo inputInfo = this.getInputInfo(photoOrientation);

        // Returns false only when this orientation has no photos and every photo of the size has a
        // syasyoku EXIF orientation; e.g. three landscape photos that all have one give false for
        // PORTRAIT, but if any of them lacks it, PORTRAIT still needs input.
        if (inputInfo.getPhotoInfoList().size() == 0 && !this.hasPhotoNoneExifOrientation()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 画像情報のリストを取得する
     */
    public List<SyasyokuPhotoInfo> getPhotoInfoList(PhotoOrientation photoOrientation) {
        return this.inputInfoMap.get(photoOrientation).getPhotoInfoList();
    }

    /**
     * 画像情報のリストを取得する
     */
    public List<SyasyokuPhotoInfo> getAllPhotoInfoList() {
        // Builds a new list on each call; the order of the two orientations follows HashMap
        // iteration, not the order in which photos were added.
        return this.inputInfoMap.values().stream()
                .flatMap(inputInfo -> inputInfo.getPhotoInfoList().stream())
                .collect(Collectors.toList());
    }

    /**
     * Exif情報にない写真があるか
     */
    public boolean hasPhotoNoneExifOrientation() {
        long photoNoneExifOrientationCount = this.getAllPhotoInfoList().stream()
                .filter(p -> !p.hasExifOrientationForSyasyoku()).count();
        return 0 < photoNoneExifOrientationCount;
    }

    /**
     * 画像情報にダミーデータを追加する
     */
    public void addDummyPhotoInfo() {
        if (!this.hasPhotoNoneExifOrientation()) {
            return;
        }
        // Reaching here means at least one photo exists, so createDummyPhotoInfo can take element
        // 0; an orientation that already holds photos gets no dummy.
        if (this.inputInfoMap.get(PhotoOrientation.LANDSCAPE).getPhotoInfoListSize() == 0) {
            this.inputInfoMap.get(PhotoOrientation.LANDSCAPE).addPhotoList(createDummyPhotoInfo(PhotoOrientation.LANDSCAPE));
        }
        if (this.inputInfoMap.get(PhotoOrientation.PORTRAIT).getPhotoInfoListSize() == 0) {
            this.inputInfoMap.get(PhotoOrientation.PORTRAIT).addPhotoList(createDummyPhotoInfo(PhotoOrientation.PORTRAIT));
        }
    }

    /**
     * ダミーデータを作成する
     * 先頭の画像情報を元に、指定した向きのダミーを作成する
     */
    private SyasyokuPhotoInfo createDummyPhotoInfo(PhotoOrientation photoOrientation) {
        return new SyasyokuDummyPhotoInfo(this.getAllPhotoInfoList().get(0), photoOrientation);
    }

    public String getSizeName() {
        return sizeName;
    }

    public SyasyokuData getSyasyokuData() {
        return syasyokuData;
    }

    public void setSyasyokuData(SyasyokuData syasyokuData) {
        this.syasyokuData = syasyokuData;
    }
}
