/*
 * An id and name pair read from XML attributes; Item uses it for its surface and its background
 * colour choices.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * 商品の選択肢（面質、背景色）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Type {

    @XmlAttribute
    private String id;

    @XmlAttribute
    private String name;
}
