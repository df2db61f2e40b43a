/*
 * Reuses the sub event name dialog to add or rename a middle category, taking the name and photo
 * type from the given category and labelling the dialog 中カテゴリ.
 */
package jp.norrolor.neosj.controller.dialog;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;

/**
 * 中分類名の入力ダイアログ（中分類がnullなら追加、あれば名前の変更）
 */
public class MiddleCategoryNameInputDialogController extends SubEventNameInputDialogController {

    public MiddleCategoryNameInputDialogController(Order order, MiddleCategory middleCategory) {
        // No sub event is passed, so the parent sets nothing; a null category leaves name null and
        // the dialog opens in add mode.
        super(order, null);
        if (middleCategory != null) {
            this.name = middleCategory.getName();
            this.photoType = middleCategory.getPhotoType();
        }
    }

    @Override
    protected String getTargetLabel() {
        return "中カテゴリ";
    }

    /**
     * 中分類名の重複は次へ進むときに検査する
     */
    @Override
    protected boolean existsName(String name) {
        // Returning false means okButtonOnAction never reports a duplicate name for middle
        // categories.
        return false;
    }
}
