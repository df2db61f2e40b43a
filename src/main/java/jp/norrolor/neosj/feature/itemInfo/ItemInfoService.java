/*
 * Answers item-master lookups over one static list that is unmarshalled with JAXB from the
 * class-relative resource items.xml. Every query scans that list from the start. Service and
 * sample items are told apart by isSample, and most lookups also require the item to be valid and
 * offered for the given menu type. It also supplies StringConverters that show items and types as
 * text.
 */
package jp.norrolor.neosj.feature.itemInfo;

import java.util.List;
import java.util.stream.Collectors;

import javafx.util.StringConverter;

import javax.xml.bind.JAXB;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemInfo;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.PhotoType;

/**
 * 品目マスタ（同梱の items.xml）を引くサービス
 */
public class ItemInfoService {

    /** 品目マスタ（最初に使うときに一度だけ読む） */
    private static final List<Item> ITEM_LIST =
            JAXB.unmarshal(ItemInfoService.class.getResource("items.xml"), ItemInfo.class).getItemList();

    /**
     * @param id 商品ID
     * @return 商品。なければnull
     */
    public Item getItemById(String id) {
        // Items are compared by id with equals, and if ids repeat, the earlier entry is returned.
        return ITEM_LIST.stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * @return メニューと写真区分で選べるサービス商品
     */
    public List<Item> getServiceItemList(MenuType menuType, PhotoType photoType) {
        // A service item here is a non-sample, valid item with exactly this photo type whose menu
        // list contains the menu type.
        return ITEM_LIST.stream()
                .filter(i -> !i.isSample() && i.isValid() && i.getPhotoType() == photoType && i.getMenuList().contains(menuType))
                .collect(Collectors.toList());
    }

    /**
     * @return メニューと写真区分で選べる展示見本商品
     */
    public List<Item> getSampleItemList(MenuType menuType, PhotoType photoType) {
        return ITEM_LIST.stream()
                .filter(i -> i.isSample() && i.isValid() && i.getPhotoType() == photoType && i.getMenuList().contains(menuType))
                .collect(Collectors.toList());
    }

    /**
     * @return メニューで選べる集合写真のサービス商品
     */
    public List<Item> getValidGroupPhotoServiceItemList(MenuType menuType) {
        return getServiceItemList(menuType, PhotoType.GROUP_PHOTO);
    }

    /**
     * @param menuType メニュー種別
     * @param itemId 商品ID
     * @param validOnly 現在選べる商品だけから探すか
     * @return サービス商品。なければnull
     */
    public Item getServiceItemById(MenuType menuType, String itemId, boolean validOnly) {
        // With validOnly false, items whose isValid is false are also found. The photo type is not
        // checked here, only sample status, menu and id.
        return ITEM_LIST.stream()
                .filter(i -> !i.isSample() && (i.isValid() || !validOnly) && i.getMenuList().contains(menuType)
                        && i.getId().equals(itemId))
                .findFirst().orElse(null);
    }

    /**
     * @return トリミング・写植のサイズを持つ商品
     */
    public Item getItemForTrimming(MenuType menuType, String itemId) {
        // validOnly is false, so items no longer marked valid still supply their sizes.
        return getServiceItemById(menuType, itemId, false);
    }

    /**
     * @param itemId 商品ID（nullならnullを返す）
     * @return 商品の既定のレイアウト
     */
    public Template getItemTemplateById(String itemId) {
        Item item = getItemById(itemId);
        if (item == null || item.getTemplateList().isEmpty()) {
            return null;
        }
        // The default layout is the first template in the item's list.
        return item.getTemplateList().get(0);
    }

    public StringConverter<Item> getItemConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(Item item) {
                // A null item is shown as an empty string.
                return item == null ? "" : item.getDisplayName();
            }

            @Override
            public Item fromString(String displayName) {
                // Display names are matched across all items, samples included, and if names
                // repeat, the first item is returned.
                return ITEM_LIST.stream().filter(i -> i.getDisplayName().equals(displayName)).findFirst().orElse(null);
            }
        };
    }

    public StringConverter<Type> getTypeConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(Type type) {
                return type == null ? "" : type.getName();
            }

            @Override
            public Type fromString(String name) {
                return null;
            }
        };
    }
}
