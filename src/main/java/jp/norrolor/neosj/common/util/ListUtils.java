package jp.norrolor.neosj.common.util;

import java.util.List;

import lombok.NonNull;

/**
 * リスト操作
 */
public class ListUtils {

    /**
     * 要素を移動する。
     *
     * @param list リスト
     * @param fromIndex 移動元
     * @param toIndex 移動先（移動前のリストでの挿入位置。リストの長さも可）
     */
    public static <T> void moveIndex(@NonNull List<T> list, int fromIndex, int toIndex) {
        T element = list.remove(fromIndex);
        // Removal shifted later items left, e.g. [A,B,C,D] moved from 0 to 3 gives [B,C,A,D].
        if (fromIndex < toIndex) {
            toIndex--;
        }
        list.add(toIndex, element);
    }
}
