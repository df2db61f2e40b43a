/*
 * Binds one product entry of the item master from XML through its fields. Scalar values come from
 * attributes, and repeated child elements such as menu, template, itemString and backgroundColor
 * fill lists. Sizes are in millimetres. The lists tie a product to the menus it serves, its
 * layouts, its typesetting text areas and its surface or background choices.
 */
package jp.norrolor.neosj.common.entity.info.item;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;

import lombok.Data;

/**
 * 品目マスタの商品（サービス商品と展示見本商品）
 * <p>サイズはmm。itemSize1が長辺、itemSize2が短辺。</p>
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

    /**
     * JAXB builds the object with the no-arg constructor and sets only what the XML contains, so
     * an omitted attribute keeps its initial value. Lists stay empty, valid stays true, the other
     * booleans stay false and Integer or object fields stay null.
     */
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String displayName;

    /** 写真区分 */
    @XmlAttribute
    private PhotoType photoType;

    /** 使えるメニュー */
    @XmlElement(name = "menu")
    private List<MenuType> menuList = new ArrayList<>();

    /** 展示見本商品か */
    @XmlAttribute
    private boolean sample;

    /** 現在選べる商品か */
    @XmlAttribute
    private boolean valid = true;

    /** 出力サイズ名（L、2L、六切など） */
    @XmlAttribute
    private String itemSizeName;

    /** 長辺(mm) */
    @XmlAttribute
    private int itemSize1;

    /** 短辺(mm) */
    @XmlAttribute
    private int itemSize2;

    /** フチ幅(mm)。フチなしはnull */
    @XmlAttribute
    private Integer itemMrg;

    /** 商品区分（424：補正しない） */
    @XmlAttribute
    private Integer itemType;

    /** 写植を組み込める */
    @XmlAttribute
    private boolean syasyoku;

    /** トリミングを組み込める */
    @XmlAttribute
    private boolean trimming;

    /** モニター判定を組み込める */
    @XmlAttribute
    private boolean monitorJudge;

    /** 展示見本のプリント方式 */
    @XmlAttribute
    private PrintType printType;

    /** 展示見本の表示形式 */
    @XmlElement(name = "displaySampleType")
    private List<DisplaySampleType> displaySampleTypeList = new ArrayList<>();

    /** 展示見本を付けられるサービス商品のID */
    @XmlElement(name = "serviceItemId")
    private List<String> serviceItemIdList = new ArrayList<>();

    /** 面質 */
    @XmlElement
    private Type surface;

    /** 写植の文字領域（向きごと） */
    @XmlElement(name = "itemString")
    private List<ItemString> itemStringList = new ArrayList<>();

    /** レイアウト */
    @XmlElement(name = "template")
    private List<Template> templateList = new ArrayList<>();

    /** 展示見本の背景色 */
    @XmlElement(name = "backgroundColor")
    private List<Type> backgroundColorList = new ArrayList<>();
}
