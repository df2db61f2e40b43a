/*
 * Reply to the customer-number request: the common response fields plus a result with the number.
 */
package jp.norrolor.neosj.common.entity.api.okyakusama;

import javax.xml.bind.annotation.XmlRootElement;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

import lombok.Getter;
import lombok.Setter;

/**
 * お客様番号取得の応答
 */
@Getter
@Setter
@XmlRootElement(name = "response")
public class ApiGetOkyakusamaBangoResponse extends CommonResponse {

    /**
     * This stays null when the reply has no result element.
     */
    private OkyakusamaBangoResult result;
}
