/*
 * Round-trips an order through saving and loading. It builds an order with one named subevent,
 * holding a temporary photo, in the first SNAP middle category, then saves it and loads it back
 * from its save folder. It checks the name, the input step, where the subevent sits and the
 * photo's original file. startApp runs first so the data folder is a temporary one.
 */
package jp.norrolor.neosj.common.entity.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;

class OrderTest {

    @BeforeAll
    static void start() throws Exception {
        FxTestSupport.startApp();
    }

    @Test
    void saveAndLoadKeepStepSubEventsAndPhotos() throws Exception {
        Order order = new Order(MenuType.SNAPSNAP);
        order.setName("運動会");
        order.setInputStep(InputStep.PHOTO_SELECTION);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SNAP).get(0).addSubEvent();
        subEvent.setName("スナップ1");
        File photo = Files.createTempFile("photo", ".jpg").toFile();
        subEvent.addPhoto(photo);
        order.saveToFile();

        Order loaded = Order.load(order.getSaveDir());
        assertEquals("運動会", loaded.getName());
        assertEquals(InputStep.PHOTO_SELECTION, loaded.getInputStep());
        SubEvent loadedSubEvent = loaded.getSubEvent("スナップ1");
        assertEquals(PhotoType.SNAP, loadedSubEvent.getMiddleCategory().getPhotoType());
        // File.equals compares paths, so the loaded original file must point to the same path.
        assertEquals(photo, loadedSubEvent.getAllOrderPhotoInfoStream().findFirst().get().getOrigFile());
    }
}
