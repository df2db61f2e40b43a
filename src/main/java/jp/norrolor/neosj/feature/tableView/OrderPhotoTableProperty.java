/*
 * Table row for one order photo that reads each displayed value from the photo info on every call,
 * and optionally holds view and delete buttons through PhotoInfoHolder.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.util.DateUtils;

/**
 * 写真一覧の行（name、date、sampleNo、absenteeNumber、buttons）
 * <p>値は表示のたびに写真情報から読む。取り込みの裏のスレッドでも作れる。</p>
 */
public class OrderPhotoTableProperty implements PhotoInfoHolder {

    private final OrderPhotoInfo photoInfo;

    private final HBox buttons;

    /**
     * @param photoInfo 写真情報
     * @param hasButtons 表示・削除ボタンを付けるか
     */
    public OrderPhotoTableProperty(OrderPhotoInfo photoInfo, boolean hasButtons) {
        this.photoInfo = photoInfo;
        this.buttons = hasButtons ? PhotoInfoHolder.createButtons() : null;
    }

    @Override
    public OrderPhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    /**
     * @return 撮影日時（取り込み前・不明は空）
     */
    public String getDate() {
        String date = DateUtils.dateTimeToString(photoInfo.getDate(), "yyyy/MM/dd HH:mm:ss");
        // A null result from formatting becomes empty text, so the cell shows blank.
        return date == null ? "" : date;
    }

    /**
     * @return 見本番号（0は未割り当てで空）
     */
    public String getSampleNo() {
        Integer sampleNo = photoInfo.getSampleNo();
        // Both null and 0 give empty text; 5 gives 5.
        return sampleNo == null || sampleNo == 0 ? "" : String.valueOf(sampleNo);
    }

    public Integer getAbsenteeNumber() {
        // Counts the absentee photos attached to this photo at the time of the call.
        return photoInfo.getReadOnlyAbsenteePhotoList().size();
    }

    @Override
    public HBox getButtons() {
        return buttons;
    }
}
