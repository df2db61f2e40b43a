/*
 * Works out which service items, display sample items, background colours and layouts an order may
 * offer, by filtering the item master held by ItemInfoService. The order's menu type fixes the
 * candidate items. The basic default config chosen for that menu type in the constructor can hide
 * further items. The public list methods pass photo type and assembly flags to getServiceItemList,
 * or filter the sample-item list by the selected service item.
 */
package jp.norrolor.neosj.feature.goodsSample;

import java.util.List;
import java.util.stream.Collectors;

import javafx.util.StringConverter;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfigHolder;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * 商品・展示見本の選択肢を注文のメニューと基本設定から求めるサービス
 */
public class GoodsSampleSettingService {

    /**
     * Each service has its own ItemInfoService instance, but the master list it scans is static
     * and shared.
     */
    private final ItemInfoService itemInfoService = new ItemInfoService();

    private final MenuType menuType;

    /** 商品の選択肢を絞る基本設定（メニューに設定がなければnull） */
    private final GoodsSampleConfigHolder goodsConfig;

    public GoodsSampleSettingService(Order order) {
        this.menuType = order.getMenuType();
        // The config is loaded once per service, so later changes to the basic settings are not
        // seen by an existing instance.
        BasicDefaultConfig config = BasicDefaultConfig.load();
        // The menu checks are tried in this order, so a menu type that passes more than one check
        // gets the first matching config.
        if (menuType.isSnaSeries()) {
            goodsConfig = config.getSnaSeriesConfig();
        } else if (menuType.isOmakase()) {
            goodsConfig = config.getOmakaseConfig();
        } else if (menuType.isGroupPhoto()) {
            goodsConfig = config.getGroupPhotoConfig();
        } else {
            goodsConfig = null;
        }
    }

    public ItemInfoService getItemInfoService() {
        return itemInfoService;
    }

    public StringConverter<Item> getItemConverter() {
        return itemInfoService.getItemConverter();
    }

    public StringConverter<Type> getTypeConverter() {
        return itemInfoService.getTypeConverter();
    }

    public Item getItemById(String id) {
        return itemInfoService.getItemById(id);
    }

    public Template getItemTemplateById(String itemId) {
        return itemInfoService.getItemTemplateById(itemId);
    }

    public List<Item> getSnaOmakaseSeriesSnapItemList() {
        // Snap lists apply no assembly constraint, so all three flags are false.
        return getServiceItemList(PhotoType.SNAP, false, false, false);
    }

    public List<Item> getSnaOmakaseSeriesGroupItemList(boolean isAssembleSyasyoku, boolean isAssembleTrimming,
            boolean isAssembleMonitorJudge) {
        return getServiceItemList(PhotoType.GROUP, isAssembleSyasyoku, isAssembleTrimming, isAssembleMonitorJudge);
    }

    public List<Item> getGroupPhotoItemList(boolean isAssembleSyasyoku, boolean isAssembleTrimming,
            boolean isAssembleMonitorJudge) {
        return getServiceItemList(PhotoType.GROUP_PHOTO, isAssembleSyasyoku, isAssembleTrimming, isAssembleMonitorJudge);
    }

    /**
     * @return 写真区分のサービス商品（証明写真・デジカメプリント・クイックアップロード）
     */
    public List<Item> getItemList(PhotoType photoType) {
        return getServiceItemList(photoType, false, false, false);
    }

    /**
     * 組み込む処理に対応し、基本設定で使うとしたサービス商品
     */
    private List<Item> getServiceItemList(PhotoType photoType, boolean isAssembleSyasyoku,
            boolean isAssembleTrimming, boolean isAssembleMonitorJudge) {
        // In the first filter, each true flag requires the item to support that processing, and a
        // false flag lets any item pass; for example, trimming true with the others false keeps
        // only items whose isTrimming is true. In the second filter, an item missing from the
        // config's map counts as used, and only an explicit false hides it. With no config for the
        // menu, nothing is hidden.
        return itemInfoService.getServiceItemList(menuType, photoType).stream()
                .filter(i -> (!isAssembleSyasyoku || i.isSyasyoku()) && (!isAssembleTrimming || i.isTrimming())
                        && (!isAssembleMonitorJudge || i.isMonitorJudge()))
                .filter(i -> goodsConfig == null
                        || goodsConfig.getGoodsSampleConfig(photoType).getUseItemSelectedMap().getOrDefault(i.getId(), true))
                .collect(Collectors.toList());
    }

    /**
     * @return サービス商品に付けられる、プリント方式と表示形式に合う展示見本商品（商品未選択なら空）
     */
    public List<Item> getSnaOmakaseSeriesSampleItemList(String itemId, PrintType printType,
            DisplaySampleType displaySampleType, PhotoType photoType) {
        // A sample item qualifies only if it lists itemId among its service items, has exactly the
        // given print type, and supports the display sample type.
        return itemInfoService.getSampleItemList(menuType, photoType).stream()
                .filter(i -> i.getServiceItemIdList().contains(itemId) && i.getPrintType() == printType
                        && i.getDisplaySampleTypeList().contains(displaySampleType))
                .collect(Collectors.toList());
    }

    /**
     * @return 展示見本商品の背景色（商品未選択なら空）
     */
    public List<Type> getSnaOmakaseSeriesBackgroundColorList(Item sampleItem, PhotoType photoType) {
        // A null sample item gives an empty, unmodifiable list.
        return sampleItem == null ? List.of() : sampleItem.getBackgroundColorList();
    }

    /**
     * @return スナップ商品が写植を含むか
     */
    public boolean isSnapSyasyokuItem(Item item) {
        return item.isSyasyoku();
    }

    /**
     * @return 展示見本商品の、表示形式と背景色に合うレイアウト。なければnull
     */
    public Template getSampleItemTemplateById(String sampleItemId, DisplaySampleType displaySampleType,
            String backgroundColorId) {
        Item sampleItem = itemInfoService.getItemById(sampleItemId);
        // An unknown sample id gives null.
        if (sampleItem == null) {
            return null;
        }
        // The first template in list order that matches wins. A template without a background
        // colour id matches any colour, so if it comes first it beats an exact colour match.
        return sampleItem.getTemplateList().stream()
                .filter(t -> t.getDisplaySampleType() == displaySampleType
                        && (t.getBackgroundColorId() == null || t.getBackgroundColorId().equals(backgroundColorId)))
                .findFirst().orElse(null);
    }

    /**
     * @return 集合写真のサービス商品に付く展示見本商品。なければnull
     */
    public Item getGroupPhotoSampleItemByServiceItemId(String serviceItemId) {
        // Returns the first sample item in master order whose service item list contains the id.
        return itemInfoService.getSampleItemList(menuType, PhotoType.GROUP_PHOTO).stream()
                .filter(i -> i.getServiceItemIdList().contains(serviceItemId))
                .findFirst().orElse(null);
    }
}
