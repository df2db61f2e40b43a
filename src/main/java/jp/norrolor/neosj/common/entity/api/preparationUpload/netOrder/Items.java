/*
 * Wrapper for the item entries in net_order.xml.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 注文の商品の一覧
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {

    /**
     * There is no wrapper element, so each <item> sits directly under <items>.
     */
    @XmlElement(name = "item")
    private List<Item> itemList;
}
