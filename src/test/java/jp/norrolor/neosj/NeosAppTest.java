/*
 * Drives the started app on the FX thread. One test checks that the settings button leads to the
 * settings menu and back. The other checks that a ConfirmDialog returns true for yes, false for no
 * and false for Escape. Both tests share the single stage that FxTestSupport starts in @BeforeAll.
 */
package jp.norrolor.neosj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;

class NeosAppTest {

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
    }

    @Test
    void startShowsTopAndSettingsLeadsToConfigMenuAndBack() throws Exception {
        // The whole check runs on the FX thread; the test relies on fire() having switched screens
        // before the next lookup.
        FxTestSupport.call(() -> {
            Button configure = FxTestSupport.lookup("#configureButton");
            assertEquals("設定", configure.getText());
            configure.fire();
            Button back = FxTestSupport.lookup("#returnToTopButton");
            assertNotNull(back);
            back.fire();
            assertNotNull(FxTestSupport.lookup("#configureButton"));
            return null;
        });
    }

    @Test
    void confirmDialogAnswersYesAndNoAndEscapeCancels() throws Exception {
        // The click is queued before confirm() because confirm() blocks the FX thread in
        // showAndWait. The queued task runs in the nested event loop and re-queues itself until
        // the dialog's button exists.
        FxTestSupport.clickInDialogLater("#yesButton");
        assertTrue(FxTestSupport.call(() -> new ConfirmDialog("確認", "よろしいですか？").confirm()));

        FxTestSupport.clickInDialogLater("#noButton");
        assertFalse(FxTestSupport.call(() -> new ConfirmDialog("確認", "よろしいですか？").confirm()));

        // Same ordering as the clicks: the key press is queued before the blocking confirm(), and
        // Escape must give false.
        Platform.runLater(FxTestSupportEscape::pressEscapeInDialog);
        assertFalse(FxTestSupport.call(() -> new ConfirmDialog("確認", "よろしいですか？").confirm()));
    }

    /** Sends ESC to the open dialog. */
    static final class FxTestSupportEscape {
        static void pressEscapeInDialog() {
            // Re-queues itself until a showing window other than the main stage exists, then fires
            // a released Escape key at that window's root.
            Window.getWindows().stream().filter(w -> w != NeosApp.stage && w.isShowing()).findFirst()
                    .ifPresentOrElse(w -> w.getScene().getRoot().fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "",
                            KeyCode.ESCAPE, false, false, false, false)),
                            () -> Platform.runLater(FxTestSupportEscape::pressEscapeInDialog));
        }
    }
}
