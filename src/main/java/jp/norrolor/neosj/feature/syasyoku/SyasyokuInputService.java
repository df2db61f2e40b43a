package jp.norrolor.neosj.feature.syasyoku;

import java.util.List;

import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;

/**
 * 写植入力画面のサービス（サイズ・向きごとに写植を入力し、注文に書き込む）
 */
public class SyasyokuInputService {

    private final List<OrderPhotoInfo> targetPhotoList;

    private final Order order;

    public SyasyokuInputService(List<OrderPhotoInfo> targetPhotoList, Order order) {
        this.targetPhotoList = targetPhotoList;
        this.order = order;
    }

    /**
     * @return 表示中の写真（ダミーを含む）
     */
    public SyasyokuPhotoInfo getCurrentPhotoInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 入力中の向き
     */
    public PhotoOrientation getCurrentPhotoOrientation() {
        throw new UnsupportedOperationException("issue 8");
    }

    public boolean isCurrentPhotoInfoDummy() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 表示中の写真の画像
     */
    public Image getImage() {
        throw new UnsupportedOperationException("issue 8");
    }

    public SyasyokuPhotoItemSettings getPhotoItemSettings() {
        throw new UnsupportedOperationException("issue 8");
    }

    public SyasyokuAreaSettings getSyasyokuAreaSetting() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 入力中の向きの写植画像
     */
    public Image getSyasyokuImage() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 指定の向きの写植画像
     */
    public Image getSyasyokuImage(PhotoOrientation photoOrientation) {
        throw new UnsupportedOperationException("issue 8");
    }

    public String getScreenTitle() {
        throw new UnsupportedOperationException("issue 8");
    }

    public String getTargetFileLabelString() {
        throw new UnsupportedOperationException("issue 8");
    }

    public boolean hasMultiplePhotos() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 前に入力が必要なサイズ・向きがあるか
     */
    public boolean hasReviewInputInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    public void reviewInputInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 次に入力が必要なサイズがあるか
     */
    public boolean hasNextInputInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    public void nextInputInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 文字を入力できる向きか（文字は最初の向きで入力する）
     */
    public boolean isPossibleInputText() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * @return 同じサイズで次の向きの入力がいるか
     */
    public boolean needsNextOrientationInput() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * 同じ向きの次の写真を表示する（最後の次は最初）
     */
    public void nextPhotoInfo() {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * 入力した写植を注文に書き込む
     */
    public void commitToOrder(Order order) {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * ガイドの表示を基本設定に保存する
     */
    public void saveGuideLineVisibility(boolean showGuide) {
        throw new UnsupportedOperationException("issue 8");
    }
}
