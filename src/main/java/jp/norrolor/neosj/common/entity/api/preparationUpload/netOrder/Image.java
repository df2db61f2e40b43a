/*
 * One image entry of an order item, with quantity and print options kept as text.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 商品の画像
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Image {

    /**
     * Image ID.
     */
    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "okyakusama_no")
    private String okyakusamaNo;

    @XmlElement(name = "customer_no")
    private String customerNo;

    /**
     * Quantity, kept as text.
     */
    @XmlElement(name = "quantity")
    private String quantity;

    @XmlElement(name = "date_print")
    private String datePrint;

    @XmlElement(name = "trim_indication")
    private String trimIndication;
}
