/*
 * Display-sample settings of an order item, all kept as text.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 展示見本
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class SampleItem {

    /**
     * Sample product ID.
     */
    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "template_id")
    private String templateId;

    @XmlElement(name = "paging")
    private String paging;

    @XmlElement(name = "web_up")
    private String webUp;

    /**
     * Sample-number mode.
     */
    @XmlElement(name = "sample_no_mode")
    private String sampleNoMode;
}
