/*
 * Wraps the accepted order inside the upload-complete result.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import lombok.Data;

/**
 * アップロード完了の応答の結果
 */
@Data
public class CompleteUploadResponseResult {

    private CompleteUploadOrder order;
}
