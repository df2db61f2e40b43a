/*
 * Specializes the base acceptor for the absentee photos of one order photo: it looks each file's
 * info up on that photo and reports each step to SubEventController. Every screen update is queued
 * with Platform.runLater, so the controller is only touched on the JavaFX application thread. The
 * progress label is refreshed once before the loop and again after each file, and the screen is
 * told when accepting ends.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.metadata.Metadata;

import java.io.File;
import java.util.List;

import javafx.application.Platform;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.controller.SubEventController;

/**
 * 不在者写真の取り込み（一覧への追加は画面が先に行う）
 */
public class SubEventAbsenteeJpegAcceptor extends AbstractJpegAcceptor {

	private final OrderPhotoInfo orderPhotoInfo;
	private final SubEventController controller;

	public SubEventAbsenteeJpegAcceptor(AcceptProgress progress,
										List<File> targetFileList,
										SubEventController subEventController,
										OrderPhotoInfo orderPhotoInfo) {
		super(progress, targetFileList);
		this.controller = subEventController;
		this.orderPhotoInfo = orderPhotoInfo;
	}

	@Override
	public void preProcess() {
		Platform.runLater(() -> controller.refreshProgressRateLabel());
	}

	@Override
	protected AbsenteePhotoInfo getPhotoInfo(File file) {
		return orderPhotoInfo.getAbsenteePhotoInfo(file);
	}

	@Override
	protected void acceptValidFile(File file, Metadata meta) {
		// The base handling runs first, and only then is the screen notified about the accepted
		// file.
		super.acceptValidFile(file, meta);
		Platform.runLater(() -> controller.noticeAcceptValidFileAbsentee(orderPhotoInfo, file));
	}

	@Override
	public void rejectInvalidFile(File file, String errorType, Throwable exception) {
		super.rejectInvalidFile(file, errorType, exception);
		// The message is built on the current thread before the notification is queued, so the
		// lambda only captures a finished string.
		String message = getErrorMessage(file, errorType);
		Platform.runLater(() -> controller.noticeRejectInvalidFileAbsentee(orderPhotoInfo, file, message));
	}

	@Override
	protected void postAccept(File file) {
		Platform.runLater(() -> controller.refreshProgressRateLabel());
	}

	@Override
	public void end() {
		super.end();
		// The base end runs before the screen is told that accepting finished.
		Platform.runLater(() -> controller.endAcceptJpeg());
	}
}
