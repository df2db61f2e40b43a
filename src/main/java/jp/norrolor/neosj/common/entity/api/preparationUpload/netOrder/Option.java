package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * 商品のオプション（1：データディスク、2：ダウンロード）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Option {

    /**
     * The element's text content, for example <option>1</option> gives "1".
     */
    @XmlValue
    private String value;
}
