package jp.norrolor.neosj.common.entity.order.event;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import lombok.Data;

/**
 * 入稿するイベント
 */
@Data
public class Event implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** イベントID */
    private String id;

    /** イベント名 */
    private String name;

    /** イベント種別 */
    private EventType eventType = EventType.WEB;

    /** ネット販売を利用するか */
    private Boolean webUseFlg = Boolean.FALSE;

    @Override
    public void fillNonNullFields() {
        eventType = nvl(eventType, EventType.WEB);
        webUseFlg = nvl(webUseFlg, Boolean.FALSE);
    }
}
