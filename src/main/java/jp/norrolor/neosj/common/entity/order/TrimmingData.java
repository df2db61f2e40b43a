/*
 * Holds one trimming entry: its input group, item size name, sequence and detail. clone copies the
 * fields, then gives the copy its own clone of the detail, so editing the copy's detail leaves the
 * original's detail unchanged. Any failure is rethrown as NeosRuntimeException.
 */
package jp.norrolor.neosj.common.entity.order;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * トリミングデータクラス
 *
 */
@EqualsAndHashCode
@ToString
public class TrimmingData implements DatFileEntity, Cloneable {

	private static final long serialVersionUID = 1L;

	@Getter @Setter
	private String trimmingInputGroup;

	@Getter @Setter
	private String itemSizeName;

	@Getter @Setter
	private Integer seq;

	@Getter @Setter
	private TrimmingDataDetail trimmingDataDetail;

	/**
	 * Nothing is defaulted here, so every field may stay null.
	 */
	@Override
	public void fillNonNullFields() {
	}

	@Override
	public TrimmingData clone() {
		TrimmingData clone = null;
		try {
			clone = (TrimmingData) super.clone();
			clone.trimmingDataDetail = trimmingDataDetail == null ? null : trimmingDataDetail.clone();
		} catch (Exception e) {
			throw new NeosRuntimeException("トリミングデータの複製に失敗しました。", e);
		}
		return clone;
	}
}
