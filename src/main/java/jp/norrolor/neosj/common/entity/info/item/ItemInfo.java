/*
 * Root of the item master XML: an itemInfo element whose repeated item children fill itemList,
 * which stays empty rather than null when there are none.
 */
package jp.norrolor.neosj.common.entity.info.item;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 品目マスタ
 */
@Data
@XmlRootElement(name = "itemInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemInfo {

    @XmlElement(name = "item")
    private List<Item> itemList = new ArrayList<>();
}
