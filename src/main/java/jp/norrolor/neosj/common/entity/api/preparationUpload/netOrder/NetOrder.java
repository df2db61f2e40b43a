/*
 * JAXB root of net_order.xml, read by field. It ties together the customer, the items, the
 * ID-photo data and the category data. It is a separate class from UploadOrder.NetOrder.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * net_order.xml：注文の内容
 */
@Data
@XmlRootElement(name = "net_order")
@XmlAccessorType(XmlAccessType.FIELD)
public class NetOrder {

    /**
     * Order ID.
     */
    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "type")
    private String type;

    /**
     * Order number issued by the application.
     */
    @XmlElement(name = "app_order_no")
    private String appOrderNo;

    /**
     * A null field is left out of the XML when the object is written.
     */
    @XmlElement(name = "events")
    private Events events;

    @XmlElement(name = "items")
    private Items items;

    @XmlElement(name = "shomei_info")
    private ShomeiInfo shomeiInfo;

    @XmlElement(name = "item_category_info")
    private ItemCategoryInfo itemCategoryInfo;
}
