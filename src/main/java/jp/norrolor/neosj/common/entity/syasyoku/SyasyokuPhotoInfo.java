/*
 * Wraps an order photo and the item for its size, giving the syasyoku input screen the photo's
 * names, paths, orientation, display image, output dimensions and text settings. Most getters
 * delegate to OrderPhotoInfo, while size and text lookups go to Item and pick values by the
 * syasyoku orientation. The group setters write through to the wrapped order photo, so changes
 * made here are seen by every holder of that same object.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.awt.image.BufferedImage;
import java.nio.file.Paths;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.util.JpegUtils;

/**
 * 写植選択処理用の写真情報
 * OrderPhotoInfoのラッパー
 */
public class SyasyokuPhotoInfo {

    // コンポジション用のオブジェクト
    protected OrderPhotoInfo orderPhotoInfo;

    // サイズに紐づくItem
    protected Item item;

    public SyasyokuPhotoInfo(OrderPhotoInfo orderPhotoInfo, Item item) {
        this.orderPhotoInfo = orderPhotoInfo;
        this.item = item;
    }

    /**
     * イベント名を取得する
     */
    public String getSubEventName() {
        return this.orderPhotoInfo.getSubEvent().getName();
    }

    /**
     * ファイル名を取得する
     */
    public String getFileName() {
        return this.orderPhotoInfo.getName();
    }

    /**
     * 元ファイルのパスを取得する
     */
    public String getOrigFilePath() {
        return this.orderPhotoInfo.getOrigFile().toString();
    }

    /**
     * 設定画像の向きを取得する（縦 or 横）
     */
    public PhotoOrientation getPhotoOrientation() {
        // Returns the syasyoku orientation, the same value as getPhotoOrientationForSyasyoku, so
        // the width, height and text lookups below all follow that orientation.
        return this.orderPhotoInfo.getPhotoOrientationForSyasyoku();
    }

    /**
     * 写植用の設定画像の向きを取得する（縦 or 横）
     */
    public PhotoOrientation getPhotoOrientationForSyasyoku() {
        return this.orderPhotoInfo.getPhotoOrientationForSyasyoku();
    }

    /**
     * 画像を取得する
     */
    public Image getImage() {
        // 画像を読み込む
        final String url = Paths.get(this.orderPhotoInfo.getCopiedFile().getPath()).toUri().toString();
        // Loads the copied file, not the original, through a file URI.
        Image image = new Image(url);
        // EXIFの回転情報に合わせて回転する
        // EXIFの回転情報が1は回転させずに正しい向きのまま
        if (this.hasExifOrientation() && 1 < this.orderPhotoInfo.getExifOrientation()) {
            // The image goes to AWT and back because JpegUtils rotates a BufferedImage; with no
            // EXIF orientation, or a value of 1, both conversions are skipped.
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
            BufferedImage rotatedImage = JpegUtils.rotateImageByExifOrientation(bufferedImage, this.orderPhotoInfo.getExifOrientation());
            image = SwingFXUtils.toFXImage(rotatedImage, null);
        }
        return image;
    }

    /**
     * EXIFの回転情報があるか
     */
    public boolean hasExifOrientation() {
        return this.orderPhotoInfo.hasExifOrientation();
    }

    /**
     * 写植用のEXIFの回転情報があるか
     */
    public boolean hasExifOrientationForSyasyoku() {
        return this.orderPhotoInfo.hasExifOrientationForSyasyoku();
    }

    /**
     * アイテムサイズの種類を取得する
     */
    public String getItemSizeName() {
        return this.item.getItemSizeName();
    }

    /**
     * アイテムの出力画像幅を取得する
     */
    public int getItemWidth() {
        // Landscape uses itemSize1 as the width and portrait swaps the two; with itemSize1 of 1800
        // and itemSize2 of 1200, landscape gives 1800 wide and portrait gives 1200 wide.
        if (this.getPhotoOrientation().isLandscape()) {
            return this.item.getItemSize1();
        } else {
            return this.item.getItemSize2();
        }
    }

    /**
     * アイテムの出力画像高さを取得する
     */
    public int getItemHeight() {
        if (this.getPhotoOrientation().isLandscape()) {
            return this.item.getItemSize2();
        } else {
            return this.item.getItemSize1();
        }
    }

    /**
     * アイテムのフレーム枠幅を取得する
     */
    public int getItemFrameWidth() {
        // A null item margin counts as no frame, so callers always get a number.
        if (this.item.getItemMrg() == null) {
            return 0;
        }

        return this.item.getItemMrg();
    }

    /**
     * アイテムの画像の向きに対するアイテム文字の出力設定を取得する
     */
    public ItemString getItemString() {
        return getItemString(this.getPhotoOrientation());
    }

    /**
     * 指定された画像の向きに対するアイテム文字の出力設定を取得する
     */
    public ItemString getItemString(PhotoOrientation photoOrientation) {
        final List<ItemString> list = this.item.getItemStringList();
        // Returns the first entry whose direction matches: 2 for LANDSCAPE, and 1 for any other
        // orientation including null; returns null when no entry matches.
        for (final ItemString itemString : list) {
            if (PhotoOrientation.LANDSCAPE.equals(photoOrientation)) {
                if (itemString.getDirection().equals(2)) {
                    return itemString;
                }
            } else {
                if (itemString.getDirection().equals(1)) {
                    return itemString;
                }
            }
        }
        return null;
    }

    /**
     * Real photos report false; SyasyokuItemSizeInputInfo builds its dummies as
     * SyasyokuDummyPhotoInfo instead.
     */
    public boolean isDummy() {
        return false;
    }

    /**
     * Writes through to the wrapped order photo; this wrapper keeps no copy.
     */
    public void setSyasyokuInputGroup(String syasyokuInputGroup) {
        this.orderPhotoInfo.setSyasyokuInputGroup(syasyokuInputGroup);
    }

    public SyasyokuData getSyasyokuData() {
        return this.orderPhotoInfo.getSyasyokuData();
    }

    public SyasyokuDataDetail getSyasyokuDataDetail() {
        return this.orderPhotoInfo.getSyasyokuDataDetail();
    }

    /**
     * Checks only the SyasyokuData object, not its detail.
     */
    public boolean hasSyasyokuData() {
        return this.getSyasyokuData() != null;
    }

    public OrderPhotoInfo getOrderPhotoInfo() {
        return orderPhotoInfo;
    }

    public void setSyasyokuInputNumGroup(String syasyokuInputNumGroup) {
        this.orderPhotoInfo.setSyasyokuInputNumGroup(syasyokuInputNumGroup);
    }

    public String getSyasyokuInputNumGroup() {
        // Any exception from the order photo is swallowed and reported as null, meaning no group.
        try {
            return this.orderPhotoInfo.getSyasyokuInputNumGroup();
        } catch (Exception e) {
            return null;
        }
    }

    public Item getItem() {
        return item;
    }

}
