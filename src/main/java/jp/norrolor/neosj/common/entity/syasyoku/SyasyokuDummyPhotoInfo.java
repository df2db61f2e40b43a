package jp.norrolor.neosj.common.entity.syasyoku;

import jp.norrolor.neosj.common.entity.order.PhotoOrientation;

/**
 * 写真のない向きの写植を入力するためのダミー（同じサイズの写真を元に、向きだけ変える）
 */
public class SyasyokuDummyPhotoInfo extends SyasyokuPhotoInfo {

    private final PhotoOrientation photoOrientation;

    public SyasyokuDummyPhotoInfo(SyasyokuPhotoInfo photoInfo, PhotoOrientation photoOrientation) {
        super(photoInfo.getOrderPhotoInfo(), photoInfo.getItem());
        this.photoOrientation = photoOrientation;
    }

    @Override
    public PhotoOrientation getPhotoOrientation() {
        return photoOrientation;
    }

    @Override
    public PhotoOrientation getPhotoOrientationForSyasyoku() {
        return photoOrientation;
    }

    @Override
    public boolean isDummy() {
        return true;
    }
}
