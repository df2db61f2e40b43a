package jp.norrolor.neosj.common.entity.api.completeUpload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * オーダーシートのURL
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Receipt {

    /** URL */
    @XmlValue
    private String value;

    /** 形式（pdfなど） */
    @XmlAttribute
    private String format;
}
