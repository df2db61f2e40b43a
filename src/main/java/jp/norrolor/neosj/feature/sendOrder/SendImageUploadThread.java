/*
 * Uploads one print image for an order on its own thread, retrying failed API calls up to
 * MAX_RETRY_COUNT times. On success it records the image ID in the shared SendOrderInfo. When
 * enabled, it also records the sent byte count and elapsed time there and passes the object to the
 * notifier. A local file whose path ends in "_trim.jpg" is then deleted. When every attempt fails,
 * run throws instead of recording anything.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.util.function.Consumer;

import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.PostFile;
import jp.norrolor.neosj.common.http.ServerConnectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 印刷画像アップロードAPIのスレッド
 *
 */
public class SendImageUploadThread extends Thread {

	/** ロガー */
	private static Logger logger = LoggerFactory.getLogger(SendImageUploadThread.class);

	/** 上限回数 */
	private static final int MAX_RETRY_COUNT = 10;

	/** 送信情報 */
	private SendOrderInfo sendOrderInfo;

	/** APIに渡す引数 */
	private SendImageUploadParamsDto paramsDto;

	/** イベント通知 */
	private Consumer<SendOrderInfo> eventNotifier;

	/** APIクライアント */
	private NeosApi neosApi = new NeosApi();

	/** 送信サイズを加算するかどうか */
	private boolean needsAddSize;

	/**
	 * コンストラクタ
	 * 
	 * @param sendOrderInfo 送信情報
	 * @param paramsDto パラメータ
	 * @param eventNotifier イベント通知
	 * @param needsAddSize 送信サイズを加算するかどうか
	 */
	public SendImageUploadThread(SendOrderInfo sendOrderInfo, SendImageUploadParamsDto paramsDto, Consumer<SendOrderInfo> eventNotifier, boolean needsAddSize) {
		this.sendOrderInfo = sendOrderInfo;
		this.paramsDto = paramsDto;
		this.eventNotifier = eventNotifier;
		this.needsAddSize = needsAddSize;
	}

	@Override
	public void run() {
		String orderId = this.paramsDto.getOrderId();
		String pictureId = this.paramsDto.getImageId();
		// The upload name is always the image ID plus ".jpg", whatever the local file is called;
		// the local file may end in "_trim.jpg".
		PostFile uploadImage = new PostFile(this.paramsDto.getImageFile(), this.paramsDto.getImageId() + ".jpg");

		int retryCount = 0;
		boolean isSuccess = false;
		// At most ten attempts: a NeosRuntimeException caught below is logged and the loop tries
		// again, while any other exception leaves run at once.
		while (!isSuccess && retryCount < MAX_RETRY_COUNT) {
			retryCount++;

			try {
				try {
					CommonResponse response = this.neosApi.uploadImage(orderId, pictureId, uploadImage);
					// This result code is checked before the generic error check, so it raises its
					// own exception type rather than a NeosRuntimeException built from the display
					// message.
					if ("E2014".equals(response.getResultCode())) {
						throw new SendOrderServerConnectionException("画像送信エラー:実行上限に到達しました。");
					}
					if (response.isError()) {
						throw new NeosRuntimeException(response.getDisplayErrorMessage());
					}
				} catch (ServerConnectionException e) {
					throw new SendOrderServerConnectionException(e);
				} catch (InterruptedException e) {
					// The interrupt becomes an unchecked exception that carries the send
					// information, because run cannot throw checked exceptions.
					throw new UserInterruptedException(this.sendOrderInfo);
				}

				// Reached only when nothing escaped the inner block, which ends the loop after
				// this attempt.
				isSuccess = true;
			} catch (NeosRuntimeException e) {
				// The attempt is logged as a fraction of the limit, for example "(3/10)".
				logger.warn(String.format("%s送信時にエラーが発生しました。(%s/%s)回目 : %s",
						this.paramsDto.getImageId(),
						retryCount, MAX_RETRY_COUNT, e.getMessage()));
			}
		}

		if (isSuccess) {
			// 送信完了
			this.sendOrderInfo.addSentImageId(this.paramsDto.getImageId());
			this.addSentFilesSize(this.paramsDto.getImageFile());

			// 切り抜き後の画像ファイルは削除する
			String path = uploadImage.getFile().getPath();
			int pathLength = path.length();
			// "_trim.jpg" has nine characters, so the last nine characters of the path are
			// compared: "/tmp/p1_trim.jpg" matches and is deleted, while "/tmp/p1.jpg" does not
			// match.
			String suffix = path.substring(pathLength - 9, pathLength);
			if (suffix.equals("_trim.jpg")) {
				uploadImage.getFile().delete();
			}

		} else {
			// Thrown from run, this ends the thread and goes to its uncaught exception handler; no
			// image ID, size or time has been recorded.
			throw new SendOrderServerConnectionException("再試行上限に到達しました。");
		}
	}

	/**
	 * 送信サイズを加算します。
	 * 
	 * @param uploadingFile アップロードするファイル
	 */
	private void addSentFilesSize(File uploadingFile) {
		// When needsAddSize is false, neither size nor time is updated and no event is sent.
		if (this.needsAddSize) {
			this.sendOrderInfo.addSentFilesSize(uploadingFile.length());

			// 経過時間を算出してイベント通知
			this.sendOrderInfo.setSendingTime(System.currentTimeMillis() - this.paramsDto.getStartCurrentTimeMillis());
			this.eventNotifier.accept(this.sendOrderInfo);
		}
	}
}
