/*
 * JAXB mapping of net_event.xml, read and written by field. An event holds middle categories, each
 * middle category holds sub events, and each sub event holds images. A separate syasyoku list
 * holds its own images. Image nests itself through absentee_images for substitute photos. That
 * list starts as null, unlike the other lists, which start empty.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * net_event.xml：注文のイベントと撮影データの構成
 * <p>中分類、撮影タイミング（サブイベント）、写真の順序と、送信する画像（写真と写植画像）のIDを持つ。</p>
 */
@Data
@XmlRootElement(name = "net_event")
@XmlAccessorType(XmlAccessType.FIELD)
public class NetEvent {

    /** イベントID */
    @XmlElement(name = "id")
    private String id;

    /**
     * Event name.
     */
    @XmlElement(name = "name")
    private String name;

    /** イベント種別 */
    @XmlElement(name = "type")
    private String type;

    /** 画像の届け方（net：画像送信APIで送る、file：出力したメディアで届ける） */
    @XmlElement(name = "import_mode")
    private String importMode;

    /**
     * Each wrapper element groups repeated child elements, for example
     * <middle_categories><middle_category>…</middle_category></middle_categories>.
     */
    @XmlElementWrapper(name = "middle_categories")
    @XmlElement(name = "middle_category")
    private List<MiddleCategory> middleCategoryList = new ArrayList<>();

    /**
     * This is the syasyoku data that a photo refers to through syasyokuSeq.
     */
    @XmlElementWrapper(name = "syasyoku_list")
    @XmlElement(name = "syasyoku")
    private List<Syasyoku> syasyokuList = new ArrayList<>();

    /**
     * 中分類
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MiddleCategory {

        /**
         * seq is kept as text, as are all numeric values in this file.
         */
        @XmlElement(name = "seq")
        private String seq;

        @XmlElement(name = "name")
        private String name;

        /**
         * Photo type of the middle category, kept as text.
         */
        @XmlElement(name = "photo_type")
        private String photoType;

        /**
         * Sub events in document order.
         */
        @XmlElementWrapper(name = "sub_events")
        @XmlElement(name = "sub_event")
        private List<SubEvent> subEventList = new ArrayList<>();
    }

    /**
     * 撮影タイミング
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SubEvent {

        /**
         * Order of the sub event within its middle category.
         */
        @XmlElement(name = "seq")
        private String seq;

        @XmlElement(name = "name")
        private String name;

        /**
         * Photos of this sub event. Each photo may carry absentee_images, which reuse the element
         * name "image".
         */
        @XmlElementWrapper(name = "images")
        @XmlElement(name = "image")
        private List<Image> imageList = new ArrayList<>();
    }

    /**
     * 写植データ（縦横の写植画像とロゴ）
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Syasyoku {

        /**
         * The seq that Image.syasyokuSeq points to.
         */
        @XmlElement(name = "seq")
        private String seq;

        /**
         * Syasyoku images are told apart by Image.type.
         */
        @XmlElementWrapper(name = "images")
        @XmlElement(name = "image")
        private List<Image> imageList = new ArrayList<>();
    }

    /**
     * 送信する画像
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Image {

        /** 画像ID */
        @XmlElement(name = "id")
        private String id;

        /** 写植画像の種類（portrait、portrait_logo、landscape、landscape_logo） */
        @XmlElement(name = "type")
        private String type;

        /**
         * Order of the image within its list.
         */
        @XmlElement(name = "seq")
        private String seq;

        /** 注文全体の通し番号（写真とその代替写真） */
        @XmlElement(name = "index")
        private String index;

        /**
         * Name of the source file for the image.
         */
        @XmlElement(name = "file_name")
        private String fileName;

        /** 写真に入れる写植データのseq */
        @XmlElement(name = "syasyoku_seq")
        private String syasyokuSeq;

        /** 代替写真 */
        @XmlElementWrapper(name = "absentee_images")
        @XmlElement(name = "image")
        private List<Image> absenteeImageList;
    }
}
