/*
 * Order step for shomei goods settings. It edits the SHOMEI common type setting of the order,
 * creating it if needed. The step builds a checkbox row with two millimetre fields for each shomei
 * item, fills the toggles, rows and combo from the stored ShomeiSetting, and writes everything
 * back on back, next or save. The item id of the type setting is taken from the first checked
 * size. Moving forward requires at least one size.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiDownloadableDays;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiMarginTrimmingType;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSchoolBadgeTrimmingType;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

/**
 * 証明写真の商品の設定画面
 * <p>
 * 共通設定の証明写真設定（サイズと仕上げ）を選ぶ。サブイベントは共通設定を使う。
 */
public class ShomeiGoodsSettingController extends StepController {

    @FXML
    private ToggleGroup trimmingToggleGroup;
    @FXML
    private ToggleButton trimmingYesToggle;
    @FXML
    private ToggleButton trimmingNoToggle;
    @FXML
    private ToggleButton trimmingSelfToggle;
    @FXML
    private GridPane sizeGridPane;
    @FXML
    private ToggleGroup punchingToggleGroup;
    @FXML
    private ToggleButton punchingYesToggle;
    @FXML
    private ToggleGroup sealPastingToggleGroup;
    @FXML
    private ToggleButton sealPastingYesToggle;
    @FXML
    private ToggleGroup classCardToggleGroup;
    @FXML
    private ToggleButton classCardYesToggle;
    @FXML
    private ToggleGroup schoolBadgeTrimmingToggleGroup;
    @FXML
    private ToggleButton schoolBadgeTrimmingYesToggle;
    @FXML
    private ToggleGroup marginTrimmingToggleGroup;
    @FXML
    private ToggleButton marginTrimmingYesToggle;
    @FXML
    private ToggleGroup fileNamePrintToggleGroup;
    @FXML
    private ToggleButton fileNamePrintYesToggle;
    @FXML
    private Pane downloadableDaysPane;
    @FXML
    private ComboBox<ShomeiDownloadableDays> downloadableDaysComboBox;

    private final GoodsSampleSettingService service;

    /**
     * Points into the order's goods sample setting, so writes here change the order directly.
     */
    private GoodsSampleTypeSetting typeSetting;

    /** 証明写真の商品ごとの行（選ぶチェックと、頭上の余白・顔の大きさ） */
    private final List<SizeRow> sizeRowList = new ArrayList<>();

    /**
     * One grid row per shomei item, holding its checkbox and the top-offset and face-size fields.
     */
    private record SizeRow(Item item, CheckBox checkBox, TextField topOffsetTextField, TextField faceSizeTextField) {
    }

    public ShomeiGoodsSettingController(Order order) {
        super(order);
        service = new GoodsSampleSettingService(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Ensures that the setting and its SHOMEI common entry exist before anything reads
        // typeSetting.
        if (order.getGoodsSampleSetting() == null) {
            order.setGoodsSampleSetting(new GoodsSampleSetting());
        }
        if (order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.SHOMEI) == null) {
            order.getGoodsSampleSetting().addTypeSettingList(new GoodsSampleTypeSetting(PhotoType.SHOMEI, true));
        }
        typeSetting = order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.SHOMEI);

        // None of these groups can be cleared by pressing the selected toggle again, so each
        // always keeps a yes or no answer.
        for (ToggleGroup group : List.of(trimmingToggleGroup, punchingToggleGroup, sealPastingToggleGroup,
                classCardToggleGroup, schoolBadgeTrimmingToggleGroup, marginTrimmingToggleGroup,
                fileNamePrintToggleGroup)) {
            ToggleUtils.addListenerRejectNonSelected(group);
        }
        // Must run before loadSetting, because loadSetting finds rows through sizeRowList. It also
        // relies on trimmingYesToggle already being injected, for the field bindings.
        initSizeRows();

        downloadableDaysComboBox.getItems().setAll(ShomeiDownloadableDays.values());
        downloadableDaysComboBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(ShomeiDownloadableDays days) {
                // Shows the day count with 日, for example getDays() 7 shows "7日". Null shows as
                // empty text.
                return days == null ? "" : days.getDays() + "日";
            }

            @Override
            public ShomeiDownloadableDays fromString(String string) {
                // Returns null for any text, so this converter serves display only.
                return null;
            }
        });
        // ダウンロード期間は基本設定で指定するとしたときだけ選ぶ
        downloadableDaysPane.setVisible(ShomeiUtils.isDlPeriodConfigOn());
        // managed follows visible, so the hidden pane also takes no layout space.
        downloadableDaysPane.setManaged(downloadableDaysPane.isVisible());

        loadSetting();
    }

    /**
     * 証明写真の商品ごとに行を作る。頭上の余白・顔の大きさはトリミングを組み込むときだけ入力できる
     */
    private void initSizeRows() {
        for (Item item : service.getItemList(PhotoType.SHOMEI)) {
            SizeRow row = new SizeRow(item, new CheckBox(item.getDisplayName()), createMmTextField(),
                    createMmTextField());
            row.checkBox().setId(item.getId() + "CheckBox");
            row.topOffsetTextField().setId(item.getId() + "TopOffsetTextField");
            row.faceSizeTextField().setId(item.getId() + "FaceSizeTextField");
            // Rows start at grid index 1, which leaves row 0 free. The n-th item goes to row n.
            int rowIndex = sizeRowList.size() + 1;
            sizeGridPane.addRow(rowIndex, row.checkBox(), row.topOffsetTextField(), row.faceSizeTextField());
            sizeRowList.add(row);
        }
    }

    private TextField createMmTextField() {
        TextField textField = new TextField();
        textField.setPrefColumnCount(4);
        textField.setPromptText("おまかせ");
        // With min 0, any digits up to 999 are accepted. An empty field means no value, and the
        // "おまかせ" prompt shows.
        NumberTextFieldUtils.setNumTextFormatter(textField, 0, 999);
        // The millimetre fields can be edited only while trimming is set to "yes". With "no" or
        // "self", they are disabled but keep their text.
        textField.disableProperty().bind(trimmingYesToggle.selectedProperty().not());
        return textField;
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }

    private void loadSetting() {
        ShomeiSetting shomeiSetting = typeSetting.getShomeiSetting();
        // Assemble trimming takes priority over self trimming, and "no" is the fallback. Note that
        // the yes flag comes from shomeiSetting, while the self flag comes from typeSetting.
        if (shomeiSetting.isAssembleTrimming()) {
            trimmingYesToggle.setSelected(true);
        } else if (typeSetting.isSelfTrimming()) {
            trimmingSelfToggle.setSelected(true);
        } else {
            trimmingNoToggle.setSelected(true);
        }
        for (ShomeiSizeSetting sizeSetting : shomeiSetting.getSizeSettingList()) {
            // Stored sizes whose item is not in the current item list match no row and are
            // skipped. They are then left out when saveToOrder rebuilds the list.
            sizeRowList.stream().filter(r -> r.item().getId().equals(sizeSetting.getItemId())).findFirst()
                    .ifPresent(row -> {
                        row.checkBox().setSelected(true);
                        row.topOffsetTextField().setText(
                                sizeSetting.isTopOffsetLabo() ? "" : String.valueOf(sizeSetting.getTopOffset()));
                        row.faceSizeTextField().setText(
                                sizeSetting.isFaceSizeLabo() ? "" : String.valueOf(sizeSetting.getFaceSize()));
                    });
        }
        select(punchingToggleGroup, punchingYesToggle, shomeiSetting.isPunching());
        select(sealPastingToggleGroup, sealPastingYesToggle, shomeiSetting.isSealPasting());
        select(classCardToggleGroup, classCardYesToggle, shomeiSetting.isClassCardPrint());
        select(schoolBadgeTrimmingToggleGroup, schoolBadgeTrimmingYesToggle,
                shomeiSetting.getSchoolBadgeTrimmingType() == ShomeiSchoolBadgeTrimmingType.TRIMMING);
        select(marginTrimmingToggleGroup, marginTrimmingYesToggle,
                shomeiSetting.getMarginTrimmingType() == ShomeiMarginTrimmingType.TRIMMING);
        select(fileNamePrintToggleGroup, fileNamePrintYesToggle, shomeiSetting.isFileNamePrint());
        downloadableDaysComboBox.getSelectionModel().select(shomeiSetting.getShomeiDownloadableDays());
    }

    /**
     * する／しないの組の「する」か「しない」を選ぶ
     */
    private static void select(ToggleGroup group, ToggleButton yesToggle, boolean isYes) {
        // Assumes that the group's second toggle is the "no" choice, so every group passed here
        // must list "yes" or another toggle first and "no" second.
        group.selectToggle(isYes ? yesToggle : group.getToggles().get(1));
    }

    /**
     * 画面の状態を共通設定に書く。サイズは選んだ商品の順に並び、前の設定の枚数などは引き継ぐ
     */
    private void saveToOrder() {
        ShomeiSetting shomeiSetting = typeSetting.getShomeiSetting();
        // The size list is rebuilt in grid row order from the checked rows only, and unchecked
        // items drop out.
        List<ShomeiSizeSetting> sizeSettingList = new ArrayList<>();
        for (SizeRow row : sizeRowList) {
            if (!row.checkBox().isSelected()) {
                continue;
            }
            // Reuses the existing entry for this item, so its other fields survive. Only a newly
            // checked item gets a fresh ShomeiSizeSetting.
            ShomeiSizeSetting sizeSetting = shomeiSetting.getSizeSettingList().stream()
                    .filter(s -> row.item().getId().equals(s.getItemId())).findFirst()
                    .orElseGet(ShomeiSizeSetting::new);
            sizeSetting.setItemId(row.item().getId());
            // An empty field sets the labo flag and stores 0 through getTextAsInt's default. Text
            // "35" clears the flag and stores 35.
            sizeSetting.setTopOffsetLabo(row.topOffsetTextField().getText().isEmpty());
            sizeSetting.setTopOffset(NumberTextFieldUtils.getTextAsInt(row.topOffsetTextField()));
            sizeSetting.setFaceSizeLabo(row.faceSizeTextField().getText().isEmpty());
            sizeSetting.setFaceSize(NumberTextFieldUtils.getTextAsInt(row.faceSizeTextField()));
            sizeSettingList.add(sizeSetting);
        }
        shomeiSetting.setSizeSettingList(sizeSettingList);
        shomeiSetting.setAssembleTrimming(trimmingYesToggle.isSelected());
        shomeiSetting.setPunching(punchingYesToggle.isSelected());
        shomeiSetting.setSealPasting(sealPastingYesToggle.isSelected());
        shomeiSetting.setClassCardPrint(classCardYesToggle.isSelected());
        shomeiSetting.setSchoolBadgeTrimmingType(schoolBadgeTrimmingYesToggle.isSelected()
                ? ShomeiSchoolBadgeTrimmingType.TRIMMING : ShomeiSchoolBadgeTrimmingType.NONE);
        shomeiSetting.setMarginTrimmingType(marginTrimmingYesToggle.isSelected()
                ? ShomeiMarginTrimmingType.TRIMMING : ShomeiMarginTrimmingType.NONE);
        shomeiSetting.setFileNamePrint(fileNamePrintYesToggle.isSelected());
        // Can be null when nothing is chosen, for example while the pane is hidden by the base
        // config.
        shomeiSetting.setShomeiDownloadableDays(downloadableDaysComboBox.getValue());

        // 商品種は最初のサイズの商品。写植の入力はなく、モニター判定は商品が対応していれば組み込む
        Item item = sizeSettingList.isEmpty() ? null : service.getItemById(sizeSettingList.get(0).getItemId());
        typeSetting.setItemId(item == null ? null : item.getId());
        typeSetting.setAssembleSyasyoku(false);
        // Trimming flags are written to both shomeiSetting and typeSetting, so the two stay
        // consistent with the toggles.
        typeSetting.setAssembleTrimming(trimmingYesToggle.isSelected());
        typeSetting.setSelfTrimming(trimmingSelfToggle.isSelected());
        // Unlike ItemGoodsSettingController, this overwrites the monitor flag to false when there
        // is no item.
        typeSetting.setAssembleMonitorJudge(item != null && item.isMonitorJudge());
    }

    @Override
    protected void transitionToBack() {
        // Going back saves without checking for sizes.
        saveToOrder();
        super.transitionToBack();
    }

    @Override
    protected void transitionToNext() {
        saveToOrder();
        // Validation runs after saving, so an empty size list is already in the order when the
        // error dialog appears.
        if (typeSetting.getShomeiSetting().getSizeSettingList().isEmpty()) {
            showErrorDialog("証明写真サイズ情報がありません");
            return;
        }
        super.transitionToNext();
    }

    @Override
    protected void save() {
        saveToOrder();
        super.save();
    }
}
