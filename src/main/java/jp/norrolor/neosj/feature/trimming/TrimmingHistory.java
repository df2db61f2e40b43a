/*
 * Stores a snapshot of trimming view state as plain mutable values: zoom, rotation angle, canvas
 * offsets, frame visibility, and whether a trimming exists or a reset is possible. A new instance
 * starts at 100 percent zoom, zero angle and offsets, and all flags false. The setters do no
 * validation or range checks, so callers own any limits.
 */
package jp.norrolor.neosj.feature.trimming;

/**
 * 
 * トリミングの履歴
 *
 */
public class TrimmingHistory {

	/** トリミングがあるか */
	private boolean hasTrimming = false;

	/** ズーム率 */
	private double zoomPercentage = 100;

	/** 角度 */
	private double angle = 0;

	/** キャンバスX軸オフセット */
	private double offsetX = 0;

	/** キャンバスY軸オフセット */
	private double offsetY = 0;

	/** フレーム表示・非表示 */
	private boolean toggleFrame = false;

	/** リセット可能 */
	private boolean resettable = false;

	public boolean isHasTrimming() {
		return this.hasTrimming;
	}

	public void setHasTrimming(boolean hasTrimming) {
		this.hasTrimming = hasTrimming;
	}

	public double getZoomPercentage() {
		return this.zoomPercentage;
	}

	public void setZoomPercentage(double zoomPercentage) {
		this.zoomPercentage = zoomPercentage;
	}

	public double getAngle() {
		return this.angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getOffsetX() {
		return this.offsetX;
	}

	public double getOffsetY() {
		return this.offsetY;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	public boolean isToggleFrame() {
		return this.toggleFrame;
	}

	public void setToggleFrame(boolean toggleFrame) {
		this.toggleFrame = toggleFrame;
	}

	public boolean isResettable() {
		return this.resettable;
	}

	public void setResettable(boolean resettable) {
		this.resettable = resettable;
	}

}
