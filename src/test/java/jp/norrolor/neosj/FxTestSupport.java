package jp.norrolor.neosj;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.common.entity.AppDataInfo;

/**
 * Starts JavaFX once, points the data folder at a temporary one and runs code on the FX thread.
 */
public final class FxTestSupport {

    /**
     * Platform.startup may run only once per JVM, so every test class shares this guard.
     */
    private static final AtomicBoolean started = new AtomicBoolean();

    private FxTestSupport() {
    }

    /** Starts the toolkit and shows the program's start screen (NeosApp.start) on a new stage. */
    public static void startApp() throws Exception {
        if (started.compareAndSet(false, true)) {
            // Set before NeosApp starts, so the app writes its data only to the temporary folder.
            System.setProperty(AppDataInfo.DATA_DIR_PROPERTY,
                    Files.createTempDirectory("neosj-test").toString());
            // Keeps the toolkit alive when all windows close between tests.
            Platform.setImplicitExit(false);
            CompletableFuture<Void> f = new CompletableFuture<>();
            Platform.startup(() -> f.complete(null));
            f.get(30, TimeUnit.SECONDS);
            // start() must run on the FX thread.
            call(() -> {
                new NeosApp().start(new Stage());
                return null;
            });
        }
    }

    /** Runs the task on the FX thread and waits for its result. */
    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Throwable is caught, so assertion errors inside the task reach the caller,
                // wrapped in an ExecutionException by get().
                f.complete(task.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        // Throws TimeoutException if the FX thread is stuck for 60 seconds.
        return f.get(60, TimeUnit.SECONDS);
    }

    /** The node of the current screen with this fx:id. */
    public static <T extends Node> T lookup(String selector) {
        @SuppressWarnings("unchecked")
        T node = (T) NeosApp.stage.getScene().getRoot().lookup(selector);
        return node;
    }

    /**
     * Queues a click on a button of the dialog that opens next, for code that blocks in showAndWait.
     */
    public static void clickInDialogLater(String selector) {
        // Re-queues itself until a showing window other than the main stage contains the node. It
        // never stops if no such dialog opens.
        Platform.runLater(() -> Window.getWindows().stream()
                .filter(w -> w != NeosApp.stage && w.isShowing())
                .map(w -> w.getScene().getRoot().lookup(selector))
                .filter(n -> n != null)
                .findFirst()
                .ifPresentOrElse(n -> ((ButtonBase) n).fire(), () -> clickInDialogLater(selector)));
    }
}
