/*
 * One category_info entry of net_order.xml, read by field, with every value kept as text.
 * @XmlSeeAlso adds CategoryInfoForGroup to the JAXB context, so entries in the same list may be of
 * that subclass.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import lombok.Data;

/**
 * 写真区分ごとの分類情報
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(CategoryInfoForGroup.class)
public class CategoryInfo {

    /**
     * Order of the entry among the categories.
     */
    @XmlElement(name = "seq")
    private String seq;

    /**
     * Category type.
     */
    @XmlElement(name = "type")
    private String type;

    /**
     * Number of images, kept as text.
     */
    @XmlElement(name = "image_num")
    private String imageNum;

    /**
     * Product ID for this category.
     */
    @XmlElement(name = "item_id")
    private String itemId;

    /**
     * Monitor-judge setting.
     */
    @XmlElement(name = "monitor_judge")
    private String monitorJudge;

    @XmlElement(name = "subevent_settings")
    private String subeventSettings;

    /**
     * Start of the sample number range, paired with end_sample_no.
     */
    @XmlElement(name = "start_sample_no")
    private String startSampleNo;

    @XmlElement(name = "end_sample_no")
    private String endSampleNo;

    /**
     * Product ID used for the display sample.
     */
    @XmlElement(name = "sample_item_id")
    private String sampleItemId;

    @XmlElement(name = "sample_type")
    private String sampleType;

    @XmlElement(name = "print_type")
    private String printType;

    /**
     * Paging setting.
     */
    @XmlElement(name = "paging")
    private String paging;

    @XmlElement(name = "absentee_shape")
    private String absenteeShape;

    @XmlElement(name = "string_image_trimming")
    private String stringImageTrimming;

    @XmlElement(name = "seal_pasting")
    private String sealPasting;

    @XmlElement(name = "punching")
    private String punching;

    @XmlElement(name = "file_name_print")
    private String fileNamePrint;

    @XmlElement(name = "class_card")
    private String classCard;

    @XmlElement(name = "margin_trimming_type")
    private String marginTrimmingType;

    @XmlElement(name = "school_badge_trimming_type")
    private String schoolBadgeTrimmingType;

    @XmlElement(name = "dlinfo_print")
    private String dlinfoPrint;

    /**
     * Number of download days, kept as text.
     */
    @XmlElement(name = "downloadable_days")
    private String downloadableDays;
}
