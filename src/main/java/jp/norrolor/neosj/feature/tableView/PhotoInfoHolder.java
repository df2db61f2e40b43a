package jp.norrolor.neosj.feature.tableView;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;

/**
 * 写真情報を持つ一覧の行
 */
public interface PhotoInfoHolder {

    AbstractPhotoInfo getPhotoInfo();
}
