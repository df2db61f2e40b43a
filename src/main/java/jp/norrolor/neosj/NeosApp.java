/*
 * Starts the JavaFX application with one Scene, whose root StackPane holds the current screen at
 * index 0 and a hidden "modal-overlay" region above it. showScreen swaps only index 0, loading the
 * screen through loadFXML. loadFXML finds the FXML from the controller, binds that controller, and
 * builds controllers for included parts through createPartController. stage and rootPane are
 * static and are set in start, so showScreen works only after start has run. stop shuts down the
 * send-order watch task and the three thread pools.
 */
package jp.norrolor.neosj;

import java.io.IOException;
import java.util.Arrays;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.resource.ResourceRoot;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.StepController;
import jp.norrolor.neosj.controller.TopController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;

/**
 * アプリケーション本体
 * <p>画面は一つのSceneの中で入れ替える。Sceneのルートは現在の画面と非表示の「.modal-overlay」を持つ。</p>
 */
public class NeosApp extends Application {

    /** FXMLの置き場所（このクラスからの相対パス） */
    private static final String VIEW_DIR = "view/";

    /** メインステージ */
    public static Stage stage;

    /** 現在の画面とオーバーレイを重ねるルート */
    private static StackPane rootPane;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        stage = primaryStage;

        Region overlay = new Region();
        overlay.getStyleClass().add("modal-overlay");
        overlay.setVisible(false);
        // The first Region is a placeholder, so showScreen's set(0, …) has a slot to replace. The
        // overlay is the later child, so StackPane draws it over whichever screen is shown.
        rootPane = new StackPane(new Region(), overlay);

        Scene scene = new Scene(rootPane, 1280, 800);
        scene.getStylesheets().add(ResourceRoot.getAppCss().toString());
        stage.setScene(scene);
        stage.setTitle("NEOS");
        // This runs after stage and rootPane are assigned, because showScreen reads both.
        showScreen(new TopController());
        stage.show();
        SendOrderWatchTask.getInstance().start();
    }

    @Override
    public void stop() {
        SendOrderWatchTask.getInstance().shutdown();
        // shutdownNow interrupts running tasks and drops queued ones. The pool threads are
        // daemons, so they would not block exit on their own.
        NeosThreadPoolManager.getInstance().getFileAcceptThreadPool().shutdownNow();
        NeosThreadPoolManager.getInstance().getCreateThumbnailThreadPool().shutdownNow();
        NeosThreadPoolManager.getInstance().getAddTableThreadPool().shutdownNow();
    }

    /**
     * 画面を読み込んでメインSceneに表示する
     * @param controller 表示する画面のコントローラ
     */
    public static void showScreen(AbstractController controller) {
        Scene scene = stage.getScene();
        // 前の画面がSceneに付けたキー・マウス操作を外してから次の画面を読み込む
        scene.setOnKeyPressed(null);
        // Handlers a previous screen put on the shared Scene would otherwise still fire on the new
        // screen.
        scene.setOnMousePressed(null);
        // The old screen's node is dropped and the overlay at index 1 stays in place.
        rootPane.getChildren().set(0, loadFXML(controller, ""));
    }

    /**
     * コントローラに対応するFXMLを読み込む
     * @param controller コントローラのインスタンス（FXMLにfx:controllerは書かない）
     * @param dir view配下のディレクトリ
     * @return 読み込んだ親要素
     */
    public static Parent loadFXML(Object controller, String dir) {
        // An AbstractController names its own FXML. Any other object falls back to its class name,
        // for example TopController gives "Top.fxml".
        String name = controller instanceof AbstractController
                ? ((AbstractController) controller).getFxml()
                : getDefaultFxml(controller.getClass());
        // For example, dir "" gives "view/Top.fxml" and dir "parts" gives "view/parts/Top.fxml".
        // Without a leading slash, getResource resolves the path relative to NeosApp's package.
        String path = VIEW_DIR + (dir.isEmpty() ? "" : dir + "/") + name;
        FXMLLoader loader = new FXMLLoader(NeosApp.class.getResource(path));
        loader.setController(controller);
        // The factory runs for each fx:controller found in fx:include'd files.
        loader.setControllerFactory(type -> createPartController(controller, type));
        try {
            return loader.load();
        } catch (IOException e) {
            // The IOException is wrapped unchecked, and the message carries the path that failed.
            throw new NeosRuntimeException(path + "の読み込みに失敗しました。", e);
        }
    }

    /**
     * fx:includeされた部品のコントローラを生成する
     */
    private static Object createPartController(Object controller, Class<?> type) {
        // An included FXML that names the screen's own controller class gets the same instance,
        // not a second one.
        if (type == controller.getClass()) {
            return controller;
        }
        try {
            // ステップ画面の部品は画面と注文を共有する
            if (controller instanceof StepController && Arrays.stream(type.getConstructors())
                    .anyMatch(c -> Arrays.equals(c.getParameterTypes(), new Class<?>[] {StepControllerShareDto.class}))) {
                // Under a StepController screen, a part whose public constructor takes exactly one
                // StepControllerShareDto is given the screen's getShareDto() value.
                return type.getConstructor(StepControllerShareDto.class)
                        .newInstance(((StepController) controller).getShareDto());
            }
            // Otherwise the part needs a public no-argument constructor. If it has none,
            // NoSuchMethodException is wrapped below.
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new NeosRuntimeException(type.getName() + "の生成に失敗しました。", e);
        }
    }

    /**
     * クラス名から「Controller」を除いたFXMLファイル名
     */
    public static String getDefaultFxml(Class<?> type) {
        // Only a trailing "Controller" is removed. "StepController" gives "Step.fxml", but
        // "ControllerPane" stays "ControllerPane.fxml".
        return type.getSimpleName().replaceFirst("Controller$", "") + ".fxml";
    }
}
