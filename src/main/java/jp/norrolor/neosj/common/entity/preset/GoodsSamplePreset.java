package jp.norrolor.neosj.common.entity.preset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;

/**
 * 商品・見本設定のプリセット
 * <p>データフォルダの presets にプリセットごとのファイルで置く（同じメニュー・同じ名前は上書き）。</p>
 */
@Data
public class GoodsSamplePreset implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    private static final String PRESETS_DIR = "presets";

    /** プリセット名 */
    private String name;

    /** 設定したメニュー */
    private MenuType menuType;

    private GoodsSampleSetting goodsSampleSetting;

    /**
     * プリセットのファイルに保存する
     */
    public void saveToFile() {
        File file = new File(getPresetsDir(),
                UUID.nameUUIDFromBytes((menuType + "/" + name).getBytes(StandardCharsets.UTF_8)) + ".dat");
        file.getParentFile().mkdirs();
        try (var oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("プリセットの保存に失敗しました。", e);
        }
    }

    /**
     * @param menuType メニュー種別
     * @return メニューのプリセット（名前順）
     */
    public static List<GoodsSamplePreset> loadList(MenuType menuType) {
        List<GoodsSamplePreset> list = new ArrayList<>();
        File[] files = getPresetsDir().listFiles((dir, fileName) -> fileName.endsWith(".dat"));
        for (File file : files == null ? new File[0] : files) {
            try (var ois = new ObjectInputStream(new FileInputStream(file))) {
                GoodsSamplePreset preset = (GoodsSamplePreset) ois.readObject();
                if (preset.getMenuType() == menuType) {
                    list.add(preset);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new NeosRuntimeException("プリセットの読み込みに失敗しました。", e);
            }
        }
        list.sort(Comparator.comparing(GoodsSamplePreset::getName));
        return list;
    }

    private static File getPresetsDir() {
        return new File(AppDataInfo.load().getAppDataDir(), PRESETS_DIR);
    }
}
