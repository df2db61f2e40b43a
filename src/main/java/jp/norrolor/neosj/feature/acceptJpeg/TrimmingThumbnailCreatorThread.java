/*
 * Creates a trimming photo's thumbnail on a separate thread, skipping the work when the photo
 * reports that a thumbnail already exists.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoInfo;

public class TrimmingThumbnailCreatorThread extends Thread {

	private TrimmingPhotoInfo photoInfo;

	public TrimmingThumbnailCreatorThread(TrimmingPhotoInfo photoInfo) {
		this.photoInfo = photoInfo;
	}

	@Override
	public void run() {
		if(!photoInfo.existsThumbnail()) {
			photoInfo.createThumbnail();
		}
	}

}
