/*
 * Wraps a controller in a JavaFX dialog window. The constructor creates the Stage, gives it to the
 * controller, loads the controller's FXML and wraps it in a Scene with the app stylesheet.
 * Subclasses then call createStage, which sets title, scene and owner, sizes the root node,
 * centres the window on the owner once layout bounds exist, and attaches the optional overlay,
 * Escape-key close and × icon. The three public flags are read in createStage, so they must be set
 * before it runs. Closing goes through the controller's cancel when it implements Cancelable,
 * otherwise through stage.close.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.resource.ResourceRoot;
import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * ダイアログ用ベースクラス
 * @param <T> BaseDialogControllerを継承したコントローラクラス
 */
public class BaseDialog<T extends BaseDialogController> {

    /**
     * コントローラのインスタンス
     */
    protected final T controller;

    /**
     * ステージタイトル
     */
    protected final String title;

    /**
     * FXMLLoaderのインスタンス
     */
    protected FXMLLoader fxmlLoader;

    /**
     * シーンのインスタンス
     */
    protected Scene scene;
    
    /**
     * 親要素のインスタンス
     */
    protected Window owner;

    /**
     * 「ESC」キーによる画面クローズを許可
     */
    public boolean canCloseEscapeKey = true;
    
    /**
     * クローズアイコンを表示
     */
    public boolean isVisibleCloseIcon = true;

    /**
     * オーバーレイを表示
     */
    public boolean isVisibleOverlay = true;

    /**
     * X座標
     */
    private double x;
    
    /**
     * Y座標
     */
    private double y;
    
    /**
     * ステージ
     */
    private Stage stage;

    /** 幅デフォルト */
    private static final double DEFAULT_WIDTH = 400.0;

    /** 高さデフォルト */
    private static final double DEFAULT_HEIGHT = 300.0;

    /**
     * インスタンスを生成
     * @param controller コントローラのインスタンス
     * @param title ステージタイトル
     */
    BaseDialog(T controller, String title) {
        // Uses NeosApp.stage as the owner. It is later used without a null check for centring and
        // the overlay lookup.
        this(controller, title, NeosApp.stage);
    }

    /**
     * インスタンスを生成
     * @param controller コントローラのインスタンス
     * @param title ステージタイトル
     * @param owner 親要素のインスタンス
     */
    BaseDialog(T controller, String title, Window owner) {
        this.controller = controller;
        this.title = title;
        this.owner = owner;

        // The stage exists and is handed to the controller before its FXML is loaded.
        stage = new Stage();
        // コントローラにステージを設定
        controller.setStage(stage);
        
        // The loaded root becomes the scene root; addCloseIcon acts only when this root is an
        // AnchorPane.
        Parent node = loadFXML();
        scene = new Scene(node);
        
        scene.getStylesheets().add(ResourceRoot.getAppCss().toString());
    }

    /**
     * ステージを生成
     * @return 生成されたステージ
     */
    Stage createStage() {
        // The default size is 400 × 300, applied as the root node's preferred size.
        return this.createStage(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * ステージを生成
     * @param width 幅
     * @param height 高さ
     * @return 生成されたステージ
     */
    Stage createStage(double width, double height) {
        stage.setTitle(title);
        stage.setScene(scene);
        // JavaFX accepts initOwner only before a stage is first shown, so createStage needs a
        // stage that has not been shown yet.
        stage.initOwner(owner);

        // Width and height set only the preferred size; the stage minimums copy whatever min size
        // the root node declares.
        controller.getRootNode().setPrefSize(width, height);
        stage.setMinWidth(controller.getRootNode().getMinWidth());
        stage.setMinHeight(controller.getRootNode().getMinHeight());

        // Centring waits for real layout bounds, because the dialog size is unknown until layout.
        // The listener removes itself after the first usable bounds, so later resizes don't move
        // the window.
        controller.getRootNode().layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) {
                // Empty or zero-size bounds are skipped and the listener stays attached for the
                // next change.
                if (null == newValue || 0 >= newValue.getWidth() || 0 >= newValue.getHeight()) {
                    return;
                }

                double centerX = owner.getX() + owner.getWidth() / 2;
                double centerY = owner.getY() + owner.getHeight() / 2;

                // Owner at x=100 with width 800 gives centerX 500; a 400-wide dialog with
                // setLayout x=20 is placed at 500 - 200 + 20 = 320.
                stage.setX(centerX - newValue.getWidth() / 2 + x);
                stage.setY(centerY - newValue.getHeight() / 2 + y);

                controller.getRootNode().layoutBoundsProperty().removeListener(this);
            }
        });
        showOverlayIfExistsInOwner(stage);
        addEscapeKeyEvent(stage);
        // クローズアイコン表示
        addCloseIcon(stage);
        controller.addKeyHandler(scene);

        // The returned stage is configured but not shown, so callers can still set modality and
        // style, which JavaFX allows only before showing.
        return stage;
    }
    
    /**
     * ダイアログがオーナー（NeosApp）に配置されたオーバーレイを利用できるか探る
     * @param stage 対象のダイアログ
     */
    private void showOverlayIfExistsInOwner(Stage stage) {
        if (!isVisibleOverlay) {
            return;
        }
        // Casts the owner's scene root to Pane; lookup returns the first node in it or its
        // descendants with style class modal-overlay.
        Pane rootPane = ((Pane) owner.getScene().getRoot());
        Node overlayPane = rootPane.lookup(".modal-overlay");
        // With no overlay node, the dialog opens without changing the owner's appearance.
        if (overlayPane == null) {
            return;
        }
        // Visibility follows the stage's showing and hiding events, so any way the stage gets
        // hidden also hides the overlay.
        stage.setOnShowing(e -> overlayPane.setVisible(true));
        stage.setOnHiding(e -> overlayPane.setVisible(false));
    }

    /**
     * 「ESC」キーのイベントを追加
     * @param stage ダイアログのステージ
     */
    private void addEscapeKeyEvent(Stage stage) {
        if (!canCloseEscapeKey) {
            return;
        }
        // The handler sits on the scene and fires on key release, so Escape from a focused control
        // reaches it unless a child consumes the event.
        scene.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                // Cancelable controllers handle closing themselves; other controllers just get the
                // stage closed.
                if (controller instanceof Cancelable) {
                    ((Cancelable) controller).cancel();
                } else {
                    stage.close();
                }
            }
        });
    }
    
    /**
     * シーンに右上×アイコンを取り付け
     * <p>クリックするとcancelまたはstageのclose動作</p>
     * @param stage ダイアログのステージ
     */
    protected void addCloseIcon(Stage stage) {
        if (!isVisibleCloseIcon) {
            return;
        }
        Pane rootPane = (Pane) scene.getRoot();
        // Other root types get no icon, since its placement relies on AnchorPane anchors.
        if (!(rootPane instanceof AnchorPane)) {
            return;
        }
        Label closeIcon = new Label("×");
        closeIcon.getStyleClass().add("modal-dialog-close-mark");
        closeIcon.setOnMouseClicked(createCloseIconClickHandler(stage));
        // The negative top anchor lifts the × 5 px above the pane's top edge; it sits 10 px in
        // from the right edge.
        AnchorPane.setTopAnchor(closeIcon, -5.0);
        AnchorPane.setRightAnchor(closeIcon, 10.0);
        
        // Added as the last child, so it is drawn over the FXML content.
        rootPane.getChildren().add(closeIcon);
    }
    
    /**
     * フォーム右上×アイコンでcancelまたはstageのcloseを選択
     * @param stage ダイアログのステージ
     * @return EventHandler
     */
    protected EventHandler<? super MouseEvent> createCloseIconClickHandler(Stage stage) {
        // The choice is made once, when the icon is built, and uses the same Cancelable test as
        // the Escape handler.
        if (controller instanceof Cancelable) {
            return event -> ((Cancelable)controller).cancel();
        }
        return event -> stage.close();
    }
    
    /**
     * コントローラに対応するFXMLを読み込み
     * @return 親要素のインスタンス
     */
    private Parent loadFXML() {
        return NeosApp.loadFXML(controller, "dialog");
    }

    /**
     * コントローラのインスタンスを取得
     * @return コントローラのインスタンス
     */
    public T getController() {
        return controller;
    }

    /**
     * レイアウトの設定
     * @param x X座標
     * @param y Y座標
     */
    public void setLayout(double x, double y) {
        // These are offsets in pixels from the centred position, read when the centring listener
        // fires; negative values move the dialog left or up.
        this.x = x;
        this.y = y;
    }
}
