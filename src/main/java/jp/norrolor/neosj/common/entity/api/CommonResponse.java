/*
 * JAXB root "response" holding the fields every server reply shares, with an error check and an
 * error text.
 */
package jp.norrolor.neosj.common.entity.api;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 受注サーバーの応答（共通部分）
 * <p>処理結果 "0"：正常、"10"：要求確認、それ以外：エラー。</p>
 */
@Data
@XmlRootElement(name = "response")
public class CommonResponse {

    /** 処理結果 */
    private String processResult;

    /** 結果コード（A0205、A2023、E2014など） */
    private String resultCode;

    /** メッセージ */
    private String message;

    public boolean isError() {
        // "0" and "10" count as success. Any other value, including a null processResult, counts
        // as an error.
        return !"0".equals(processResult) && !"10".equals(processResult);
    }

    /**
     * @return 画面に出すエラーメッセージ
     */
    public String getDisplayErrorMessage() {
        // For example, message "X" and code "E2014" give "X(E2014)". A null part prints as "null".
        return String.format("%s(%s)", message, resultCode);
    }
}
