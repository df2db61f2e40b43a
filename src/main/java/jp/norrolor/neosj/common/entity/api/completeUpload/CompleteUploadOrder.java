package jp.norrolor.neosj.common.entity.api.completeUpload;

import lombok.Data;

/**
 * 受け付けた注文
 */
@Data
public class CompleteUploadOrder {

    /** 注文ラボ番号 */
    private String orderLabNo;

    /** 注文日時（yyyy-MM-dd HH:mm:ss） */
    private String orderDate;

    /** オーダーシート */
    private Receipt receipt;
}
