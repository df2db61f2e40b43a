/*
 * One typesetting text area of a product, in millimetres, for a single photo direction; Item holds
 * a list of these. Every value is an Integer, so an attribute left out of the XML stays null.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * 商品の写植の文字領域（mm）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemString {

    /** 写真の向き（1：縦、2：横） */
    @XmlAttribute
    private Integer direction;

    @XmlAttribute
    private Integer width;

    @XmlAttribute
    private Integer height;

    @XmlAttribute
    private Integer marginTop;

    @XmlAttribute
    private Integer marginBottom;

    @XmlAttribute
    private Integer marginLeft;

    @XmlAttribute
    private Integer marginRight;
}
