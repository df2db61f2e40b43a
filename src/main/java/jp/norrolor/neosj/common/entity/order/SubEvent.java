/*
 * Holds the photos sorted into one sub-event of a middle category, along with its name, sequence,
 * sort order and an optional goods sample setting id. It reaches the owning order through the
 * middle category for the save directories, the photo type and the goods sample setting.
 * fillNonNullFields fills in defaults for the sort order, photo list and id, then recurses into
 * each photo, so the list is ready before it is used. The photo list is exposed only as streams or
 * an unmodifiable view, and changes go through the add, remove and move methods.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.util.DateUtils;
import jp.norrolor.neosj.common.util.ListUtils;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * 撮影データをサブイベント毎に分類するためのエンティティクラス
 *
 */
@EqualsAndHashCode
@ToString
public class SubEvent implements DatFileEntity {

	private static final long serialVersionUID = 1L;

	@NonNull
	@Getter @Setter
	@ToString.Exclude
	private MiddleCategory middleCategory;

	@Getter @Setter
	private int seq;

	@NonNull
	@Getter @Setter
	private String name;

	@Getter @Setter
	private UUID goodsSampleTypeSettingId;

	@NonNull
	@Getter @Setter
	private UUID subEventId;

	@NonNull
	@Setter(value = AccessLevel.PRIVATE)
	List<OrderPhotoInfo> photoList;

	@NonNull
	@Getter
	private SortBy sortBy;

	/**
	 * Runs fillNonNullFields at once, so a new sub-event starts with an empty photo list, sort
	 * order NONE and a random id.
	 */
	SubEvent(MiddleCategory middleCategory) {
		this.middleCategory = middleCategory;
		fillNonNullFields();
	}

	@Override
	public void fillNonNullFields() {
		setSortBy(nvl(sortBy, SortBy.NONE));
		// The list must be set before the loop below, which iterates it; nvl keeps any value
		// already present.
		setPhotoList(nvl(photoList, new ArrayList<>()));
		setSubEventId(nvl(subEventId, UUID.randomUUID()));

		// 各撮影データ情報
		for (var pi : photoList)
			pi.fillNonNullFields();
	}

	public Order getOrder() {
		return getMiddleCategory().getOrder();
	}

	public OrderPhotoInfo addPhoto(File photoFile) {
		// 1つも撮影データが登録されてなかったら保存先のディレクトリ作っとく。
		if (getMiddleCategory().getOrder().getAllPhotoInfoStream().count() == 0)
			middleCategory.getOrder().mkSaveDirs();

		// The new photo is appended, so it comes last in the unsorted order; duplicates are not
		// rejected here, and hasSameOrigFile can check for them first.
		var pi = new OrderPhotoInfo(this, photoFile);
		photoList.add(pi);
		return pi;
	}

	public Stream<OrderPhotoInfo> getAllOrderPhotoInfoStream() {
		return photoList.stream();
	}

	public Stream<AbsenteePhotoInfo> getAllAbsenteePhotoInfoStream() {
		return getAllOrderPhotoInfoStream()
				.flatMap(orderPhotoInfo -> orderPhotoInfo.getReadOnlyAbsenteePhotoList().stream());
	}

	public Stream<AbstractPhotoInfo> getAllPhotoInfoStream() {
		return Stream.concat(getAllOrderPhotoInfoStream(), getAllAbsenteePhotoInfoStream());
	}

	public Stream<OrderPhotoInfo> getSortedOrderPhotoInfoStream() {
		return getReadOnlyPhotoList().stream().sorted((p1, p2) -> {
			var asc = 1;
			if (sortBy.equals(SortBy.NAME_DESC) || sortBy.equals(SortBy.DATE_DESC)) {
				asc = -1;
			}

			String s1, s2;
			if (sortBy.equals(SortBy.NAME_ASC) || sortBy.equals(SortBy.NAME_DESC)) {
				s1 = p1.getName();
				s2 = p2.getName();
			} else if (sortBy.equals(SortBy.DATE_ASC) || sortBy.equals(SortBy.DATE_DESC)) {
				// Dates become fixed-width text and are compared as strings, so when the zones
				// agree, text order follows time order.
				s1 = DateUtils.dateTimeToString(p1.getDate(), "yyyyMMddHHmmsszzz");
				s2 = DateUtils.dateTimeToString(p2.getDate(), "yyyyMMddHHmmsszzz");
			} else {
				// For NONE the comparator reports every pair as equal, and sorted() is stable on
				// an ordered stream, so the list order is kept.
				return 0;
			}

			if (s1 == null && s2 == null) {
				return 0;
			}

			// A null key sorts first without asc being applied, so nulls stay in front even for
			// the descending modes.
			if (s1 == null) {
				return -1;
			}

			if (s2 == null) {
				return 1;
			}

			// For example, with NAME_DESC, "a" against "b" gives -1 * -1 = 1, so "b" comes first.
			return s1.compareTo(s2) * asc;
		});
	}

	public List<OrderPhotoInfo> getReadOnlyPhotoList() {
		return Collections.unmodifiableList(photoList);
	}

	/**
	 * Returns the first photo whose original file equals the given file, or null when none
	 * matches.
	 */
	public OrderPhotoInfo getOrderPhotoInfo(File file) {
		for (var photoInfo : photoList) {
			if (photoInfo.getOrigFile().equals(file))
				return photoInfo;
		}
		return null;
	}

	public void removeOrderPhotoInfo(OrderPhotoInfo orderPhotoInfo) {
		photoList.remove(orderPhotoInfo);
	}

	public void setSortBy(SortBy sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * Both indexes refer to the unsorted photoList order, not to the sorted stream.
	 */
	public void moveOrderPhotoIndex(int fromIndex, int toIndex) {
		ListUtils.moveIndex(photoList, fromIndex, toIndex);
	}

	public PhotoType getPhotoType() {
		return getMiddleCategory().getPhotoType();
	}

	public List<OrderPhotoInfo> getTrimming() {
		return getAllOrderPhotoInfoStream()
				.filter(p -> !p.getTrimmingInputGroup().equals(""))
				.collect(Collectors.toList());
	}

	public List<OrderPhotoInfo> getSyasyoku() {
		return getAllOrderPhotoInfoStream()
				.filter(p -> !p.getSyasyokuInputGroup().equals(""))
				.collect(Collectors.toList());
	}

	/**
	 * Zero means there are no sample numbers, and it is also used as "unset". With numbers 3, 0
	 * and 5, the unset 0 is skipped and the result is 3.
	 */
	public int getMinSampleNumber() {
		var minSampleNo = 0;

		var list = getAllOrderPhotoInfoStream()
				.filter(p -> p.getSampleNo() != null)
				.collect(Collectors.toList());
		for (var photoInfo : list) {
			int sampleNo = photoInfo.getSampleNo();
			if (sampleNo != 0 && (minSampleNo == 0 || sampleNo < minSampleNo))
				minSampleNo = sampleNo;
		}
		return minSampleNo;
	}

	/**
	 * Zeros are not skipped here, but since the maximum starts at 0 they never win: numbers 3, 0
	 * and 5 give 5, and a sub-event with no numbers gives 0.
	 */
	public int getMaxSampleNumber() {
		var maxSampleNo = 0;

		var list = getAllOrderPhotoInfoStream()
				.filter(p -> p.getSampleNo() != null)
				.collect(Collectors.toList());
		for (var photoInfo : list) {
			int sampleNo = photoInfo.getSampleNo();
			if (maxSampleNo < sampleNo)
				maxSampleNo = sampleNo;
		}
		return maxSampleNo;
	}

	public GoodsSampleTypeSetting getGoodsSampleTypeSetting() {
		var setting = getMiddleCategory().getOrder().getGoodsSampleSetting();
		if (setting == null)
			return null;

		// Without its own setting id, the sub-event falls back to the common setting for its photo
		// type; it returns null if the order has no goods sample setting at all.
		if (goodsSampleTypeSettingId == null)
			return setting.getCommonTypeSetting(getMiddleCategory().getPhotoType());
		return setting.getTypeSettingByUuid(goodsSampleTypeSettingId);
	}

	public boolean hasSameOrigFile(File photoFile) {
		return photoList.stream().anyMatch(pi -> pi.getOrigFile().equals(photoFile));
	}

	public boolean hasSameOrigFileName(File photoFile) {
		// Only file names are compared, so files with the same name in different directories count
		// as a match.
		return photoList.stream().anyMatch(pi -> pi.getOrigFile().getName().equals(photoFile.getName()));
	}

	public boolean hasAbsenteePhoto() {
		return 0 < getAllAbsenteePhotoInfoStream().count();
	}
}
