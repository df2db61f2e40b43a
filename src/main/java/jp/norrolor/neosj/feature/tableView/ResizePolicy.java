/*
 * Makes one column take up whatever width the other visible columns leave, by binding its
 * preferred width to a computed value. The value is recomputed when the table width changes, or
 * when any other column's width or visibility changes. Only the columns present at the time of the
 * call are listened to.
 */
package jp.norrolor.neosj.feature.tableView;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * 一覧の列幅の調整
 */
public class ResizePolicy {

    /** 縦スクロールバーと枠の分 */
    private static final double MARGIN = 20;

    /**
     * 指定の列が残りの幅を使うようにする
     */
    public static <S> void setSpecifyColumnResizePolicy(TableView<S> tableView, TableColumn<S, ?> column) {
        // Unconstrained resizing lets the total column width differ from the table width, so the
        // table itself does not redistribute the bound width.
        tableView.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        List<Observable> dependencies = new ArrayList<>();
        dependencies.add(tableView.widthProperty());
        for (TableColumn<S, ?> other : tableView.getColumns()) {
            if (other != column) {
                dependencies.add(other.widthProperty());
                dependencies.add(other.visibleProperty());
            }
        }
        column.prefWidthProperty().bind(Bindings.createDoubleBinding(() -> {
            double others = tableView.getColumns().stream()
                    .filter(c -> c != column && c.isVisible())
                    .mapToDouble(TableColumn::getWidth)
                    .sum();
            // Example: a table width of 800 with visible others of 300 and 200 gives 800-500-20 =
            // 280. A table width of 500 gives -20, so the column's min width is used.
            return Math.max(column.getMinWidth(), tableView.getWidth() - others - MARGIN);
        }, dependencies.toArray(new Observable[0])));
    }
}
