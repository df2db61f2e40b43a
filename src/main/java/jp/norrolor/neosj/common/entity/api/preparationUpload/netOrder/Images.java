package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 商品の画像の一覧
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Images {

    /**
     * There is no wrapper, so the <image> elements sit directly inside the item's <images>. The
     * list is null until it is set or read.
     */
    @XmlElement(name = "image")
    private List<Image> imageList;
}
