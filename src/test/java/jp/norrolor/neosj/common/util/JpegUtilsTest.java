/*
 * Checks JpegUtils in three ways. The first test runs every EXIF orientation on a small image of
 * numbered pixels and compares the result row by row. The second turns a 16-bit custom-type image.
 * The third reads the size of a JPEG whose Huffman tables were moved ahead of its frame header.
 */
package jp.norrolor.neosj.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import javafx.geometry.Dimension2D;

import org.junit.jupiter.api.Test;

/**
 * EXIF orientations turn the stored pixels into the picture as it is meant to be seen.
 */
class JpegUtilsTest {

    @Test
    void everyExifOrientationIsTurnedUpright() {
        // 3 x 2 stored pixels, each its own colour: row 0 = 1 2 3, row 1 = 4 5 6
        BufferedImage in = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // Index i goes to x = i % 3, y = i / 3 with the value i+1; for example, i = 4 gives (1,1)
        // with the value 5.
        for (int i = 0; i < 6; i++) {
            in.setRGB(i % 3, i / 3, i + 1);
        }
        // Entry 0 is null so the array index matches the orientation numbers 1 to 8. Orientations
        // 5 to 8 give a result 2 wide and 3 tall.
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
                    // The mask drops the alpha byte, so pixels compare as the plain numbers 1 to
                    // 6.
                    rows.append(out.getRGB(x, y) & 0xFFFFFF);
                }
            }
            assertEquals(upright[orientation], rows.toString(), "orientation " + orientation);
        }
    }

    @Test
    void imageOfACustomTypeIsTurned() {
        // 16 bits per sample, as a 16-bit PNG decodes: BufferedImage.TYPE_CUSTOM
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        // Building from a color model gives a TYPE_CUSTOM image, which exercises the path for
        // non-standard types.
        BufferedImage in = new BufferedImage(cm, cm.createCompatibleWritableRaster(3, 2), false, null);
        in.setRGB(0, 0, 0xFF0000);

        BufferedImage out = JpegUtils.rotateImageByExifOrientation(in, 6);
        assertEquals(2, out.getWidth());
        assertEquals(3, out.getHeight());
        // A 90° clockwise turn moves the top-left pixel to the top-right of the 2x3 result, just
        // as pixel 1 ends up in "41" above.
        assertEquals(0xFF0000, out.getRGB(1, 0) & 0xFFFFFF);
    }

    @Test
    void dimensionIsReadFromTheFrameHeaderWhenHuffmanTablesComeFirst() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        // ImageIO writes the frame header (C0) before the Huffman tables (C4); put the tables first
        int sof = indexOfMarker(bytes, 0xC0);
        // The segment search assumes each segment before the target has a length field.
        int dht = indexOfMarker(bytes, 0xC4);
        int sos = indexOfMarker(bytes, 0xDA);
        ByteArrayOutputStream moved = new ByteArrayOutputStream();
        // The parts are joined as head, tables, frame header, scan. This assumes the frame header
        // comes before the tables and the tables before the scan.
        moved.write(bytes, 0, sof);
        moved.write(bytes, dht, sos - dht);
        moved.write(bytes, sof, dht - sof);
        moved.write(bytes, sos, bytes.length - sos);
        File file = Files.createTempFile("dht-first", ".jpg").toFile();
        Files.write(file.toPath(), moved.toByteArray());

        assertEquals(new Dimension2D(600, 400), JpegUtils.getDimension(file));
        // ImageIO still decodes the reordered file, so it remains a readable JPEG.
        assertEquals(600, ImageIO.read(file).getWidth());
    }

    private static int indexOfMarker(byte[] bytes, int marker) {
        // Starts after the 2-byte start-of-image marker. Each segment's big-endian length counts
        // its own two length bytes, so the next marker is at i + 2 + length.
        int i = 2;
        while ((bytes[i + 1] & 0xFF) != marker) {
            i += 2 + ((bytes[i + 2] & 0xFF) << 8 | bytes[i + 3] & 0xFF);
        }
        return i;
    }
}
