/*
 * One shop, bound from the id and name attributes of the shop element that ShopInfo reads.
 */
package jp.norrolor.neosj.common.entity.info.shop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * ショップ
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Shop {

    /** ショップID（画像IDの先頭に付く） */
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String name;
}
