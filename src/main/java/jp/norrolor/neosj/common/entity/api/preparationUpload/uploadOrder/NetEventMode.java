package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * イベントの登録方法
 */
@XmlEnum
public enum NetEventMode {
    /** 新規登録 */
    @XmlEnumValue("new")
    NEW
}
