/*
 * One layout entry of a product, read from XML attributes: an id and, for display samples, a
 * display format and a background colour id, each null when omitted.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;

import lombok.Data;

/**
 * 商品のレイアウト
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Template {

    @XmlAttribute
    private String id;

    /** 展示見本の表示形式（サービス商品はnull） */
    @XmlAttribute
    private DisplaySampleType displaySampleType;

    /** 展示見本の背景色ID（背景色を選ばない場合はnull） */
    @XmlAttribute
    private String backgroundColorId;
}
