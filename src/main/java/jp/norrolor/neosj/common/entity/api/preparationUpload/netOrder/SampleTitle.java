/*
 * Display-sample title of an order item.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 展示見本のタイトル
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class SampleTitle {

    @XmlElement(name = "type")
    private String type;

    /**
     * A null title is written as an element with xsi:nil="true" instead of being left out.
     */
    @XmlElement(name = "title", nillable = true)
    private String title;
}
