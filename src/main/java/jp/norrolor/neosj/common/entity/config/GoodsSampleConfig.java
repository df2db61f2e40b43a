/*
 * Defaults for product and sample choices, saved to a dat file. The constructor and
 * fillNonNullFields give every object field except itemId a non-null value, so callers may unbox
 * without checks. itemId stays null to mean no selection.
 */
package jp.norrolor.neosj.common.entity.config;

import java.util.HashMap;
import java.util.Map;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;

import lombok.Data;

/**
 * 写真区分ごとの商品・見本の既定値
 */
@Data
public class GoodsSampleConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    private Boolean isAssembleSyasyoku;
    private Boolean isAssembleTrimming;
    private Boolean isSelfTrimming;
    private Boolean isAssembleMonitorJudge;
    /** 既定の商品ID（未選択はnull） */
    private String itemId;
    private AbsenteeFrame absenteeFrame;
    private AbsenteePosition absenteePosition;
    private DisplaySampleType displaySampleType;
    /**
     * This primitive is not handled by fillNonNullFields and defaults to false, also for files
     * that lack it.
     */
    private boolean isPagingBySubEvent;
    private PrintTypeSelection printTypeSelection;
    /** 商品ID → 選択肢に出すか */
    private Map<String, Boolean> useItemSelectedMap;

    public GoodsSampleConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // Each line keeps a stored value and replaces only null. For example, a stored FALSE stays
        // FALSE.
        isAssembleSyasyoku = nvl(isAssembleSyasyoku, Boolean.TRUE);
        isAssembleTrimming = nvl(isAssembleTrimming, Boolean.TRUE);
        isSelfTrimming = nvl(isSelfTrimming, Boolean.FALSE);
        isAssembleMonitorJudge = nvl(isAssembleMonitorJudge, Boolean.TRUE);
        absenteeFrame = nvl(absenteeFrame, AbsenteeFrame.SQUARE);
        absenteePosition = nvl(absenteePosition, AbsenteePosition.RIGHT_TO_LEFT);
        displaySampleType = nvl(displaySampleType, DisplaySampleType.IMPOSITION);
        printTypeSelection = nvl(printTypeSelection, PrintTypeSelection.SELECTABLE);
        // A new HashMap is created only when the map is null, so each object gets its own map.
        useItemSelectedMap = nvlGet(useItemSelectedMap, HashMap::new);
    }
}
