/*
 * Builds the NetOrder upload structure from one Order in a single generate() call, using the send
 * info, event and goods sample setting read from the order in the constructor. generate() fills
 * the header, then one Item per sub event (or one per size for shomei sub events), then the shomei
 * size list, then one category entry for each common photo type setting that exists. Every builder
 * is private, reads only the shared final fields and the order, and returns new objects. Boolean
 * settings are sent as the strings "1" and "0", and codes are sent as strings.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.AbsenteeInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfoForGroup;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfoType;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Events;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Image;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Images;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Item;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ItemCategoryInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Items;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.NetOrder;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Option;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Options;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.SampleItem;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.SampleTitle;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ShomeiInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ShomeiInfoItem;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

public class NetOrderGenerator {

    /**
     * 撮影データ単位のデータを連携用の形に変換するクラス
     */
    public NetOrderGenerator(Order order) {
        // The order's parts are read once here, but the builders still call order directly for its
        // menu type, sub event lists and sample number mode.
        this.order = order;
        this.sendOrderInfo = order.getSendOrderInfo();
        this.orderEvent = order.getEvent();
        this.setting = order.getGoodsSampleSetting();
        // The service is built from the same order and is used only to look up an item template by
        // item id for Item.templateId.
        this.service = new GoodsSampleSettingService(order);
    }

    private final Order order;
    private final SendOrderInfo sendOrderInfo;
    private final Event orderEvent;
    private final GoodsSampleSetting setting;
    private final GoodsSampleSettingService service;

    /**
     * The header uses the send info ids and the menu-based type, and then the three builders run
     * independently. ShomeiInfo is left null when the order has no common shomei setting.
     */
    public NetOrder generate() {
        NetOrder netOrder = new NetOrder();
        netOrder.setId(sendOrderInfo.getNetOrderId());
        netOrder.setType(getNetOrderType());
        netOrder.setAppOrderNo(sendOrderInfo.getAppOrderId());
        netOrder.setEvents(new Events());
        // The same okyakusama number is written again on every Image in createNetOrderImage.
        netOrder.getEvents().setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));
        netOrder.setItems(createItems());
        netOrder.setShomeiInfo(createShomeiInfo());
        netOrder.setItemCategoryInfo(createItemCategoryInfo());
        return netOrder;
    }

    private ItemCategoryInfo createItemCategoryInfo() {
        ItemCategoryInfo itemCategoryInfo = new ItemCategoryInfo();
        itemCategoryInfo.setCategoryInfoList(createCategoryInfoList());
        return itemCategoryInfo;
    }


    /**
     * Category entries follow a fixed photo type order (SNAP, GROUP, SHOMEI, DIGICAME,
     * GROUP_PHOTO), and missing common settings are skipped. For example, with only GROUP and
     * SHOMEI present the result is two entries with seq 1 and 2.
     */
    private List<CategoryInfo> createCategoryInfoList() {
        List<GoodsSampleTypeSetting> commonSettingList = new ArrayList<GoodsSampleTypeSetting>();
        if (setting.getCommonTypeSetting(PhotoType.SNAP) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.SNAP));
        }
        if (setting.getCommonTypeSetting(PhotoType.GROUP) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.GROUP));
        }
        if (setting.getCommonTypeSetting(PhotoType.SHOMEI) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.SHOMEI));
        }
        if (setting.getCommonTypeSetting(PhotoType.DIGICAME) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.DIGICAME));
        }
        if (setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO));
        }
        // The AtomicInteger is a counter that the lambda can change, since a captured local int
        // cannot be changed. The stream is sequential, so seq follows the list order.
        AtomicInteger seq = new AtomicInteger(1);
        return commonSettingList
                .stream()
                .map(c -> createCategoryInfo(c, seq.getAndIncrement()))
                .collect(Collectors.toList());
    }

    private CategoryInfo createCategoryInfo(GoodsSampleTypeSetting commonSetting, int seq) {
        List<SubEvent> subEventList = order.getSubEventList(commonSetting.getPhotoType());

        // Counts every element of each sub event's getAllOrderPhotoInfoStream for this photo type,
        // summed over all of its sub events.
        String imageNum = String.valueOf(subEventList.stream()
                .flatMap(s -> s.getAllOrderPhotoInfoStream()).count());


        // The lowest of the sub events' minimum sample numbers, compared by their own compareTo.
        // orElse(null) covers an empty sub event list.
        String startSampleNo = String.valueOf(subEventList.stream()
                .map(s -> s.getMinSampleNumber())
                .min((o1, o2) -> {
                    return o1.compareTo(o2);
                })
                .orElse(null));

        // The highest of the sub events' maximum sample numbers, chosen the same way as the start
        // number.
        String endSampleNo = String.valueOf(subEventList.stream()
                .map(s -> s.getMaxSampleNumber())
                .max((o1, o2) -> {
                    return o1.compareTo(o2);
                })
                .orElse(null));


        // This is "1" when any sub event of this photo type uses a type setting whose id differs
        // from the common setting's id. For example, three sub events where one has its own
        // setting give "1".
        boolean hasSubEventSetting = subEventList.stream()
                .anyMatch(s -> !commonSetting.getId().equals(s.getGoodsSampleTypeSetting().getId()));

        CategoryInfoType categoryType = getCategoryType(commonSetting.getPhotoType());

        CategoryInfo categoryInfo;
        // GROUP categories need the CategoryInfoForGroup subclass; every other type uses the base
        // class.
        if (categoryType.anyMatch(CategoryInfoType.GROUP)) {
            categoryInfo = new CategoryInfoForGroup();
        } else {
            categoryInfo = new CategoryInfo();
        }
        categoryInfo.setSeq(String.valueOf(seq));
        categoryInfo.setType(categoryType.getCode());
        categoryInfo.setImageNum(imageNum);
        // For SHOMEI categories this item id is replaced later by the first size setting's item
        // id.
        categoryInfo.setItemId(commonSetting.getItemId());
        categoryInfo.setMonitorJudge(commonSetting.isAssembleMonitorJudge() ? "1" : "0");
        categoryInfo.setSubeventSettings(hasSubEventSetting ? "1" : "0");


        // Only the SNAP, GROUP and GROUP_PHOTO categories carry the sample number range.
        if (categoryType.anyMatch(CategoryInfoType.SNAP, CategoryInfoType.GROUP, CategoryInfoType.GROUP_PHOTO)) {
            categoryInfo.setStartSampleNo(startSampleNo);

            categoryInfo.setEndSampleNo(endSampleNo);
        }


        // The sample item, sample type, print type and paging by sub event are sent only for SNAP
        // and GROUP.
        if (categoryType.anyMatch(CategoryInfoType.SNAP, CategoryInfoType.GROUP)) {
            if (commonSetting.getSampleItemId() != null) {
                categoryInfo.setSampleItemId(commonSetting.getSampleItemId());
            }
            categoryInfo.setSampleType(commonSetting.getDisplaySampleType().getValue());
            categoryInfo.setPrintType(commonSetting.getPrintType().getValue());
            categoryInfo.setPaging(commonSetting.isPagingBySubEvent() ? "1" : "0");
        }

        // Absentee shape and string image trimming are skipped for quick upload menus, matching
        // createNetOrderItem and createAbsenteeInfo.
        if (categoryType.anyMatch(CategoryInfoType.GROUP, CategoryInfoType.GROUP_PHOTO) && !order.getMenuType().isQuickUpload()) {
            categoryInfo.setAbsenteeShape(commonSetting.getAbsenteeFrame().getCode());
            categoryInfo.setStringImageTrimming(getStringImageTrimming(commonSetting));
            // This runs after the shape is taken from the absentee frame, so a GROUP category with
            // complete data always sends shape "0".
            if (categoryType.anyMatch(CategoryInfoType.GROUP) && commonSetting.isCompleteData()) {
                categoryInfo.setAbsenteeShape("0");
            }
        }


        if (categoryType.anyMatch(CategoryInfoType.SHOMEI)) {
            ShomeiSetting shomeiSetting = commonSetting.getShomeiSetting();
            // get(0) needs at least one size setting; an empty list throws
            // IndexOutOfBoundsException.
            categoryInfo.setItemId(shomeiSetting.getSizeSettingList().get(0).getItemId());
            categoryInfo.setSealPasting(shomeiSetting.isSealPasting() ? "1" : "0");
            categoryInfo.setPunching(shomeiSetting.isPunching() ? "1" : "0");
            categoryInfo.setFileNamePrint(shomeiSetting.isFileNamePrint() ? "1" : "0");
            categoryInfo.setClassCard(shomeiSetting.isClassCardPrint() ? "1" : "0");
            categoryInfo.setMarginTrimmingType(shomeiSetting.getMarginTrimmingType().getCode());
            categoryInfo.setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType().getCode());
            // The flag is "1" only when getPrintFolderFileName returns exactly 1; any other value
            // gives "0".
            categoryInfo.setDlinfoPrint(shomeiSetting.getPrintFolderFileName() == 1 ? "1" : "0");
            // Without the download period config, downloadableDays is not set at all.
            if (ShomeiUtils.isDlPeriodConfigOn()) {
                categoryInfo.setDownloadableDays(shomeiSetting.getShomeiDownloadableDays().getDays());
            }
        }

        return categoryInfo;
    }


    /**
     * The code is picked from three flags, and assemble trimming is checked before self trimming.
     * With syasyoku on, the result is 1 (assemble), 6 (self) or 4 (neither). With it off, the
     * result is 2, 5 or 3. The parameter hides the setting field, so every check reads the given
     * type setting.
     */
    private String getStringImageTrimming(GoodsSampleTypeSetting setting) {
        final CategoryInfoType categoryType = getCategoryType(setting.getPhotoType());
        if (setting.isAssembleSyasyoku()) {
            if (setting.isAssembleTrimming()) {
                return "1";
            } else if (setting.isSelfTrimming()) {
                return "6";
            } else {
                return "4";
            }
        } else {
            if (setting.isAssembleTrimming()) {
                return "2";
            } else if (setting.isSelfTrimming()) {
                return "5";
            } else {
                // With no trimming flag, a GROUP or GROUP_PHOTO category with monitor judge on is
                // sent as "2" instead of "3".
                if (CategoryInfoType.GROUP.equals(categoryType)
                        && setting.isAssembleMonitorJudge()) {
                    return "2";
                } else if (CategoryInfoType.GROUP_PHOTO.equals(categoryType)
                        && setting.isAssembleMonitorJudge()) {
                    return "2";
                }
                return "3";
            }
        }
    }


    /**
     * Returns null without a common shomei setting. Otherwise it makes one entry per size setting
     * of each shomei sub event, in sub event order and then size order.
     */
    private ShomeiInfo createShomeiInfo() {
        GoodsSampleTypeSetting typeSetting = order.getGoodsSampleSetting()
                .getCommonTypeSetting(PhotoType.SHOMEI);
        if (typeSetting == null) {
            return null;
        }
        ShomeiInfo shomeiInfo = new ShomeiInfo();
        ShomeiSetting shomeiSetting = typeSetting.getShomeiSetting();

        // Ids, offsets and face sizes come from each sub event's sizes, while the print and
        // trimming flags all come from the common shomei setting.
        List<ShomeiInfoItem> itemList = order.getSubEventList(PhotoType.SHOMEI)
                .stream()
                .flatMap(s -> s.getGoodsSampleTypeSetting().getShomeiSetting().getSizeSettingList().stream())
                .map(sizeSetting -> {
                    return createNetOrderShomeiInfoItem(shomeiSetting, sizeSetting);
                })
                .collect(Collectors.toList());
        shomeiInfo.setItemList(itemList);

        return shomeiInfo;
    }

    /**
     * Y offset and face size are sent only when the common setting assembles the trimming and the
     * size does not mark that value as labo-side; otherwise the field stays unset.
     */
    private ShomeiInfoItem createNetOrderShomeiInfoItem(ShomeiSetting shomeiSetting, ShomeiSizeSetting sizeSetting) {

        ShomeiInfoItem item = new ShomeiInfoItem();
        item.setId(sizeSetting.getItemId());
        if (shomeiSetting.isAssembleTrimming() && !sizeSetting.isTopOffsetLabo()) {
            item.setYOffset(String.valueOf(sizeSetting.getTopOffset()));
        }
        if (shomeiSetting.isAssembleTrimming() && !sizeSetting.isFaceSizeLabo()) {
            item.setFaceSize(String.valueOf(sizeSetting.getFaceSize()));
        }
        item.setPunching(shomeiSetting.isPunching() ? "1" : "0");
        item.setSealPasting(shomeiSetting.isSealPasting() ? "1" : "0");
        item.setClassCard(shomeiSetting.isClassCardPrint() ? "1" : "0");
        item.setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType().getCode());
        item.setMarginTrimmingType(shomeiSetting.getMarginTrimmingType().getCode());
        item.setFileNamePrint(shomeiSetting.isFileNamePrint() ? "1" : "0");
        return item;
    }


    /**
     * アイテム情報の生成
     * <p>
     * 1SubEventあたり1つの必要があるものと、
     * 1SubEventあたり1個目のみに必要なものがある(テンプレート系)がアイテムごとの必要データまとめている
     */
    private Items createItems() {
        // Items are concatenated in getAllSubEvent order, so an Item's position follows its sub
        // event.
        Items items = new Items();


        List<Item> itemList = order.getAllSubEvent()
                .flatMap(s -> createNetOrderItemListBySubEvent(s).stream())
                .collect(Collectors.toList());
        items.setItemList(itemList);
        return items;
    }


    /**
     * A shomei sub event gives one Item per size setting, and every other sub event gives exactly
     * one Item.
     */
    private List<Item> createNetOrderItemListBySubEvent(SubEvent subEvent) {
        GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
        List<Item> itemList = new ArrayList<Item>();
        if (typeSetting.getPhotoType().isShomei()) {
            // The sizes of the shomei sub events before this one, whatever each one's size count.
            int seqBase = order.getSubEventList(PhotoType.SHOMEI).stream()
                    .takeWhile(s -> s != subEvent)
                    .mapToInt(s -> s.getGoodsSampleTypeSetting().getShomeiSetting().getSizeSettingList().size())
                    .sum();
            // i is the 1-based position of the size inside this sub event and is added to the
            // count of earlier sizes. takeWhile matches by identity, so the sub event must be the
            // same instance that getSubEventList returns.
            int i = 1;
            for (ShomeiSizeSetting sizeSetting : typeSetting.getShomeiSetting().getSizeSettingList()) {
                // The shared builder fills images, sample data and absentee info first; seq, id,
                // trimming, template id and quantity are then overwritten for this size.
                Item item = createNetOrderItem(subEvent);
                // Sequence numbers run on so each size of each shomei sub event gets its own
                // slot. After sub events with 3 and 1 sizes, i = 1..2 gives 5, 6.
                item.setSeq(String.valueOf(seqBase + i));

                item.setId(sizeSetting.getItemId());
                // Here trimming follows the shomei setting's assemble flag rather than the type
                // setting's flag used in createNetOrderItem; self trimming still comes from the
                // type setting.
                if (typeSetting.getShomeiSetting().isAssembleTrimming()) {
                    item.setTrimming("1");
                } else {
                    if (typeSetting.isSelfTrimming()) {
                        item.setTrimming("2");
                    } else {
                        item.setTrimming("0");
                    }
                }

                // The template is looked up by the size's item id, and the returned template is
                // used without a null check.
                item.setTemplateId(service.getItemTemplateById(sizeSetting.getItemId()).getId());
                item.setQuantity(String.valueOf(sizeSetting.getQuantity()));


                // Options is created only when at least one option applies, so most sizes send
                // none. Option "1" means a data disc and "2" means a DL card or DL only, and they
                // are added in that order when both apply.
                if (typeSetting.getShomeiSetting().isCreateDataDisc() || sizeSetting.isDlCard() || sizeSetting.isDlOnly()) {
                    Options options = new Options();
                    List<Option> optionList = new ArrayList<>();

                    if (typeSetting.getShomeiSetting().isCreateDataDisc()) {
                        Option option = new Option();
                        option.setValue("1");
                        optionList.add(option);
                    }

                    if (sizeSetting.isDlCard() || sizeSetting.isDlOnly()) {
                        Option option = new Option();
                        option.setValue("2");
                        optionList.add(option);
                    }
                    options.setOptionList(optionList);
                    item.setOptions(options);
                }


                itemList.add(item);
                ++i;
            }
        } else {
            itemList.add(createNetOrderItem(subEvent));
        }
        return itemList;
    }


    /**
     * Seq comes from the sub event itself. The id and template id are set only when the type
     * setting has an item id, and quantity is always "1" here.
     */
    private Item createNetOrderItem(SubEvent subEvent) {
        GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
        Item item = new Item();
        item.setSeq(String.valueOf(subEvent.getSeq()));
        if (typeSetting.getItemId() != null) {
            item.setId(typeSetting.getItemId());
            item.setTemplateId(service.getItemTemplateById(typeSetting.getItemId()).getId());
        }
        item.setQuantity("1");

        item.setSampleItem(createSampleItem(typeSetting));
        // The sample title depends on the global setting being present, which createSampleTitle
        // needs.
        if (setting.getGlobalSetting() != null) {
            item.setSampleTitle(createSampleTitle());
        }
        item.setMonitorJudge(typeSetting.isAssembleMonitorJudge() ? "1" : "0");
        // The same trimming code set is used as for shomei sizes: 1 for assemble, 2 for self and 0
        // otherwise, and assemble takes priority.
        if (typeSetting.isAssembleTrimming()) {
            item.setTrimming("1");
        } else if (typeSetting.isSelfTrimming()) {
            item.setTrimming("2");
        } else {
            item.setTrimming("0");
        }
        if (!order.getMenuType().isQuickUpload()) {
            item.setStringImage(typeSetting.isAssembleSyasyoku() ? "1" : "0");
        }
        item.setImages(createImages(subEvent));
        item.setAbsenteeInfo(createAbsenteeInfo(typeSetting));
        return item;
    }

    private AbsenteeInfo createAbsenteeInfo(GoodsSampleTypeSetting typeSetting) {
        // Quick upload never carries absentee info. For other menus, absentee info is built only
        // for group photo or group types, or for the digicame print menu. For example, a SNAP type
        // under a SNAPSNAP menu returns null.
        if (order.getMenuType().isQuickUpload()) {
            return null;
        } else if (!typeSetting.getPhotoType().isGroupPhoto() && (!typeSetting.getPhotoType().isGroup()) && !order.getMenuType().isDigicamePrint()) {
            return null;
        }
        AbsenteeInfo absenteeInfo = new AbsenteeInfo();
        absenteeInfo.setBorder(typeSetting.getAbsenteeBorder().getCode());
        absenteeInfo.setShape(typeSetting.getAbsenteeFrame().getCode());
        absenteeInfo.setPosition(typeSetting.getAbsenteePosition().getCode());
        absenteeInfo.setMargin(String.valueOf(typeSetting.getAbsenteeMargin()));

        // The extra settings run after the base values, so they can overwrite shape and position.
        setAbsenteeExtraSetting(absenteeInfo, typeSetting);

        return absenteeInfo;
    }

    /**
     * 各アイテムの余白情報を入れる
     */
    private void setAbsenteeExtraSetting(AbsenteeInfo absenteeInfo, GoodsSampleTypeSetting typeSetting) {
        // The common setting for this photo type must exist here, since it is used without a null
        // check. The sub event's own complete data check runs second, so its shape wins over the
        // common "0".
        if (order.getMenuType().isSnaOmakaseSeries()) {
            GoodsSampleTypeSetting commonSetting = setting.getCommonTypeSetting(typeSetting.getPhotoType());
            if (commonSetting.isCompleteData()) { //共通設定：マージン：スナパセ
                absenteeInfo.setShape("0"); //縁なし
                absenteeInfo.setPosition("0");
            }
            if (typeSetting.isCompleteData()) { //マージン：スナパセ
                absenteeInfo.setShape(AbsenteePosition.RIGHT_TO_LEFT.getCode());
            }
        }

        // This check runs last, so under a group photo menu it overrides any position set before
        // for non-common settings.
        if (order.getMenuType().isGroupPhoto()) {
            //共通設定ではない場合は配置を固定
            if (!typeSetting.isCommonSetting()) {
                absenteeInfo.setPosition(AbsenteePosition.RIGHT_TO_LEFT.getCode());
            }
        }
    }

    /**
     * Each sorted order photo is followed right away by its absentee photos. For example, photo A
     * with absentees a1 and a2, then photo B, gives A, a1, a2, B.
     */
    private Images createImages(SubEvent subEvent) {
        Images images = new Images();
        List<Image> imageList = new ArrayList<Image>();
        subEvent.getSortedOrderPhotoInfoStream()
                .forEach(p -> {
                    imageList.add(createNetOrderImageOrderPhoto(p));
                    p.getAbsenteePhotoInfoStream()
                            .forEach(ap -> {
                                imageList.add(createNetOrderImage(ap));
                            });
                });
        images.setImageList(imageList);
        return images;
    }

    /**
     * Self trimming on the owning sub event replaces any trim indication code with "3". A non-null
     * photo quantity replaces the default "1".
     */
    private Image createNetOrderImageOrderPhoto(OrderPhotoInfo photoInfo) {
        Image image = createNetOrderImage(photoInfo);
        if (photoInfo.getTrimIndication() != null) {
            image.setTrimIndication(String.valueOf(photoInfo.getTrimIndication().getCode()));
        }
        if (photoInfo.getSubEvent().getGoodsSampleTypeSetting().isSelfTrimming()) {
            image.setTrimIndication("3");
        }
        if (photoInfo.getQuantity() != null) {
            image.setQuantity(String.valueOf(photoInfo.getQuantity()));
        }
        return image;
    }

    /**
     * These defaults are shared by order photos and absentee photos: an empty customer number,
     * quantity "1", and date print from the owning sub event's type setting.
     */
    private Image createNetOrderImage(AbstractPhotoInfo photoInfo) {
        Image image = new Image();
        image.setId(photoInfo.getId());
        image.setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));
        image.setCustomerNo("");
        image.setQuantity("1");
        image.setDatePrint(photoInfo.getSubEvent().getGoodsSampleTypeSetting().isDatePrint() ? "1" : "0");
        return image;
    }


    /**
     * Type "4" with the title is sent only when samples are created and the title is not blank;
     * every other case sends "0" with no title.
     */
    private SampleTitle createSampleTitle() {
        SampleTitle sampleTitle = new SampleTitle();
        boolean isTitleBlank = setting.getGlobalSetting().isTitleBlank();
        if (setting.getGlobalSetting().isCreateSample()) {
            sampleTitle.setType(isTitleBlank ? "0" : "4");
            sampleTitle.setTitle(isTitleBlank ? null : setting.getGlobalSetting().getSampleTitle());
        } else {
            sampleTitle.setType("0");
            sampleTitle.setTitle(null);
        }
        return sampleTitle;
    }


    /**
     * Without a sample item id, quick upload sends a placeholder sample item with literal "dummy"
     * ids and web up "1", and every other menu sends no sample item.
     */
    private SampleItem createSampleItem(GoodsSampleTypeSetting typeSetting) {
        if (typeSetting.getSampleItemId() == null) {
            if (order.getMenuType().isQuickUpload()) {
                SampleItem sampleItem = new SampleItem();
                sampleItem.setId("dummy");
                sampleItem.setTemplateId("dummy");
                sampleItem.setPaging("0");
                sampleItem.setWebUp("1");
                sampleItem.setSampleNoMode(order.getSampleNoMode().getCode());
                return sampleItem;
            }
            return null;
        }

        SampleItem sampleItem = new SampleItem();
        sampleItem.setId((typeSetting.getSampleItemId()));
        sampleItem.setTemplateId((typeSetting.getSampleItemTemplateId()));
        sampleItem.setPaging((typeSetting.isPagingBySubEvent()) ? "1" : "0");
        sampleItem.setWebUp(getWebUp());
        sampleItem.setSampleNoMode(order.getSampleNoMode().getCode());

        return sampleItem;
    }


    /**
     * For event menus the result depends only on the event type: value 0 gives "0" and anything
     * else gives "1". For other menus, only omakase with the web use flag gives "1".
     */
    private String getWebUp() {
        if (order.getMenuType().isEventMenu()) {

            if (0 == orderEvent.getEventType().getValue()) {
                return "0";
            } else {
                return "1";
            }
        }

        if (isEpg()) {
            return "1";
        }
        return "0";
    }

    private boolean isEpg() {
        return order.getMenuType().isOmakase() && order.getEvent().getWebUseFlg();
    }

    /**
     * SNAPSNAP, SNAPPARK, OMAKASE and QUICK_UPLOAD all map to "1". Any other menu type falls
     * through to an empty string.
     */
    private String getNetOrderType() {
        switch (order.getMenuType()) {
            case SNAPSNAP:
            case SNAPPARK:
                return "1";
            case GROUP_PHOTO:
                return "3";
            case SHOMEI:
                return "2";
            case DIGICAME_PRINT:
                return "4";
            case OMAKASE:
                return "1";
            case QUICK_UPLOAD:
                return "1";
            default:
                return "";
        }
    }

    /**
     * 撮影種別もしくはメニュー種別から出力種別を判定する
     */
    private CategoryInfoType getCategoryType(PhotoType photoType) {
        // The menu type is checked before the photo type. DIGICAME_PRINT and GROUP_PHOTO menus
        // give GROUP_PHOTO, and the SHOMEI menu gives SHOMEI. Under other menus, a SNAP photo
        // gives SNAP and every other photo type, DIGICAME included, gives GROUP.
        MenuType menutype = order.getMenuType();
        if (MenuType.DIGICAME_PRINT.equals(menutype)) {
            return CategoryInfoType.GROUP_PHOTO;
        }

        if (MenuType.SHOMEI.equals(menutype)) {
            return CategoryInfoType.SHOMEI;
        }

        if (MenuType.GROUP_PHOTO.equals(menutype)) {
            return CategoryInfoType.GROUP_PHOTO;
        }

        if (PhotoType.SNAP.equals(photoType)) {
            return CategoryInfoType.SNAP;
        }
        return CategoryInfoType.GROUP;
    }


}
