/*
 * Unsorted, or by name or date, ascending or descending.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * サブイベント内の写真の並び順
 */
public enum SortBy {
    NONE, NAME_ASC, NAME_DESC, DATE_ASC, DATE_DESC
}
