package jp.norrolor.neosj.common.entity.order.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import lombok.Data;

/**
 * 注文の商品・見本設定です。
 */
@Data
public class GoodsSampleSetting implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 見本全体の設定です。
     */
    private GoodsSampleGlobalSetting globalSetting;

    /**
     * 写真区分ごとの共通設定とサブイベント個別の設定です。
     */
    private List<GoodsSampleTypeSetting> typeSettingList = new ArrayList<>();

    @Override
    public void fillNonNullFields() {
        typeSettingList = nvlGet(typeSettingList, ArrayList::new);
    }

    public void addTypeSettingList(GoodsSampleTypeSetting typeSetting) {
        typeSettingList.add(typeSetting);
    }

    /**
     * @param photoType 写真区分
     * @return 写真区分の共通設定。なければnull
     */
    public GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
        return typeSettingList.stream()
                .filter(s -> s.isCommonSetting() && s.getPhotoType() == photoType)
                .findFirst().orElse(null);
    }

    /**
     * @param photoType 写真区分
     * @return 写真区分の設定（共通・個別とも）
     */
    public List<GoodsSampleTypeSetting> getTypeSettingListByPhotoType(PhotoType photoType) {
        return typeSettingList.stream()
                .filter(s -> s.getPhotoType() == photoType)
                .collect(Collectors.toList());
    }

    /**
     * @param id 設定ID
     * @return IDの設定。なければnull
     */
    public GoodsSampleTypeSetting getTypeSettingByUuid(UUID id) {
        return typeSettingList.stream()
                .filter(s -> s.getId().equals(id))
                .findFirst().orElse(null);
    }
}
