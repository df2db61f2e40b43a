package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

/**
 * 集合の分類情報
 */
public class CategoryInfoForGroup extends CategoryInfo {
}
