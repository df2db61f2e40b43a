/*
 * Drives the default settings screen the way a user would, by firing its buttons and setting its
 * controls on the FX thread through FxTestSupport.call, and then checks what
 * BasicDefaultConfig.load reads back from disk. Before each test the saved basicConfig.dat is
 * deleted, so every test starts from defaults and none sees another test's save. The helpers open
 * the screen from the config menu and look nodes up only inside the visible pane, because the
 * stacked panes reuse the same ids.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.SubEventSortUnit;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;

class BasicDefaultConfigControllerTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class; every test then shows its screens on NeosApp.stage.
        FxTestSupport.startApp();
    }

    @BeforeEach
    void removeSavedConfig() {
        // File.delete returns false rather than throwing when no file exists, so the first test
        // runs the same as later ones.
        new File(AppDataInfo.load().getAppDataDir(), "basicConfig.dat").delete();
    }

    /** Opens the default settings screen from the config menu. */
    private static void open() {
        NeosApp.showScreen(new ConfigMenuController());
        click("#basicDefaultConfigButton");
    }

    /**
     * fire() runs the button's action without a mouse event; a selector that matches nothing fails
     * here with a NullPointerException.
     */
    private static void click(String selector) {
        ((ButtonBase) root().lookup(selector)).fire();
    }

    /** The screen with skins made, so that each ScrollPane holds its content. */
    private static Node root() {
        Node root = NeosApp.stage.getScene().getRoot();
        root.applyCss();
        return root;
    }

    /** A node of the pane on show (all panes are stacked; only the selected one is visible). */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T shown(String selector) {
        // The cast is unchecked, so the caller's declared type decides T; orElseThrow fails the
        // test when no pane is visible, and the result is null when the visible pane lacks the
        // selector.
        return (T) root().lookupAll("#rootScrollPane").stream()
                .filter(Node::isVisible).findFirst().orElseThrow()
                .lookup(selector);
    }

    @Test
    void savedValuesComeBackAndReturnDiscardsEdits() throws Exception {
        // The test edits three panes and saves, then reopens the screen to check that the values
        // were reloaded, and finally makes an unsaved edit and leaves through the return button.
        FxTestSupport.call(() -> {
            open();
            click("#isSampleCreatedFalse");
            click("#groupPhotoConfigToggleButton");
            ((CheckBox) shown("#jpit300102")).setSelected(false);
            ComboBox<Item> items = shown("#itemIdGroupComboBox");
            // This picks the third entry; the check after reopening expects "jpit300103", so it
            // depends on the item list keeping that order.
            items.getSelectionModel().select(2);
            click("#syasyokuConfigToggleButton");
            ((ColorPicker) shown("#fontColorPicker")).setValue(Color.RED);
            click("#saveButton");

            // Opening the screen again builds it from the saved file, so the checks below read
            // loaded values, not the controls edited above.
            open();
            assertTrue(((ToggleButton) root().lookup("#isSampleCreatedFalse")).isSelected());
            click("#groupPhotoConfigToggleButton");
            assertFalse(((CheckBox) shown("#jpit300102")).isSelected());
            // The untouched checkbox is still selected, so saving changed only the entry that was
            // edited.
            assertTrue(((CheckBox) shown("#jpit300101")).isSelected());
            assertEquals("jpit300103", ((ComboBox<Item>) shown("#itemIdGroupComboBox")).getValue().getId());
            click("#syasyokuConfigToggleButton");
            assertEquals(Color.RED, ((ColorPicker) shown("#fontColorPicker")).getValue());

            ((ColorPicker) shown("#fontColorPicker")).setValue(Color.BLUE);
            // Queued before the click, because the dialog the return button opens waits for an
            // answer before the click returns.
            FxTestSupport.clickInDialogLater("#yesButton");
            click("#returnButton");
            return null;
        });
        // Read after leaving the screen: the file still holds RED, so answering yes discarded the
        // BLUE edit.
        BasicDefaultConfig saved = BasicDefaultConfig.load();
        assertEquals(Color.RED, saved.getSyasyokuConfig().getFontColor());
        assertFalse(saved.getBasicConfig().getIsSampleCreated());
        assertFalse(saved.getGroupPhotoConfig().getGroupConfig().getUseItemSelectedMap().get("jpit300102"));
    }

    @Test
    void snapAndGroupEditsOfOnePaneAreBothSaved() throws Exception {
        FxTestSupport.call(() -> {
            open();
            // The snap and group sides share one pane, and switching between them must not drop
            // either side's edits.
            click("#snaSeriesSnapConfigToggleButton");
            click("#displaySampleTypeProductToggle");
            click("#snaSeriesGroupConfigToggleButton");
            // Choosing self trimming is what makes isAssembleTrimming false and isSelfTrimming
            // true in the saved group side.
            click("#isAssembleTrimmingToggleSelf");
            click("#absenteeFrameEllipseToggle");
            click("#snaSeriesSnapConfigToggleButton");
            assertTrue(((ToggleButton) shown("#displaySampleTypeProductToggle")).isSelected());
            // Moving to another pane before saving checks that edits survive leaving the SNA
            // series pane.
            click("#shomeiConfigToggleButton");
            click("#saveButton");
            return null;
        });
        BasicDefaultConfig saved = BasicDefaultConfig.load();
        GoodsSampleConfig snap = saved.getSnaSeriesConfig().getGoodsSampleConfig(PhotoType.SNAP);
        GoodsSampleConfig group = saved.getSnaSeriesConfig().getGoodsSampleConfig(PhotoType.GROUP);
        assertEquals(DisplaySampleType.PRODUCT, snap.getDisplaySampleType());
        // The group side's display type was never touched, so it keeps its IMPOSITION default
        // while the snap side holds PRODUCT.
        assertEquals(DisplaySampleType.IMPOSITION, group.getDisplaySampleType());
        assertTrue(group.getIsSelfTrimming());
        assertFalse(group.getIsAssembleTrimming());
        assertEquals(AbsenteeFrame.ELLIPSE, group.getAbsenteeFrame());
        // The omakase pane reuses the same control ids, but its snap side keeps its default.
        assertEquals(DisplaySampleType.IMPOSITION,
                saved.getOmakaseConfig().getGoodsSampleConfig(PhotoType.SNAP).getDisplaySampleType());
    }

    /** The text the default-item box of the pane on show displays (its button cell). */
    private static String shownItemText() {
        ComboBox<?> box = shown("#itemIdComboBox");
        // The skin's display node is the button cell, so this reads the text actually shown rather
        // than the combo box value.
        return ((ListCell<?>) ((ComboBoxListViewSkin<?>) box.getSkin()).getDisplayNode()).getText();
    }

    @Test
    void eachSideOfOnePaneShowsItsOwnDefaultItem() throws Exception {
        FxTestSupport.call(() -> {
            open();
            click("#snaSeriesSnapConfigToggleButton");
            ((ComboBox<?>) shown("#itemIdComboBox")).getSelectionModel().select(1);
            click("#snaSeriesGroupConfigToggleButton");
            // Empty text on the group side shows that the snap side's selection did not carry
            // over.
            assertEquals("", shownItemText());
            click("#snaSeriesSnapConfigToggleButton");
            // Switching back shows the item chosen at index 1, so each side keeps its own choice.
            assertEquals("2L判", shownItemText());
            return null;
        });
    }

    @Test
    void sectionsMissingFromAnOlderFileGetDefaults() throws Exception {
        // Setting these sections to null before saving writes a file in which they are absent.
        BasicDefaultConfig older = new BasicDefaultConfig();
        older.setSubEventConfig(null);
        older.setSyasyokuConfig(null);
        older.getOmakaseConfig().setGroupConfig(null);
        older.saveToFile();

        BasicDefaultConfig loaded = BasicDefaultConfig.load();
        // load fills each missing section with its defaults instead of leaving it null.
        assertEquals(SubEventSortUnit.NONE, loaded.getSubEventConfig().getSortUnit());
        assertEquals(Color.BLACK, loaded.getSyasyokuConfig().getFontColor());
        assertTrue(loaded.getOmakaseConfig().getGoodsSampleConfig(PhotoType.GROUP).getUseItemSelectedMap().isEmpty());

        // The screen must also open from such a file and show the defaults on the affected panes.
        FxTestSupport.call(() -> {
            open();
            click("#subEventConfigToggleButton");
            assertTrue(((ToggleButton) shown("#sortUnitNoneToggle")).isSelected());
            click("#omakaseGroupConfigToggleButton");
            assertTrue(((ToggleButton) shown("#isAssembleTrimmingToggleTrue")).isSelected());
            return null;
        });
    }
}
