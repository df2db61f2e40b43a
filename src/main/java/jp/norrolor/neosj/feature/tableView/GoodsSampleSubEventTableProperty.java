/*
 * Table row for one sub-event that holds the JavaFX properties its columns show, plus an edit copy
 * of the sub-event's goods sample setting. The copy is cloned, given a fresh id and marked as not
 * common, so edits go to the copy, and the caller takes it back through getSubEventSetting.
 * refresh rewrites the properties from the sub-event and the copy, and must be called again after
 * either of them changes.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * サブイベントごとの商品設定の一覧の行
 * <p>設定はサブイベントの設定の複製（新しいIDの個別設定）を編集する。</p>
 * <p>列：name、sampleNo、photoNumber、itemType、sampleItem、isAssembleMonitorJudge、isAssembleTrimming、isAssembleSyasyoku</p>
 */
public class GoodsSampleSubEventTableProperty {

    private final SubEvent subEvent;

    private final ItemInfoService itemInfoService;

    /** 編集中のサブイベント個別の設定（サブイベントに設定がなければnull） */
    private final GoodsSampleTypeSetting subEventSetting;

    private final StringProperty name = new SimpleStringProperty();
    private final StringProperty sampleNo = new SimpleStringProperty();
    private final SimpleIntegerProperty photoNumber = new SimpleIntegerProperty();
    private final StringProperty itemType = new SimpleStringProperty();
    private final StringProperty sampleItem = new SimpleStringProperty();
    private final StringProperty isAssembleMonitorJudge = new SimpleStringProperty();
    private final StringProperty isAssembleTrimming = new SimpleStringProperty();
    private final StringProperty isAssembleSyasyoku = new SimpleStringProperty();

    public GoodsSampleSubEventTableProperty(SubEvent subEvent, ItemInfoService itemInfoService) {
        this.subEvent = subEvent;
        this.itemInfoService = itemInfoService;
        GoodsSampleTypeSetting setting = subEvent.getGoodsSampleTypeSetting();
        if (setting != null) {
            // A new id and the not-common flag make the clone a separate individual setting; a
            // sub-event without a setting leaves the field null.
            setting = setting.clone();
            setting.resetId();
            setting.setCommonSetting(false);
        }
        this.subEventSetting = setting;
        // Fills the properties once at construction.
        refresh();
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public GoodsSampleTypeSetting getSubEventSetting() {
        return subEventSetting;
    }

    /**
     * 設定の表示を更新する
     */
    public void refresh() {
        name.set(subEvent.getName());
        int min = subEvent.getMinSampleNumber();
        int max = subEvent.getMaxSampleNumber();
        // 0 means no sample number and shows empty text; equal bounds show one number, e.g. 3 and
        // 3 give 3, while 3 and 5 give 3～5.
        sampleNo.set(min == 0 ? "" : min == max ? String.valueOf(min) : min + "～" + max);
        // Counted when refresh runs; the value does not follow later photo changes by itself.
        photoNumber.set((int) subEvent.getAllOrderPhotoInfoStream().count());
        // Without a setting, the five setting columns are left as they are, which is null on a new
        // row.
        if (subEventSetting == null) {
            return;
        }
        itemType.set(getDisplayName(subEventSetting.getItemId()));
        sampleItem.set(getDisplayName(subEventSetting.getSampleItemId()));
        isAssembleMonitorJudge.set(subEventSetting.isAssembleMonitorJudge() ? "する" : "しない");
        // Assemble trimming wins over self trimming; しない is shown only when both are false.
        isAssembleTrimming.set(subEventSetting.isAssembleTrimming() ? "する" : subEventSetting.isSelfTrimming() ? "自分で" : "しない");
        isAssembleSyasyoku.set(subEventSetting.isAssembleSyasyoku() ? "する" : "しない");
    }

    private String getDisplayName(String itemId) {
        Item item = itemInfoService.getItemById(itemId);
        // A null from the item lookup shows as empty text.
        return item == null ? "" : item.getDisplayName();
    }

    /**
     * Accessors named xxxProperty follow the JavaFX bean convention, so a column can find each one
     * by the names listed for this row.
     */
    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty sampleNoProperty() {
        return sampleNo;
    }

    public SimpleIntegerProperty photoNumberProperty() {
        return photoNumber;
    }

    public StringProperty itemTypeProperty() {
        return itemType;
    }

    public StringProperty sampleItemProperty() {
        return sampleItem;
    }

    public StringProperty isAssembleMonitorJudgeProperty() {
        return isAssembleMonitorJudge;
    }

    public StringProperty isAssembleTrimmingProperty() {
        return isAssembleTrimming;
    }

    public StringProperty isAssembleSyasyokuProperty() {
        return isAssembleSyasyoku;
    }
}
