/*
 * One item element of net_order.xml, read by field. It combines the product, the sample, the
 * options, the images and the absentee placement.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 注文の商品（サブイベントごと）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

    /**
     * Order of the item, kept as text.
     */
    @XmlElement(name = "seq")
    private String seq;

    /**
     * Product ID.
     */
    @XmlElement(name = "id")
    private String id;

    /**
     * Template ID for the product.
     */
    @XmlElement(name = "template_id")
    private String templateId;

    @XmlElement(name = "quantity")
    private String quantity;

    /**
     * The nested object stays null when the element is absent.
     */
    @XmlElement(name = "sample_item")
    private SampleItem sampleItem;

    @XmlElement(name = "sample_title")
    private SampleTitle sampleTitle;

    @XmlElement(name = "monitor_judge")
    private String monitorJudge;

    @XmlElement(name = "trimming")
    private String trimming;

    @XmlElement(name = "string_image")
    private String stringImage;

    @XmlElement(name = "options")
    private Options options;

    /**
     * Images of this item.
     */
    @XmlElement(name = "images")
    private Images images;

    @XmlElement(name = "absentee_info")
    private AbsenteeInfo absenteeInfo;
}
