/*
 * Wrapper for the category_info entries in net_order.xml.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 写真区分ごとの分類情報の一覧
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemCategoryInfo {

    @XmlElement(name = "category_info")
    private List<CategoryInfo> categoryInfoList;
}
