package jp.norrolor.neosj.common.entity.api.okyakusama;

import lombok.Data;

/**
 * お客様番号取得の応答の結果
 */
@Data
public class OkyakusamaBangoResult {

    /** お客様番号 */
    private String okyakusamaBango;
}
