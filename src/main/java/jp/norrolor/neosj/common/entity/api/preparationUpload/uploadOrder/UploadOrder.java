/*
 * JAXB root of upload_order.xml, read by field. It names the order, its event and its net order.
 * Every level is created with the object, so a new UploadOrder can be filled through
 * getOrder().getNetEvent() without null checks. The nested NetEvent and NetOrder are separate
 * classes from those of the same name in other packages.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * upload_order.xml：アップロードする注文の識別情報
 */
@Data
@XmlRootElement(name = "upload_order")
@XmlAccessorType(XmlAccessType.FIELD)
public class UploadOrder {

    /**
     * Starts as an empty Order, never as null, unless it is replaced later.
     */
    @XmlElement(name = "order")
    private Order order = new Order();

    /**
     * 注文
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Order {

        /** アプリ注文ID */
        @XmlElement(name = "id")
        private String id;

        /**
         * Starts as an empty NetEvent.
         */
        @XmlElement(name = "net_event")
        private NetEvent netEvent = new NetEvent();

        /**
         * Starts as an empty NetOrder.
         */
        @XmlElement(name = "net_order")
        private NetOrder netOrder = new NetOrder();
    }

    /**
     * 注文のイベント
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class NetEvent {

        /** イベントID */
        @XmlElement(name = "id")
        private String id;

        @XmlElement(name = "mode")
        private NetEventMode mode;

        /**
         * Because this is an Integer, null leaves the element out of the XML.
         */
        @XmlElement(name = "okyakusama_bango")
        private Integer okyakusamaBango;
    }

    /**
     * 注文のネット注文
     */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class NetOrder {

        /** ネット注文ID */
        @XmlElement(name = "id")
        private String id;
    }
}
