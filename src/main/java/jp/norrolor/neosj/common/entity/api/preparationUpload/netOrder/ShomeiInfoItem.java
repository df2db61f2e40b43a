/*
 * ID-photo settings for one size, all kept as text.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 証明写真のサイズごとの情報
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ShomeiInfoItem {

    /**
     * Size ID.
     */
    @XmlElement(name = "id")
    private String id;

    /**
     * The XML name comes from this annotation, because access is by field and not through the
     * Lombok getter name.
     */
    @XmlElement(name = "y_offset")
    private String yOffset;

    /**
     * Face size, kept as text.
     */
    @XmlElement(name = "face_size")
    private String faceSize;

    @XmlElement(name = "punching")
    private String punching;

    @XmlElement(name = "seal_pasting")
    private String sealPasting;

    @XmlElement(name = "class_card")
    private String classCard;

    @XmlElement(name = "school_badge_trimming_type")
    private String schoolBadgeTrimmingType;

    @XmlElement(name = "margin_trimming_type")
    private String marginTrimmingType;

    /**
     * File-name printing setting.
     */
    @XmlElement(name = "file_name_print")
    private String fileNamePrint;
}
