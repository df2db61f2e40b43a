/*
 * Abstract JavaFX controller for one input step. It shows the current photo inside an item pane,
 * in either a width-filling zoom-in layout or a fit-whole zoom-out layout, and crops the photo
 * with trimming data when a matching trimming group exists. It sizes the band and label panes from
 * SyasyokuInputService settings and routes back, cancel and commit clicks through confirm dialogs
 * to the service and to selection screens. It also keeps an alert binding that turns true when any
 * item node leaves syasyokuInnerPane. Subclasses supply the service, the item nodes and the
 * display and coordinate updates. updateImage rebuilds tservice and the trimming fields, so it has
 * to run before the zoom methods or imageChangeProcess read them.
 */
package jp.norrolor.neosj.controller;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.entity.trimming.TrimmingItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoInfo;
import jp.norrolor.neosj.common.entity.trimming.TrimmingPhotoItemSettings;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.PreConfirmDialog;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.controller.parts.SyasyokuInputButtonsController;
import jp.norrolor.neosj.controller.parts.SyasyokuInputModalController;
import jp.norrolor.neosj.controller.parts.SyasyokuInputSideButtonsController;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;
import jp.norrolor.neosj.feature.trimming.TrimmingInputService;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Subclasses fill in the abstract hooks: data display, coordinate write-back, font updates, item
 * nodes and post-layout adjustment.
 */
public abstract class SyasyokuInputController extends StepController {

	@FXML
	protected SyasyokuInputModalController syasyokuInputModalController;
	@FXML
	protected SyasyokuInputSideButtonsController syasyokuInputSideButtonsController;
	@FXML
	protected SyasyokuInputButtonsController syasyokuInputButtonsController;

	@FXML
	protected Pane syasyokuAreaPane;
	@FXML
	protected Label overAlertLabel;

	@FXML
	private Label targetFileLabel;

	@FXML
	protected Pane itemMaxSizePane;
	@FXML
	protected AnchorPane itemSizePane;
	@FXML
	protected ImageView photoImageView;
	@FXML
	protected AnchorPane syasyokuWhiteBandPane;
	@FXML
	protected Pane syasyokuLabelPane;
	@FXML
	protected AnchorPane syasyokuInnerPane;

	@FXML
	protected ImageView orientationIconImageView;
	@FXML
	protected ImageView dummyInfoImageView;
	
	@FXML
	protected ToggleButton horizonAlignLeftToggleButton;
	@FXML
	protected ToggleButton horizonAlignCenterToggleButton;
	@FXML
	protected ToggleButton horizonAlignRightToggleButton;
	@FXML
	protected ToggleButton verticalAlignTopToggleButton;
	@FXML
	protected ToggleButton verticalAlignCenterToggleButton;
	@FXML
	protected ToggleButton verticalAlignBottomToggleButton;
	@FXML
	protected ToggleGroup horizonAlignToggleGroup;
	@FXML
	protected ToggleGroup verticalAlignToggleGroup;
	
	@FXML
	protected ComboBox<String> fontComboBox;
	@FXML
	protected Spinner<Integer> fontSizeSpinner;
	@FXML
	protected ColorPicker fontColorPicker;
	
	protected SyasyokuInputService service;
	/**
	 * Kept only to be handed back to the selection controllers in transitionToSelect.
	 */
	List<SubEvent> selectedSubEventList;
	List<OrderPhotoInfo> selectedPhotoList;

	/**
	 * While true, the font and colour listeners return at once, so programmatic control updates
	 * are not written back as user edits.
	 */
	protected boolean isIgnoreChangeEvent;
	private TextFormatter<?> fontSizeTextFormatter;

	// FIXME: デフォルトの拡大率保持
	protected boolean        isZoomIn                    = true;

	// FIXME: showGuide 保持
	protected boolean showGuide = false;
	
	protected boolean isAdding;
	/**
	 * Held so the previous binding can be disposed when updateOverAlertBinding builds a new one
	 * for the current item nodes.
	 */
	private BooleanBinding overAlertBinding;

	/**
	 * Kept as fields because removeListener needs the very instances that were added; a fresh
	 * lambda would not match and the old listener would stay registered.
	 */
	protected ChangeListener<? super Number> itemPaneSizeChangeToZoomInListener;
	protected ChangeListener<? super Number> itemPaneSizeChangeToZoomOutListener;
	
	/**
	 * Builds the service from the selected photos, then stamps each photo with a group key that
	 * updateImage later matches against trimming input groups.
	 */
	public SyasyokuInputController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList) {
		super(order);
		this.selectedSubEventList = selectedSubEventList;
		this.selectedPhotoList = selectedPhotoList;

		// The abstract factory runs inside the super-class constructor, before any subclass field
		// initialisers, so an override must not rely on subclass fields.
		this.service = createSyasyokuInputService(selectedPhotoList);
		
		// photoごとにグループキーを発行する
		String[] inputGroups = new String[this.selectedPhotoList.size()];
		for(int i = 0; i < this.selectedPhotoList.size(); i++) {
			String filePath = this.selectedPhotoList.get(i).getOrigFile().toString();
			UUID subEventId = this.selectedPhotoList.get(i).getSubEvent().getSubEventId();
			// The key is the MD5 hex of the file path text joined with the sub-event id, so one
			// file used in two sub-events gets two different keys.
			String inputGroup = DigestUtils.md5Hex(filePath + subEventId);
			inputGroups[i] = inputGroup;
			this.selectedPhotoList.get(i).setSyasyokuInputNumGroup(inputGroup);
		}
		
		this.isIgnoreChangeEvent = false;
		
		// Both listeners ignore the size values and simply rerun the layout for their mode
		// whenever itemMaxSizePane changes size.
		this.itemPaneSizeChangeToZoomInListener = (observable, oldValue, newValue) -> updateImageZoomInProc();
		this.itemPaneSizeChangeToZoomOutListener = (observable, oldValue, newValue) -> updateImageZoomOutProc();
	}
	
	protected TrimmingInputService createTrimmingInputService(List<OrderPhotoInfo> targetPhotoList, Order order) {
		return new TrimmingInputService(targetPhotoList, order);
	}
	
	/**
	 * Called from the constructor with the selected photo list; the result becomes the shared
	 * service used by every method here.
	 */
	protected abstract SyasyokuInputService createSyasyokuInputService(List<OrderPhotoInfo> photoList);
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// FXML injection is complete here, so the nested part controllers can be given their
		// callbacks.
		super.initialize(location, resources);
		
		syasyokuInputSideButtonsController.setZoomProcess(isZoomIn -> changeZoomTypeProcess(isZoomIn));
		syasyokuInputSideButtonsController.setImageChangeProcess(this::imageChangeProcess);

		// FIXME: ガイド表示のon/off
		syasyokuInputSideButtonsController.setGuideProcess(showGuide -> toggleGuideLineVisibility(showGuide));

		// Some layouts have no button bar, so the handlers are attached only when that part
		// controller was injected.
		if (syasyokuInputButtonsController != null) {
			Button backButton = syasyokuInputButtonsController.getBackButton();
			backButton.setOnMouseClicked(event -> backButtonOnClicked(event));
			
			Button cancelButton = syasyokuInputButtonsController.getCancelButton();
			cancelButton.setOnMouseClicked(event -> cancelButtonOnClicked(event));
			
			Button commitButton = syasyokuInputButtonsController.getCommitButton();
			commitButton.setOnMouseClicked(event -> commitButtonOnClicked(event));
		}
		if (overAlertLabel != null) {
			overAlertLabel.setVisible(false);
		}
	
		// Sets the orientation icon and the dummy-info view's visibility, which updateImage and
		// updateImageZoomInProc later read.
		updateOrientationIcon();
	}

	private final int SYASYOKU = 1;
	/**
	 * Replaced on every updateImage call and scoped to the current photo only; null until the
	 * first updateImage.
	 */
	protected TrimmingInputService tservice;

	private int guideIndex = 0;
	private boolean showKesseki = false;
	/**
	 * Zoom as a percentage; zoomRatio is this value divided by 100.
	 */
	private double zoomPercentage = 100;
	private double zoomRatio = 1;
	private boolean toggleFrame = false;
	private double angle;
	private double offsetX;
	private double offsetY;
	private Image rotateImage;
	/**
	 * Trimmed photo length in pixels, with width at index 0 and height at index 1, as returned by
	 * tservice.
	 */
	private double[] trimImageLength;
	@FXML
	protected Pane kessekiPinkBandPane;

	/**
	 * The cropped region of rotateImage scaled to trimImageLength; the zoom-in layout shows it
	 * when a trimming group matched.
	 */
	private BufferedImage resizedImage;
	private boolean hasTrimming;
	
	/**
	 * Empty means no trimming applies to the current photo, and both layouts then show the plain
	 * service image.
	 */
	private String curTrimmingInputGroup = "";
	@FXML
	private TextField trimmingZoomValue;
	@FXML
	private TextField trimmingRotateValue;
	@FXML
	private TextField trimmingMoveValue;

	/**
	 * Copies the trimming detail for tservice's current photo into fields, so imageShow and
	 * getTrimmingImageForZoom work from one snapshot.
	 */
	private void loadTrimming() {
		hasTrimming = tservice.getTrimmingDataDetail().isHasTrimming();

		offsetX = tservice.getTrimmingDataDetail().getOffsetX();
		offsetY = tservice.getTrimmingDataDetail().getOffsetY();
		angle = tservice.getTrimmingDataDetail().getAngle();
		zoomPercentage = tservice.getTrimmingDataDetail().getZoomPercentage();
		toggleFrame = tservice.getTrimmingDataDetail().isToggleFrame();

		// Keeps zoomRatio in step with the loaded percentage; for example, 150 becomes 1.5.
		calcZoomRatio();
	}

	private void calcZoomRatio() {
		zoomRatio = zoomPercentage / 100;
	}

	/**
	 * Rebuilds tservice for the current photo alone, reloads its trimming values, prepares the
	 * cropped image when trimming exists, and then lays out the photo in the current zoom mode.
	 */
	protected void updateImage() {
		OrderPhotoInfo currentPhotoInfo = service.getCurrentPhotoInfo().getOrderPhotoInfo();
		List<OrderPhotoInfo> currentPhotoList = new ArrayList<>();
		currentPhotoList.add(currentPhotoInfo);

		tservice = createTrimmingInputService(currentPhotoList, order);
		loadTrimming();
		// Reset before the search below, so a photo without a matching trimming group falls back
		// to the untrimmed image.
		curTrimmingInputGroup = "";

		if (hasTrimming) {
			trimImageLength = tservice.getTrimPhotoLengthByFrame(toggleFrame, true);
			rotateImage = tservice.getRotateImage(angle, toggleFrame);

			// Cuts out the zoomed region around the offset centre; resizing it below to
			// trimImageLength gives a fixed-size image whatever the zoom.
			BufferedImage trimmingImage = getTrimmingImageForZoom();
			resizedImage = new BufferedImage((int) trimImageLength[0], (int) trimImageLength[1], BufferedImage.TYPE_INT_ARGB);
			resizedImage.createGraphics().drawImage(trimmingImage.getScaledInstance((int) trimImageLength[0], (int) trimImageLength[1], BufferedImage.SCALE_AREA_AVERAGING), 0, 0, (int) trimImageLength[0], (int) trimImageLength[1], null);

			String syasyokuInputNumGroup = "";
			
			// For a dummy photo the key stays empty instead of taking the photo's group key.
			if (!dummyInfoImageView.isVisible()) {
				syasyokuInputNumGroup = service.getCurrentPhotoInfo().getSyasyokuInputNumGroup();
			}
			
			// Scans every trimming photo; when several entries match, the last one wins, and only
			// entries whose own detail has trimming count.
			for (TrimmingItemSizeInputInfo sizeInfo : tservice.itemSizeInputInfoList) {
				for (TrimmingPhotoInfo photoInfo : sizeInfo.getPhotoInfoList()) {
					String trimmingInputGroup = photoInfo.getTrimmingData().getTrimmingInputGroup();

					if (syasyokuInputNumGroup.equals(trimmingInputGroup) && photoInfo.getTrimmingData().getTrimmingDataDetail().isHasTrimming()) {
						curTrimmingInputGroup = trimmingInputGroup;
					}
				}
			}
		}
		if (isZoomIn) {
			updateImageZoomIn();
		} else {
			updateImageZoomOut();
		}
	}

	protected void updateZoom() {
		if (isZoomIn) {
			updateImageZoomIn();
		} else {
			updateImageZoomOut();
		}
	}

	/**
	 * Shows the whole rotated image in the view and limits it with a viewport to the trimmed,
	 * zoomed region, so the pixels are not copied.
	 */
	private void imageShow() {
		TrimmingPhotoItemSettings settings = tservice.getPhotoItemSettings(toggleFrame);
		itemSizePane.setStyle("-fx-background-color: #eeeeee; " + "-fx-border-color:black");
		photoImageView.setImage(rotateImage);
		
		double width = trimImageLength[0];
		double height = trimImageLength[1];
		// The mm offset becomes pixels via trimmed length per mm; for example, width 1000 px,
		// photo 100 mm and offsetX 10 shift the centre 100 px right of the rotated image's middle.
		double centerX = rotateImage.getWidth() / 2 + width / settings.getPhotoWidthMM() * offsetX;
		double centerY = rotateImage.getHeight() / 2 + height / settings.getPhotoHeightMM() * offsetY;

		// A larger zoom gives a smaller viewport: with width 1000 and zoomRatio 2 the viewport is
		// 500 wide, and centre 1100 gives left edge 850.
		double leftTopX = centerX - (width / zoomRatio / 2);
		double leftTopY = centerY - (height / zoomRatio / 2);
		double viewportWidth = width / zoomRatio;
		double viewportHeight = height / zoomRatio;

		photoImageView.setViewport(new Rectangle2D(leftTopX, leftTopY, viewportWidth, viewportHeight));
	}

	/**
	 * Zoom-out layout: the whole item, photo plus frame on all four sides, is scaled to fit inside
	 * itemMaxSizePane in both directions.
	 */
	private void updateImageZoomOut() {
		// Makes only the zoom-out listener active, so later pane resizes rerun the zoom-out
		// processing.
		setItemPaneSizeChangeListener(itemPaneSizeChangeToZoomOutListener);

		SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();

		itemSizePane.setStyle("-fx-border-color:black");
		itemSizePane.setMaxWidth(settings.getItemWidth());
		itemSizePane.setMaxHeight(settings.getItemHeight());

		AnchorPane.setTopAnchor(photoImageView, settings.getFrameWidth());
		AnchorPane.setLeftAnchor(photoImageView, settings.getFrameWidth());
		AnchorPane.setRightAnchor(photoImageView, settings.getFrameWidth());
		AnchorPane.setBottomAnchor(photoImageView, settings.getFrameWidth());

		photoImageView.setFitWidth(settings.getPhotoWidth());
		photoImageView.setFitHeight(settings.getPhotoHeight());
		
		if (curTrimmingInputGroup.isEmpty()) {
			photoImageView.setImage(service.getImage());
			// Clears any viewport left over from imageShow, which would otherwise crop the plain
			// image.
			photoImageView.setViewport(null);
		} else {
			imageShow();
		}

		// 写植エリア設定
		SyasyokuAreaSettings syasyokuSettings = service.getSyasyokuAreaSetting();

		syasyokuWhiteBandPane.setMinWidth(syasyokuSettings.getWidth());
		syasyokuWhiteBandPane.setMinHeight(syasyokuSettings.getHeight());
		syasyokuWhiteBandPane.setMaxWidth(syasyokuSettings.getWidth());
		syasyokuWhiteBandPane.setMaxHeight(syasyokuSettings.getHeight());

		syasyokuLabelPane.setMinWidth(syasyokuSettings.getWidth());
		syasyokuLabelPane.setMinHeight(syasyokuSettings.getHeight());
		syasyokuLabelPane.setPrefWidth(syasyokuSettings.getWidth());
		syasyokuLabelPane.setPrefHeight(syasyokuSettings.getHeight());

		// Rebinding replaces the previous mode's binding, since a bound scale property can hold
		// only one binding.
		DoubleBinding itemSizeScaleBinding = getItemSizeScaleBinding(settings);
		itemSizePane.scaleXProperty().bind(itemSizeScaleBinding);
		itemSizePane.scaleYProperty().bind(itemSizeScaleBinding);

		updateImageZoomOutProc();
	}
	
	/**
	 * Zoom-in layout: the item fills itemMaxSizePane's width, and its height is cut to whatever
	 * fits at that scale.
	 */
	private void updateImageZoomIn() {
		setItemPaneSizeChangeListener(itemPaneSizeChangeToZoomInListener);

		SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();

		// For example, a 600x400 pane and an item 300 wide give scale 2, so the visible item
		// height is 200.
		double scale = itemMaxSizePane.getWidth() / settings.getItemWidth();
		double height = itemMaxSizePane.getHeight() / scale;

		itemSizePane.setMaxWidth(settings.getItemWidth());
		itemSizePane.setMaxHeight(height);

		// The top anchor is 0, so the photo touches the top edge; the frame stays on the left,
		// right and bottom.
		AnchorPane.setTopAnchor(photoImageView, 0d);
		AnchorPane.setLeftAnchor(photoImageView, settings.getFrameWidth());
		AnchorPane.setRightAnchor(photoImageView, settings.getFrameWidth());
		AnchorPane.setBottomAnchor(photoImageView, settings.getFrameWidth());

		// 写植エリア設定
		SyasyokuAreaSettings syasyokuSettings = service.getSyasyokuAreaSetting();

		syasyokuWhiteBandPane.setMinWidth(syasyokuSettings.getWidth());
		syasyokuWhiteBandPane.setMinHeight(syasyokuSettings.getHeight());
		syasyokuWhiteBandPane.setMaxWidth(syasyokuSettings.getWidth());
		syasyokuWhiteBandPane.setMaxHeight(syasyokuSettings.getHeight());

		syasyokuLabelPane.setMinWidth(syasyokuSettings.getWidth());
		syasyokuLabelPane.setMinHeight(syasyokuSettings.getHeight());
		syasyokuLabelPane.setMaxWidth(syasyokuSettings.getWidth());
		syasyokuLabelPane.setMaxHeight(syasyokuSettings.getHeight());

		DoubleBinding itemSizeScaleBinding = getItemSizeScaleBindingByWidth(settings);
		itemSizePane.scaleXProperty().bind(itemSizeScaleBinding);
		itemSizePane.scaleYProperty().bind(itemSizeScaleBinding);

		updateImageZoomInProc();
	}
	
	private void updateImageZoomOutProc() {
		updateImageAdjustProc();
	}

	/**
	 * Run at the end of each layout pass in both modes, after the photo view has its final size.
	 */
	protected abstract void updateImageAdjustProc();

	/**
	 * Rerun on every resize in zoom-in mode; it recomputes the visible height and picks the image
	 * source.
	 */
	private void updateImageZoomInProc() {
		SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();

		double scale = itemMaxSizePane.getWidth() / settings.getItemWidth();
		double height = itemMaxSizePane.getHeight() / scale;
		// Only the bottom frame is subtracted, because the zoom-in layout has no top frame.
		double photoHeight = height - settings.getFrameWidth();
		photoImageView.setFitWidth(settings.getPhotoWidth());
		photoImageView.setFitHeight(photoHeight);
		

		if (curTrimmingInputGroup.isEmpty()) {
			// With no trimming, shows the bottom strip of the plain image that matches the photo
			// area's aspect ratio.
			photoImageView.setImage(trimBottomImage(service.getImage(), settings.getPhotoWidth(), photoHeight));
		} else if(dummyInfoImageView.isVisible()){
			// A dummy photo with a matched group only disables the view and leaves its current
			// image in place.
			photoImageView.setDisable(true);
		} else {
			itemSizePane.setMaxWidth(settings.getItemWidth());
			itemSizePane.setMaxHeight(height);

			height = itemMaxSizePane.getHeight() / scale;
			AnchorPane.setLeftAnchor(photoImageView, settings.getFrameWidth());
			AnchorPane.setRightAnchor(photoImageView, settings.getFrameWidth());
			AnchorPane.setBottomAnchor(photoImageView, settings.getFrameWidth());
			// The pre-cropped resizedImage is used instead of a viewport, so its bottom strip can
			// be cut the same way as the plain image.
			photoImageView.setImage(trimBottomImage(SwingFXUtils.toFXImage(resizedImage, null), settings.getPhotoWidth(), photoHeight));
			photoImageView.setViewport(null);
		}

		updateImageAdjustProc();
	}
	
	/**
	 * Same centre and viewport arithmetic as imageShow, but it copies the pixels out of the
	 * rotated image at truncated integer coordinates.
	 */
	private BufferedImage getTrimmingImageForZoom() {
		TrimmingPhotoItemSettings settings = tservice.getPhotoItemSettings(toggleFrame);
		
		double width = trimImageLength[0];
		double height = trimImageLength[1];
		double centerX = rotateImage.getWidth() / 2 + width / settings.getPhotoWidthMM() * offsetX;
		double centerY = rotateImage.getHeight() / 2 + height / settings.getPhotoHeightMM() * offsetY;

		double leftTopX = centerX - (width / zoomRatio / 2);
		double leftTopY = centerY - (height / zoomRatio / 2);
		double viewportWidth = width / zoomRatio;
		double viewportHeight = height / zoomRatio;

		int subimageLeftTopX = (int) leftTopX;
		int subimageLeftTopY = (int) leftTopY;
		int subimageWidth = (int) viewportWidth;
		int subimageheight = (int) viewportHeight;

		// BufferedImage.getSubimage throws if the rectangle is not inside the image, so offset and
		// zoom must keep it within rotateImage.
		return SwingFXUtils.fromFXImage(rotateImage, null).getSubimage(subimageLeftTopX, subimageLeftTopY, subimageWidth, subimageheight);
	}

	/**
	 * Returns the bottom part of the image whose height-to-width ratio equals
	 * photoHeight/photoWidth, or null when photoHeight is not positive.
	 */
	private Image trimBottomImage(Image image, double photoWidth, double photoHeight) {
		if (0 < photoHeight) {
			// For example, a 3000x2000 image with a 300x150 photo area needs 1500 rows, so layoutY
			// is 500 and rows 500 to 1999 are kept.
			double imageHeight = photoHeight * image.getWidth() / photoWidth;
			double layoutY = image.getHeight() - imageHeight;

			// When the image is too short for the ratio, it keeps the full height from the top
			// instead of reading above row 0.
			if (image.getHeight() < imageHeight) {
				imageHeight = image.getHeight();
				layoutY = 0d;
			}

			return new WritableImage(image.getPixelReader(), 0, (int)layoutY, (int)image.getWidth(), (int)imageHeight);

		}
		return null;
	}

	/**
	 * Removes both mode listeners from width and height before adding the chosen one, so repeated
	 * layouts never stack duplicate listeners.
	 */
	private void setItemPaneSizeChangeListener(ChangeListener<? super Number> itemPaneSizeChangeListener) {
		itemMaxSizePane.widthProperty().removeListener(itemPaneSizeChangeToZoomInListener);
		itemMaxSizePane.heightProperty().removeListener(itemPaneSizeChangeToZoomInListener);
		itemMaxSizePane.widthProperty().removeListener(itemPaneSizeChangeToZoomOutListener);
		itemMaxSizePane.heightProperty().removeListener(itemPaneSizeChangeToZoomOutListener);
		
		itemMaxSizePane.widthProperty().addListener(itemPaneSizeChangeListener);
		itemMaxSizePane.heightProperty().addListener(itemPaneSizeChangeListener);
	}

	/**
	 * Scale is the smaller of the width and height ratios, so the item fits both ways; a pane of
	 * 800x600 and an item of 400x400 give min(2, 1.5) = 1.5.
	 */
	private DoubleBinding getItemSizeScaleBinding(SyasyokuPhotoItemSettings settings) {
		DoubleBinding rateByWidth = Bindings.divide(itemMaxSizePane.widthProperty(), settings.getItemWidth());
		DoubleBinding rateByHeight = Bindings.divide(itemMaxSizePane.heightProperty(), settings.getItemHeight());

		DoubleBinding scale = Bindings.createDoubleBinding(() -> {
			if (rateByWidth.lessThan(rateByHeight).get()) {
				return rateByWidth.get();
			} else {
				return rateByHeight.get();
			}
		}, rateByWidth, rateByHeight);

		return scale;

	}

	/**
	 * Scale depends on width alone; the zoom-in layout handles height by shortening the item.
	 */
	private DoubleBinding getItemSizeScaleBindingByWidth(SyasyokuPhotoItemSettings settings) {
		DoubleBinding rateByWidth = Bindings.divide(itemMaxSizePane.widthProperty(), settings.getItemWidth());
		return rateByWidth;
	}

	/**
	 * After confirmation it steps back to the previous input when the service has one and
	 * refreshes the screen; otherwise it leaves for the selection screen as not input.
	 */
	private void backButtonOnClicked(MouseEvent event) {
		ConfirmDialog dialog = new ConfirmDialog("確認", "入力内容を破棄して戻りますか？");
		if (dialog.confirm()) {
			if (service.hasReviewInputInfo()) {
				service.reviewInputInfo();
				updateOrientationIcon();
				updateDisplay();
				setTextEditable(service.isPossibleInputText());
			} else {
				transitionToSelect(false);
			}
		}
	}

	/**
	 * Always leaves after confirmation, whatever the current input position.
	 */
	private void cancelButtonOnClicked(MouseEvent event) {
		ConfirmDialog dialog = new ConfirmDialog("確認", "入力内容を破棄して戻りますか？");
		if (dialog.confirm()) {
			transitionToSelect(false);
		}
	}

	/**
	 * Runs the subclass hook first, then decides later on the FX thread whether another
	 * orientation still needs input or the confirm modal should open.
	 */
	protected void commitButtonOnClicked(MouseEvent event) {
		preCommitProcess();

		Platform.runLater(() -> {
			if (service.needsNextOrientationInput()) {
				// Coordinates are saved before the service advances, so the values on screen go to
				// the input they were made for.
				setCoordinateToSyasyokuData();
				service.nextInputInfo();
				updateOrientationIcon();
				updateDisplay();
				setTextEditable(service.isPossibleInputText());
			} else {
				showConfirmModal();
			}
		});
	}

	/**
	 * Hook that subclasses override; it runs synchronously before the deferred commit logic.
	 */
	protected void preCommitProcess() {
		// do nothing
	}
	
	/**
	 * True only when the user confirms the pre-confirm dialog, which is shown at position (0, 200)
	 * without an overlay.
	 */
	protected boolean validate() {
		PreConfirmDialog dialog = new PreConfirmDialog("写植内容の確認", 
				"\n\n\n【ご注意ください。送信後の修正はできません】",
				"写植間違いの注文が大変増えております。\n年月日、学校名等の記載に間違いはありませんか？");
		dialog.setLayout(0, 200);
		dialog.isVisibleOverlay = false;
		if (!dialog.confirm()) {
			return false;
		}

		return true;
	}
	
	/**
	 * Switches to the next photo: positions are saved first, then both services advance and the
	 * image and alert binding are rebuilt for the new photo.
	 */
	private void imageChangeProcess() {
		setCoordinateToSyasyokuData();
		service.nextPhotoInfo();
		// Needs tservice, so updateImage must already have run at least once.
		tservice.nextSyasyokuPhotoInfo();
		updateImage();
		if (overAlertLabel != null) {
			// changeOverAlertState uses overAlertLabel, so the binding is rebuilt only on screens
			// that have it.
			updateOverAlertBinding();
		}
	}

	private void confirmNoButtonOnClicked() {
		syasyokuInputModalController.hideConfirmModalPane();
	}

	/**
	 * Writes the current input to the order, then moves to the next input or, when none is left,
	 * returns to selection marked as input.
	 */
	private void confirmYesButtonOnClicked() {
		syasyokuInputModalController.hideConfirmModalPane();
		service.commitToOrder(order);

		if (service.hasNextInputInfo()) {
			service.nextInputInfo();
			updateDisplay();
			updateOrientationIcon();
			setTextEditable(service.isPossibleInputText());
		} else {
			transitionToSelect(true);
		}
	}
	
	/**
	 * Saves the guide visibility, then picks the selection controller from the order's step flags;
	 * if neither flag is set, no transition happens.
	 */
	protected void transitionToSelect(boolean isInputted) {
		service.saveGuideLineVisibility(showGuide);

		if (order.getInputStep().isSnapSyasyokuSettings()) {
			transitionTo(new SyasyokuSelectionSnapController(order, selectedSubEventList, selectedPhotoList, isInputted));
		} else if (order.getInputStep().isGroupSyasyokuSettings()) {
			transitionTo(new SyasyokuSelectionGroupController(order, selectedSubEventList, selectedPhotoList, isInputted));
		}
	}
	
	protected abstract void updateDisplay();
	
	protected abstract void setCoordinateToSyasyokuData();
	
	protected abstract void setTextEditable(boolean isEditable);
	
	protected abstract void updateSyasyokuDataFontName();
	
	protected abstract void updateSyasyokuDataFontSize();
	
	protected abstract void updateSyasyokuDataFontColor();
	
	/**
	 * Shows the back button only when there is a previous input to return to, and the image-change
	 * button only when there are several photos.
	 */
	protected void controlButtons() {
		if (service.hasReviewInputInfo()) {
			syasyokuInputButtonsController.setVisibleBackButton(true);
		} else {
			syasyokuInputButtonsController.setVisibleBackButton(false);
		}
		if (service.hasMultiplePhotos()) {
			syasyokuInputSideButtonsController.showImageChangeButton();
		} else {
			syasyokuInputSideButtonsController.hideImageChangeButton();
		}
	}
	
	protected void updateTargetFileLabel() {
		targetFileLabel.setText(service.getTargetFileLabelString());
	}
	
	protected void setCommitButtonDisable(boolean isDisable) {
		syasyokuInputButtonsController.setCommitButtonDisable(isDisable);
	}
	
	/**
	 * Pushes on-screen coordinates into the data first, so the rendered preview matches what the
	 * user sees.
	 */
	protected void showPreviewModal() {
		setCoordinateToSyasyokuData();
		Image syasyokuImage = service.getSyasyokuImage();
		syasyokuInputModalController.showPreviewModalPane(syasyokuImage);
	}
	
	/**
	 * Renders both orientations into the modal, then blocks on the pre-confirm dialog; its answer
	 * runs the yes or no path.
	 */
	protected void showConfirmModal() {
		setCoordinateToSyasyokuData();
		Image syasyokuImageLandscape = service.getSyasyokuImage(PhotoOrientation.LANDSCAPE);
		Image syasyokuImagePortrait = service.getSyasyokuImage(PhotoOrientation.PORTRAIT);
		syasyokuInputModalController.showConfirmModalPane(syasyokuImageLandscape, syasyokuImagePortrait);
		
		PreConfirmDialog dialog = new PreConfirmDialog("写植内容の確認", 
				"\n\n\n【ご注意ください。送信後の修正はできません】",
				"写植間違いの注文が大変増えております\n年月日、学校名等の記載に間違いはありませんか？");
		dialog.setLayout(0, 200);
		dialog.isVisibleOverlay = false;
		if (dialog.confirm()) {
			confirmYesButtonOnClicked();
		} else {
			confirmNoButtonOnClicked();
		}
	}
	
	/**
	 * Vertical alignment picks the row and horizontal picks the column; any value that is not
	 * top/bottom or left/right maps to the middle, so BOTTOM with RIGHT gives BOTTOM_RIGHT.
	 */
	protected Pos convertToPos(HorizonAlignType horizonAlign, VerticalAlignType verticalAlign) {
		Pos pos = Pos.CENTER;
		
		if (verticalAlign.isTop()) {
			if (horizonAlign.isLeft()) {
				pos = Pos.TOP_LEFT;
			} else if (horizonAlign.isRight()) {
				pos = Pos.TOP_RIGHT;
			} else {
				pos = Pos.TOP_CENTER;
			}
		} else if (verticalAlign.isBottom()) {
			if (horizonAlign.isLeft()) {
				pos = Pos.BOTTOM_LEFT;
			} else if (horizonAlign.isRight()) {
				pos = Pos.BOTTOM_RIGHT;
			} else {
				pos = Pos.BOTTOM_CENTER;
			}
		} else {
			if (horizonAlign.isLeft()) {
				pos = Pos.CENTER_LEFT;
			} else if (horizonAlign.isRight()) {
				pos = Pos.CENTER_RIGHT;
			} else {
				pos = Pos.CENTER;
			}
		}
		
		return pos;
	}
	
	/**
	 * Compares the selected toggle by identity; a center selection or no selection gives CENTER.
	 */
	protected HorizonAlignType getHorizonAlign() {
		Toggle selected = horizonAlignToggleGroup.getSelectedToggle();
		if (selected == horizonAlignLeftToggleButton) {
			return HorizonAlignType.LEFT;
		} else if (selected == horizonAlignRightToggleButton) {
			return HorizonAlignType.RIGHT;
		} else {
			return HorizonAlignType.CENTER;
		}
	}
	
	/**
	 * Same approach as getHorizonAlign; anything but top or bottom gives MIDDLE.
	 */
	protected VerticalAlignType getVerticalAlign() {
		Toggle selected = verticalAlignToggleGroup.getSelectedToggle();
		if (selected == verticalAlignTopToggleButton) {
			return VerticalAlignType.TOP;
		} else if (selected == verticalAlignBottomToggleButton) {
			return VerticalAlignType.BOTTOM;
		} else {
			return VerticalAlignType.MIDDLE;
		}
	}
	
	/**
	 * Each init adds a listener or formatter, so calling it more than once registers duplicates.
	 */
	protected void initFontItems() {
		initFontComboBox();
		initTextFontSizeSpinner();
		initFontColorPicker();
	}

	protected void initFontComboBox() {
		fontComboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (isIgnoreChangeEvent) {
					return;
				}
				// The write-back is deferred to a later FX pulse instead of running inside the
				// selection change.
				Platform.runLater(() -> {
					updateSyasyokuDataFontName();
				});
			}
		});
	}

	/**
	 * Limits the size to 6 to 99 and starts from the editor's current integer, or 12 when the text
	 * is not a number.
	 */
	protected  void initTextFontSizeSpinner() {
		fontSizeSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(6, 99, NumberTextFieldUtils.getTextAsInt(fontSizeSpinner.getEditor(), 12)));
		NumberTextFieldUtils.setNumTextFormatter(fontSizeSpinner.getEditor() ,6, 99, () -> {
			updateSyasyokuDataFontSize();
		});
	// Saved so setIgnoreChangeEvent can detach and restore it; until this runs, the saved value is
	// null.
	fontSizeTextFormatter = fontSizeSpinner.getEditor().getTextFormatter();
	}

	protected void initFontColorPicker() {

		fontColorPicker.valueProperty().addListener(new ChangeListener<Color>() {
			@Override
			public void changed(ObservableValue<? extends Color> observable, Color oldValue, Color newValue) {
				if (isIgnoreChangeEvent) {
					return;
				}
				Platform.runLater(() -> {
					updateSyasyokuDataFontColor();
				});

			}
		});
	}

	/**
	 * Each group keeps exactly one selection, and each button swaps its icon when its selected
	 * state changes.
	 */
	protected void initAlignToggleButtons() {
		// いずれか1つが必ず選択されるように制御
		addListenerRejectNonSelected(horizonAlignToggleGroup);
		addListenerRejectNonSelected(verticalAlignToggleGroup);

		addListenerAlignButtonSelected(horizonAlignLeftToggleButton, Images.TEXT_ALIGN_LEFT_ACTIVE, Images.TEXT_ALIGN_LEFT);
		addListenerAlignButtonSelected(horizonAlignCenterToggleButton, Images.TEXT_ALIGN_CENTER_ACTIVE, Images.TEXT_ALIGN_CENTER);
		addListenerAlignButtonSelected(horizonAlignRightToggleButton, Images.TEXT_ALIGN_RIGHT_ACTIVE, Images.TEXT_ALIGN_RIGHT);
		addListenerAlignButtonSelected(verticalAlignTopToggleButton, Images.TEXT_ALIGN_TOP_ACTIVE, Images.TEXT_ALIGN_TOP);
		addListenerAlignButtonSelected(verticalAlignCenterToggleButton, Images.TEXT_ALIGN_MIDDLE_ACTIVE, Images.TEXT_ALIGN_MIDDLE);
		addListenerAlignButtonSelected(verticalAlignBottomToggleButton, Images.TEXT_ALIGN_BOTTOM_ACTIVE, Images.TEXT_ALIGN_BOTTOM);
	}
	
	private void addListenerRejectNonSelected(ToggleGroup toggleGroup) {
		// Clicking the selected toggle of a ToggleGroup clears the selection; restoring the old
		// toggle keeps an alignment always chosen.
		toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				toggleGroup.selectToggle(oldValue);
			}
		});
	}
	
	private void addListenerAlignButtonSelected(ToggleButton button, Image activeImage, Image nonActiveImage) {
		// The icon is set only on a change, so a button's first graphic has to come from
		// elsewhere.
		button.selectedProperty().addListener((observable, oldValue, newValue) -> {
			ImageView imageView = new ImageView();
			imageView.setFitHeight(25d);
			imageView.setFitWidth(45d);
			imageView.setImage(newValue ? activeImage: nonActiveImage);
			button.setGraphic(imageView);
		});
	}
	
	/**
	 * Disposes the old binding, builds one over the current item nodes, applies its value at once,
	 * and only then listens for changes.
	 */
	protected void updateOverAlertBinding() {
		if (overAlertBinding != null) {
			overAlertBinding.dispose();
		}
		overAlertBinding = getOverAlertBinding();
		// A listener fires only on later changes, so the current state has to be applied here.
		updateOverAlert();
		overAlertBinding.addListener((observable, oldValue, newValue) -> changeOverAlertState(newValue));
	}
	
	protected void updateOverAlert() {
		changeOverAlertState(overAlertBinding.get());
	}
	
	/**
	 * Clearing the style class lists removes every other class on these nodes, leaving only the
	 * alert or normal class.
	 */
	private void changeOverAlertState(boolean isOver) {
		if (isOver) {
			if (! targetFileLabel.getStyleClass().contains("red-box")) {
				targetFileLabel.getStyleClass().clear();
				targetFileLabel.getStyleClass().add("red-box");
			}
			if (! syasyokuAreaPane.getStyleClass().contains("background-pink")) {
				syasyokuAreaPane.getStyleClass().clear();
				syasyokuAreaPane.getStyleClass().add("background-pink");
			}
			overAlertLabel.setVisible(true);
		} else {
			if (! targetFileLabel.getStyleClass().contains("grey-box")) {
				targetFileLabel.getStyleClass().clear();
				targetFileLabel.getStyleClass().add("grey-box");
			}
			
			// In the normal state the area pane is left with no style class at all.
			syasyokuAreaPane.getStyleClass().clear();
			overAlertLabel.setVisible(false);
		}
	}
	
	/**
	 * True when any item node's bounds in its parent go past the inner pane's left or top edge
	 * (below 0), or beyond its width or height.
	 */
	@SuppressWarnings("unchecked")
	protected BooleanBinding getOverAlertBinding() {

		List<ReadOnlyProperty<?>> propertyList = getSyasyokuItems().stream()
		.map(n -> n.boundsInParentProperty())
		.collect(Collectors.toList());
		
		// Adding the pane size as a dependency re-evaluates the binding when the pane resizes,
		// even if no item moves.
		propertyList.add(syasyokuInnerPane.widthProperty());
		propertyList.add(syasyokuInnerPane.heightProperty());
		
		ReadOnlyProperty<?>[] propertyArray = propertyList.toArray(ReadOnlyProperty[]::new);
		
		BooleanBinding overAlertBinding = Bindings.createBooleanBinding(() -> {
			for(ReadOnlyProperty<?> property: propertyArray) {
				if(property.getValue() instanceof Bounds) {
					Bounds bounds = (Bounds) property.getValue();
					// For example, with an inner width of 300, an item whose maxX is 305 makes the
					// binding true.
					if(bounds.getMinX() < 0 || bounds.getMinY() < 0 || 
						syasyokuInnerPane.getWidth() < bounds.getMaxX() || syasyokuInnerPane.getHeight() < bounds.getMaxY()) {
						return true;
					}
				}
			}
			return false;
		}, propertyArray);
		
		return overAlertBinding;
	}
	
	/**
	 * The nodes whose bounds decide the over alert; the list is read once each time the binding is
	 * rebuilt.
	 */
	protected abstract List<Node> getSyasyokuItems();
	
	protected void updateTitleLabel() {
		// The header title comes from the service; the base getScreenTitle below returns an empty
		// string.
		stepHeaderController.setScreenTitle(service.getScreenTitle());
	}
	
	@Override
	protected String getScreenTitle() {
		return "";
	}
	
	/**
	 * While ignoring, the spinner editor has no formatter, so text set in code neither passes its
	 * 6 to 99 check nor calls its font-size callback.
	 */
	protected void setIgnoreChangeEvent(boolean isIgnoreChangeEvent) {
		this.isIgnoreChangeEvent = isIgnoreChangeEvent;
		if (isIgnoreChangeEvent) {
			fontSizeSpinner.getEditor().setTextFormatter(null);
		} else {
			fontSizeSpinner.getEditor().setTextFormatter(fontSizeTextFormatter);
		}
	}

	////////////////////////////////////////////////////
	// 側タブの処理
	////////////////////////////////////////////////////

	private void changeZoomTypeProcess(boolean isZoomIn) {
		// Stored before updateZoom, which reads isZoomIn to choose the layout.
		this.isZoomIn = isZoomIn;
		updateZoom();
		updateSyasyokuArea();
	}

	/**
	 * Chooses the landscape or portrait icon and dummy image, and shows the dummy image only for a
	 * dummy photo.
	 */
	protected void updateOrientationIcon() {
		Image image = service.getCurrentPhotoOrientation().isLandscape() ? Images.getSyasyokuOrientationLandIcon(): Images.getSyasyokuOrientationPortIcon();
		orientationIconImageView.setImage(image);
		
		Image dummyInfoImage =  service.getCurrentPhotoOrientation().isLandscape() ? Images.SYASYOKU_DUMMY_INFO_LAND_JPG: Images.SYASYOKU_DUMMY_INFO_PORT_JPG;
		dummyInfoImageView.setImage(dummyInfoImage);
		dummyInfoImageView.setVisible(service.isCurrentPhotoInfoDummy());
	}
	
	/**
	 * Only records the flag; transitionToSelect hands it to the service when leaving the screen.
	 */
	protected void toggleGuideLineVisibility(boolean showGuide) {
		// FIXME: guidVisibiliy 保持
		this.showGuide = showGuide;
	}
	
	protected abstract void updateSyasyokuArea();

////////////////////////////////////////////////////
// END　側タブの処理
////////////////////////////////////////////////////
	
}
