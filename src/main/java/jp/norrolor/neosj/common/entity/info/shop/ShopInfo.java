/*
 * Reads shop details from shopInfo.xml, resolved in this class's package on the classpath; the
 * root holds a single shop element.
 */
package jp.norrolor.neosj.common.entity.info.shop;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * ショップ情報（同梱の shopInfo.xml）
 */
@Data
@XmlRootElement(name = "shopInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShopInfo {

    @XmlElement
    private Shop shop;

    /**
     * Each call parses the resource again, and nothing is cached.
     */
    public static ShopInfo load() {
        return JAXB.unmarshal(ShopInfo.class.getResource("shopInfo.xml"), ShopInfo.class);
    }
}
