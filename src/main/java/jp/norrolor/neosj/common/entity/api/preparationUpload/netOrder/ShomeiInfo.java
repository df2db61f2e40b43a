/*
 * Wrapper for the ID-photo entries, one per size.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 証明写真の情報
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ShomeiInfo {

    /**
     * Each <item> sits directly under <shomei_info>.
     */
    @XmlElement(name = "item")
    private List<ShomeiInfoItem> itemList;
}
