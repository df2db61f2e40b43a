package jp.norrolor.neosj.feature.tableView;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * 一覧の列幅の調整
 */
public class ResizePolicy {

    /**
     * 指定の列が残りの幅を使うようにする
     */
    public static <S> void setSpecifyColumnResizePolicy(TableView<S> tableView, TableColumn<S, ?> column) {
        throw new UnsupportedOperationException("issue 5");
    }
}
