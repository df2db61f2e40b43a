/*
 * Root of one order's data: menu, event, input step, send state, middle categories per photo type
 * with their sub-events and photos, and trimming and typesetting data keyed by input group. A new
 * Order makes a unique timestamp folder, names the event after it and builds a category list for
 * each menu photo type. saveToFile writes the whole graph to order.dat with Java serialization,
 * and load reads it back and then fills defaults. Streams walk photo type, then category, then
 * sub-event, all in insertion order.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.DateUtils;
import jp.norrolor.neosj.common.util.InputStepUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * 注文（入稿データ）
 * <p>注文ごとに AppDataDir/orders/&lt;作成日時&gt;/ のフォルダを持ち、order.dat と photos/ を置く。
 * フォルダ名は送信時のアプリ注文IDになる。同一性で比較する。</p>
 */
public class Order implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    private static final String ORDERS_DIR = "orders";
    public static final String DAT_FILENAME = "order.dat";

    @Getter
    private final MenuType menuType;

    /** 注文名 */
    @Getter @Setter
    private String name;

    @Getter
    private final Event event;

    /** 現在の入力ステップ */
    @Getter @Setter
    private InputStep inputStep;

    @Getter
    private File saveDir;

    @Getter
    private SendOrderInfo sendOrderInfo;

    @Getter
    private OrderCategory orderCategory = OrderCategory.NORMAL;

    @Getter
    private SampleNoMode sampleNoMode = SampleNoMode.AUTO;

    /** 写真区分ごとの中分類 */
    private Map<PhotoType, List<MiddleCategory>> middleCategoryMap = new LinkedHashMap<>();

    @Getter @Setter
    private GoodsSampleSetting goodsSampleSetting;

    /** トリミング入力グループ → トリミングデータ */
    @Getter
    private Map<String, TrimmingData> trimmingDataMap = new LinkedHashMap<>();

    /** 写植入力グループ → 写植データ */
    @Getter
    private Map<String, SyasyokuData> syasyokuDataMap = new LinkedHashMap<>();

    /** 後のステップを入力済みで、戻るときに確認がいるか */
    @Getter @Setter
    private boolean needConfirm;

    /** 見本番号を採番済みか */
    @Getter @Setter
    private boolean sampleNoAssigned;

    /** 送信スレッドが保存の完了を待つためのロック */
    @Getter @Setter
    private transient volatile boolean locked;

    /**
     * 新しい注文を作る。ステップはメニューの最初、送信状態は送信前（ネット送信）。
     *
     * @param menuType メニュー種別
     */
    public Order(MenuType menuType) {
        // Must be set first, because isMiddleCategoryUsed below reads it.
        this.menuType = menuType;
        this.saveDir = createSaveDir();
        this.inputStep = InputStepUtils.createInputStepList(menuType).get(0);
        this.sendOrderInfo = new SendOrderInfo(saveDir);
        this.event = new Event();
        // The event id equals the folder name, a 17-digit timestamp string.
        event.setId(saveDir.getName());
        for (PhotoType photoType : menuType.getPhotoTypeList()) {
            // The empty list must be in the map before addMiddleCategory, which adds to
            // map.get(photoType).
            middleCategoryMap.put(photoType, new ArrayList<>());
            // 中分類を使わない注文は写真区分ごとに名前のない中分類を1つ持つ
            if (!isMiddleCategoryUsed()) {
                addMiddleCategory(photoType, null);
            }
        }
    }

    /**
     * Synchronized, and repeated while the name exists, so two orders created in the same
     * millisecond within this application still get distinct folders; the loop reads the clock
     * again until the name is free.
     */
    private static synchronized File createSaveDir() {
        File dir;
        do {
            dir = new File(getOrdersDir(), DateUtils.getNowString("yyyyMMddHHmmssSSS"));
        } while (dir.exists());
        dir.mkdirs();
        return dir;
    }

    /**
     * @return 注文フォルダを置くフォルダ
     */
    public static File getOrdersDir() {
        return new File(AppDataInfo.load().getAppDataDir(), ORDERS_DIR);
    }

    /**
     * 注文フォルダから注文を読み込む
     *
     * @param saveDir 注文フォルダ
     * @return 注文
     */
    public static Order load(File saveDir) {
        try (var ois = new ObjectInputStream(new FileInputStream(new File(saveDir, DAT_FILENAME)))) {
            Order order = (Order) ois.readObject();
            // Deserialization runs no constructor or field initializer, so a field missing from
            // the stream stays null until this call.
            order.fillNonNullFields();
            return order;
        } catch (IOException | ClassNotFoundException e) {
            // I/O failures and unknown classes alike become an unchecked NeosRuntimeException.
            throw new NeosRuntimeException("注文データの読み込みに失敗しました。", e);
        }
    }

    /**
     * 注文フォルダの order.dat に上書き保存する
     */
    public void saveToFile() {
        // Recreates the folder if it is gone, so the write does not fail on a missing directory.
        saveDir.mkdirs();
        try (var oos = new ObjectOutputStream(new FileOutputStream(new File(saveDir, DAT_FILENAME)))) {
            // Writes every object reachable from here; locked is transient, so it is not saved and
            // reads back false.
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("注文データの保存に失敗しました。", e);
        }
    }

    @Override
    public void fillNonNullFields() {
        orderCategory = nvl(orderCategory, OrderCategory.NORMAL);
        sampleNoMode = nvl(sampleNoMode, SampleNoMode.AUTO);
        trimmingDataMap = nvlGet(trimmingDataMap, LinkedHashMap::new);
        syasyokuDataMap = nvlGet(syasyokuDataMap, LinkedHashMap::new);
        event.fillNonNullFields();
        sendOrderInfo.fillNonNullFields();
        getAllMiddleCategoryStream().forEach(MiddleCategory::fillNonNullFields);
        // goodsSampleSetting is optional, so it is filled only when present.
        if (goodsSampleSetting != null) {
            goodsSampleSetting.fillNonNullFields();
        }
    }

    /**
     * 注文フォルダと photos/ を作る
     */
    public void mkSaveDirs() {
        // Also creates saveDir if needed; photo copies and typesetting images are written into
        // photos/.
        new File(saveDir, "photos").mkdirs();
    }

    /**
     * @return この注文で使う写真区分
     */
    public List<PhotoType> getPhotoTypeList() {
        return menuType.getPhotoTypeList();
    }

    /**
     * @return 中分類を使う注文か（クイックアップロード）
     */
    public boolean isMiddleCategoryUsed() {
        // Only QUICK_UPLOAD uses named categories; every other menu gets one unnamed category per
        // photo type in the constructor.
        return menuType.isQuickUpload();
    }

    /**
     * @param photoType 写真区分
     * @return 中分類のリスト（変更可）。使わない写真区分はnull
     */
    public List<MiddleCategory> getMiddleCategoryList(PhotoType photoType) {
        return middleCategoryMap.get(photoType);
    }

    /**
     * photoType must be one of this menu's photo types, since only those have a list in the map.
     */
    public MiddleCategory addMiddleCategory(PhotoType photoType, String name) {
        MiddleCategory middleCategory = new MiddleCategory(this, photoType, name);
        middleCategoryMap.get(photoType).add(middleCategory);
        return middleCategory;
    }

    public Stream<MiddleCategory> getAllMiddleCategoryStream() {
        // Flattens in map order, which is the menu's photo-type order, then in category order.
        return middleCategoryMap.values().stream().flatMap(List::stream);
    }

    /**
     * @return 写真区分ごとに名前が重複している中分類の名前。なければnull
     */
    public String getDuplicateMiddleCategoryName() {
        for (List<MiddleCategory> list : middleCategoryMap.values()) {
            // A fresh set for each photo type, so the same name under SNAP and GROUP is no
            // duplicate, and null names are skipped. Names A, B, A under one type return "A" at
            // the third.
            Set<String> names = new HashSet<>();
            for (MiddleCategory middleCategory : list) {
                if (middleCategory.getName() != null && !names.add(middleCategory.getName())) {
                    return middleCategory.getName();
                }
            }
        }
        return null;
    }

    /**
     * @return 全サブイベント（写真区分→中分類→サブイベントの順）
     */
    public Stream<SubEvent> getAllSubEvent() {
        return getAllMiddleCategoryStream().flatMap(m -> m.getSubEventList().stream());
    }

    /**
     * @param photoType 写真区分
     * @return その写真区分のサブイベントのコピー。使わない写真区分はnull
     */
    public List<SubEvent> getSubEventList(PhotoType photoType) {
        List<MiddleCategory> list = middleCategoryMap.get(photoType);
        if (list == null) {
            return null;
        }
        // Builds a new list, so adding to it or removing from it leaves the categories unchanged.
        return list.stream().flatMap(m -> m.getSubEventList().stream()).collect(Collectors.toList());
    }

    /**
     * @param name サブイベント名
     * @return 最初に見つかった同名のサブイベント。なければnull
     */
    public SubEvent getSubEvent(String name) {
        // Returns the first match in stream order, so a same-named sub-event in a later category
        // is never returned.
        return getAllSubEvent().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean existsSubEvent(String name) {
        return getSubEvent(name) != null;
    }

    /**
     * サブイベントを中分類から取り除く（取り除き済みでもよい）
     */
    public void removeSubEvent(SubEvent subEvent) {
        // Identity comparison removes only this exact instance from the category it points to, and
        // does nothing if it is already gone.
        subEvent.getMiddleCategory().getSubEventList().removeIf(s -> s == subEvent);
    }

    /**
     * @return サブイベント個別の商品設定を持つサブイベントがあるか
     */
    public boolean hasSubEventGoodsSetting(PhotoType photoType) {
        List<SubEvent> list = getSubEventList(photoType);
        return list != null && list.stream().anyMatch(s -> s.getGoodsSampleTypeSettingId() != null);
    }

    public Stream<OrderPhotoInfo> getAllOrderPhotoInfoStream() {
        return getAllSubEvent().flatMap(SubEvent::getAllOrderPhotoInfoStream);
    }

    public Stream<AbstractPhotoInfo> getAllPhotoInfoStream() {
        return getAllSubEvent().flatMap(SubEvent::getAllPhotoInfoStream);
    }

    /**
     * @return 写真に割り当て済みの見本番号（0は未割り当て。新しいリスト）
     */
    public List<Integer> getSampleNoList() {
        // Nulls and values of 0 or below are dropped; duplicates are kept, so a number used twice
        // appears twice.
        return getAllOrderPhotoInfoStream()
                .map(OrderPhotoInfo::getSampleNo)
                .filter(n -> n != null && 0 < n)
                .collect(Collectors.toList());
    }

    /**
     * @return 中分類名（なければ""）→ サブイベント名 → 写真名
     */
    public Map<String, Map<String, List<String>>> getSubEventPhotoNameMap() {
        Map<String, Map<String, List<String>>> map = new LinkedHashMap<>();
        // An unnamed category maps to the key "", and each order photo is followed by its absentee
        // photos, in the sub-event's sorted order. A later sub-event with the same name under the
        // same key replaces the earlier list.
        getAllSubEvent().forEach(s -> map
                .computeIfAbsent(Objects.toString(s.getMiddleCategory().getName(), ""), k -> new LinkedHashMap<>())
                .put(s.getName(), s.getSortedOrderPhotoInfoStream()
                        .flatMap(p -> Stream.concat(Stream.of(p), p.getAbsenteePhotoInfoStream()))
                        .map(AbstractPhotoInfo::getName)
                        .collect(Collectors.toList())));
        return map;
    }

    public void addTrimmingData(TrimmingData trimmingData) {
        // Keyed by the data's own input group, so data for an existing group replaces the old
        // entry.
        trimmingDataMap.put(trimmingData.getTrimmingInputGroup(), trimmingData);
    }

    public TrimmingData getTrimmingData(String trimmingInputGroup) {
        return trimmingDataMap.get(trimmingInputGroup);
    }

    public SyasyokuData getSyasyokuData(String syasyokuInputGroup) {
        return syasyokuDataMap.get(syasyokuInputGroup);
    }

    /**
     * @return 写植入力グループ（登録順）
     */
    public List<String> getSyasyokuInputGroupList() {
        // A new list, so callers may change it without touching the map; the order follows first
        // insertion.
        return new ArrayList<>(syasyokuDataMap.keySet());
    }

    /**
     * @return 横写真用の写植画像の出力先
     */
    public File getSyasyokuLandscapeFile(String syasyokuInputGroup) {
        // For group g1 this is photos/syasyoku_g1_landscape.png inside the order folder.
        return new File(saveDir, "photos/syasyoku_" + syasyokuInputGroup + "_landscape.png");
    }

    /**
     * @return 縦写真用の写植画像の出力先
     */
    public File getSyasyokuPortraitFile(String syasyokuInputGroup) {
        return new File(saveDir, "photos/syasyoku_" + syasyokuInputGroup + "_portrait.png");
    }
}
