/*
 * Customer element of net_order.xml.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 注文のお客様
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Events {

    /**
     * Customer number, kept as text.
     */
    @XmlElement(name = "okyakusama_no")
    private String okyakusamaNo;
}
