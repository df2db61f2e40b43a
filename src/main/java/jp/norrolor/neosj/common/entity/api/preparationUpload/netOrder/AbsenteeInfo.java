/*
 * Placement of absentee photos inside a net_order item. All four values are kept as text.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 不在者の配置
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class AbsenteeInfo {

    /**
     * Border setting.
     */
    @XmlElement(name = "border")
    private String border;

    @XmlElement(name = "shape")
    private String shape;

    /**
     * Where absentee photos are placed.
     */
    @XmlElement(name = "position")
    private String position;

    @XmlElement(name = "margin")
    private String margin;
}
