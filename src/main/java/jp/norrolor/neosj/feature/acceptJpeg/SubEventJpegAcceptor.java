/*
 * Imports JPEGs into one SubEvent and reports each outcome to a SubEventController on the JavaFX
 * application thread through Platform.runLater. Before the accept loop, preProcess fetches the
 * photo entity for every file on a shared pool and notifies the controller of each one. Accept,
 * reject, per-file progress and end are each forwarded as UI notices. For group photo types the
 * size comes from decoding the full image; the Exif size is kept only for comparison logging.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.metadata.Metadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;
import javafx.geometry.Dimension2D;
import javafx.scene.image.Image;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.controller.SubEventController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubEventJpegAcceptor extends AbstractJpegAcceptor {

	private final SubEvent targetSubEvent;
	private final SubEventController controller;

	private static Logger logger = LoggerFactory.getLogger(SubEventJpegAcceptor.class);


	public SubEventJpegAcceptor(AcceptProgress progress,
								List<File> targetFileList,
								SubEventController subEventController,
								SubEvent targetSubEvent) {
		super(progress, targetFileList);
		this.controller = subEventController;
		this.targetSubEvent = targetSubEvent;
	}


	@Override
	public void preProcess() {

		Platform.runLater(() -> controller.refreshProgressRateLabel());

		ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();

		List<CompletableFuture<Void>> futureList = new ArrayList<>();

		for (File file : targetFileList) {
			// Stops submitting once the pool has been shut down, as isFutureDone does on a failed
			// task.
			if(executor.isShutdown()) break;
			// The notice runs on the same pool after the entity is fetched, so the controller
			// receives it on a pool thread, not the FX thread.
			futureList.add(CompletableFuture.supplyAsync(() -> getPhotoInfo(file), executor)
				.thenAcceptAsync(v -> controller.noticeAddOrderPhotoInfo(v), executor));
		}

		for(Future<?> future : futureList) {

			if(executor.isShutdown()) break;

			// Busy-waits in 10 ms slices until the future completes or the pool is shut down, so
			// one failure ends the wait for all remaining files.
			while(!isFutureDone(future, executor)) {
				if(executor.isShutdown()) break;
			}
		}

		// Posted even when the wait was cut short by a shutdown.
		Platform.runLater(() -> controller.noticeCompleteAddOrderPhotoInfo());
	}


	private boolean isFutureDone(Future<?> future, ExecutorService executor) {
		try {
			future.get(10L, TimeUnit.MILLISECONDS);
			return true;

		} catch (TimeoutException e) {
			return false;

		} catch (Exception e) {
			// Any execution failure, interruption or cancellation shuts the whole pool down, which
			// the loops in preProcess take as a stop signal.
			executor.shutdownNow();
			return false;
		}
	}



	@Override
	protected OrderPhotoInfo getPhotoInfo(File file) {
		return targetSubEvent.getOrderPhotoInfo(file);
	}



	@Override
	protected void acceptValidFile(File file, Metadata meta) {
		super.acceptValidFile(file, meta);
		Platform.runLater(() -> controller.noticeAcceptValidFile(targetSubEvent, file));
	}



	@Override
	protected Dimension2D getFileDimension(File file, Metadata meta) throws IOException {

		Dimension2D dimension;

		//集合写真系の場合は実画像からサイズを取得
		if (targetSubEvent.getMiddleCategory().getPhotoType() == PhotoType.GROUP
		||  targetSubEvent.getMiddleCategory().getPhotoType() == PhotoType.GROUP_PHOTO) {

			// The header or Exif size is still computed, but only to compare against the decoded
			// size.
			Dimension2D metaDimension = super.getFileDimension(file, meta);

			//ファイルパスをURI形式に変換して読み込む
			String path = Paths.get(file.getPath()).toUri().toString();
			// Synchronous load of the whole image; a load error shows up on the Image and is
			// raised as an IOException, as a failed header read of the other branch is.
			var image = new Image(path);
			if (image.isError()) {
				throw new IOException(image.getException());
			}

			// The decoded size wins. For example, Exif 4000 x 3000 with decoded 3000 x 4000 logs
			// the difference and returns 3000 x 4000.
			dimension =  new Dimension2D(image.getWidth(), image.getHeight());


			//メタデータと実画像のサイズが異なる場合はログ出力
			if(metaDimension.getHeight() != dimension.getHeight() ||
					metaDimension.getWidth() != dimension.getWidth()	) {
				logger.info("メタデータと実画像の縦横サイズに差異があります。"
						+ "サブイベント名: " + targetSubEvent.getName()
						+ ", 画像名: " + file.getName()
						+ ", メタデータ: " + metaDimension.getWidth() + " x " + metaDimension.getHeight()
						+ ", 実画像: " + dimension.getWidth() + " x " + dimension.getHeight()
						);
			}

		} else {
			dimension = super.getFileDimension(file, meta);
		}

		return dimension;
	}



	/**
	 * Visibility widened from protected to public.
	 */
	@Override
	public void rejectInvalidFile(File file, String errorType, Throwable exception) {
		super.rejectInvalidFile(file, errorType, exception);
		// The message is built here because the base class only counts rejects.
		String message = getErrorMessage(file, errorType);
		Platform.runLater(() -> controller.noticeRejectInvalidFile(targetSubEvent, file, message));
	}



	@Override
	protected void postAccept(File file) {
		Platform.runLater(() -> controller.refreshProgressRateLabel());
	}

	@Override
	public void end() {
		super.end();
		// Runs after super, so the progress total is already reduced when the controller ends the
		// import.
		Platform.runLater(()-> controller.endAcceptJpeg());
	}

}
