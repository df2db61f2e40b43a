package jp.norrolor.neosj.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * EXIF orientations turn the stored pixels into the picture as it is meant to be seen.
 */
class JpegUtilsTest {

    @Test
    void everyExifOrientationIsTurnedUpright() {
        // 3 x 2 stored pixels, each its own colour: row 0 = 1 2 3, row 1 = 4 5 6
        BufferedImage in = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 6; i++) {
            in.setRGB(i % 3, i / 3, i + 1);
        }
        String[] upright = {
            null,
            "123/456", // 1
            "321/654", // 2 mirror horizontal
            "654/321", // 3 rotate 180
            "456/123", // 4 mirror vertical
            "14/25/36", // 5 transpose
            "41/52/63", // 6 rotate 90 CW
            "63/52/41", // 7 transverse
            "36/25/14", // 8 rotate 270 CW
        };
        for (int orientation = 1; orientation <= 8; orientation++) {
            BufferedImage out = JpegUtils.rotateImageByExifOrientation(in, orientation);
            StringBuilder rows = new StringBuilder();
            for (int y = 0; y < out.getHeight(); y++) {
                rows.append(y == 0 ? "" : "/");
                for (int x = 0; x < out.getWidth(); x++) {
                    rows.append(out.getRGB(x, y) & 0xFFFFFF);
                }
            }
            assertEquals(upright[orientation], rows.toString(), "orientation " + orientation);
        }
    }
}
