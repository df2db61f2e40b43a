package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * net_event.xml：注文のイベントと撮影データの構成
 */
@XmlRootElement(name = "net_event")
@XmlAccessorType(XmlAccessType.FIELD)
public class NetEvent {
}
