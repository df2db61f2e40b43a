/*
 * Upload-complete reply: the common response fields plus a result holding the accepted order.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import javax.xml.bind.annotation.XmlRootElement;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

import lombok.Getter;
import lombok.Setter;

/**
 * アップロード完了の応答
 */
@Getter
@Setter
@XmlRootElement(name = "response")
public class ApiCompleteUploadResponse extends CommonResponse {

    /**
     * This stays null when the reply has no result element.
     */
    private CompleteUploadResponseResult result;
}
