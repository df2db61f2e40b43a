/*
 * A photo attached to an order photo rather than standing alone; it takes its order from that
 * owner photo.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;

import lombok.Getter;

/**
 * 不在者写真情報
 */
public class AbsenteePhotoInfo extends AbstractPhotoInfo {

    private static final long serialVersionUID = 1L;

    /** この不在者写真を持つ写真情報 */
    @Getter
    private final OrderPhotoInfo orderPhotoInfo;

    AbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File origFile) {
        super(orderPhotoInfo.getOrder(), origFile);
        this.orderPhotoInfo = orderPhotoInfo;
    }

    @Override
    public SubEvent getSubEvent() {
        // Resolved through the owner on every call, so moving the owner to another sub-event moves
        // this photo with it.
        return orderPhotoInfo.getSubEvent();
    }
}
