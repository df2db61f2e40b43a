/*
 * Reads JPEG data directly from files in three independent ways. It checks the two-byte signature,
 * walks the markers to take width and height from the first frame header without decoding pixels,
 * and applies an Exif orientation to a decoded image with an affine transform. The methods share
 * only the marker constants and need no call order.
 */
package jp.norrolor.neosj.common.util;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javafx.geometry.Dimension2D;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * JPEGに特化したユーティリティ群<br>
 *
 */
public class JpegUtils {

    /**
     * Compared as uppercase hex text in isJpegFile, while SOI holds the same marker as a number
     * for getDimension.
     */
    private static final String JPEG_HEADER_HEX = "FFD8";
    private static final int SOI = 0xFFD8;
    private static final int SOF0 = 0xFFC0;
    private static final int SOF15 = 0xFFCF;
    // C0〜CFのうちフレームヘッダでないマーカー（DHT, JPG, DAC）
    private static final int DHT = 0xFFC4;
    private static final int JPG = 0xFFC8;
    private static final int DAC = 0xFFCC;

    /**
     * JPEGファイルかどうか判断します
     * @param file
     * @return 先頭2バイトがJPEGのヘッダであればtrue
     * @throws IOException
     */
    public static boolean isJpegFile(File file) throws IOException {
        // Null or empty files are rejected before any stream is opened.
        if (file == null || file.length() == 0) {
            return false;
        }
        byte[] buf = new byte[2];
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            in.read(buf, 0, 2);
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // Each byte is formatted as two uppercase hex digits, so a file starting 0xFF 0xD8
            // becomes "FFD8" and the whole-string regex match succeeds; any other first two bytes
            // fail.
            sb.append(String.format("%02X", b));
        }
        return sb.toString().matches(JPEG_HEADER_HEX);
    }

    /**
     * JPEGファイルから画像の幅と高さを取得します
     * @param file
     * @return X : 幅、Y : 高さ
     * @throws IOException
     */
    public static Dimension2D getDimension(File file) throws IOException {
        // These zeros are returned unchanged when the file does not begin with SOI or no frame
        // header is reached.
        int width = 0;
        int height = 0;
        try (ImageInputStream stream = new FileImageInputStream(file)) {
            if (stream.readUnsignedShort() == SOI) {
                int marker = 0;
                int skip;
                while (true) {
                    // マーカーかどうかは0xFFから始まるかどうかですが、2バイトで取得
                    marker = stream.readUnsignedShort();
                    // SOF0〜SOF15（DHT, JPG, DACを除く）のとき画像の幅と高さが取得できます
                    if (marker >= SOF0 && marker <= SOF15 && marker != DHT && marker != JPG && marker != DAC) {
                        // The stream now sits just after the frame marker, at its length field.
                        break;
                    }
                    // マーカー以外のデータは読み飛ばす
                    skip = stream.readUnsignedShort() - 2;
                    // The segment length counts its own two bytes, hence the minus two above. A
                    // short skip means the data ran out, and the loop stops on a non-frame marker,
                    // so the size stays zero. If readUnsignedShort runs out of data instead, it
                    // throws EOFException to the caller.
                    int realSkipped = stream.skipBytes(skip);
                    if (realSkipped < skip) {
                        break;
                    }
                }

                // The frame test is repeated because the loop can also end on a short skip.
                if (marker >= SOF0 && marker <= SOF15 && marker != DHT && marker != JPG && marker != DAC) {
                    // After the marker the frame header has a two-byte length, a one-byte
                    // precision, then height before width; e.g. bytes 00 11 08 01 E0 02 80 give
                    // height 480 and width 640.
                    skip = stream.readUnsignedShort();  // length
                    stream.skipBytes(1);                // data precision
                    height = stream.readUnsignedShort(); // height
                    width = stream.readUnsignedShort();  // width
                }
            }
        }
        return new Dimension2D(width, height);
    }

    /**
     * JPEGのExifのOrientation情報から入力画像を回転させた状態にして返します
     *
     * @param in input image.
     * @param orientation orientation [1..8].
     * @return outImage image
     */
    public static BufferedImage rotateImageByExifOrientation(BufferedImage in, int orientation) {
        BufferedImage out;

        int w = in.getWidth();
        int h = in.getHeight();

        AffineTransformOp affineOp;
        AffineTransform affine = new AffineTransform();

        // Orientation 1 and values outside 1..8 return the same input object, not a copy.
        switch (orientation) {
        case 1:
            return in;

        case 4:
            // Vertical flip: (x, y) becomes (x, h - y).
            affine.scale(1,-1);
            affine.translate(0,-h);
            break;

        // The translate is applied to points first and then the rotation, mapping (x, y) to (w -
        // x, h - y) so the turned image stays inside the w by h canvas.
        case 3:
            affine.rotate(Math.toRadians(180));
            affine.translate(-w,-h);
            break;

        case 2:
            // Horizontal flip: (x, y) becomes (w - x, y).
            affine.scale(-1,1);
            affine.translate(-w,0);
            break;

        case 7:
            affine.rotate(Math.toRadians(270));
            affine.translate(-w,0);
            affine.scale(1,-1);
            affine.translate(0,-h);
            break;

        // Maps (x, y) to (h - y, x); for a 400 by 300 input the result spans 300 wide by 400 high,
        // matching the swapped canvas below.
        case 6:
            affine.rotate(Math.toRadians(90));
            affine.translate(0,-h);
            break;

        case 5:
            affine.rotate(Math.toRadians(90));
            affine.translate(0,-h);
            affine.scale(1,-1);
            affine.translate(0,-h);
            break;

        case 8:
            affine.rotate(Math.toRadians(270));
            affine.translate(-w,0);
            break;

        default:
            return in;
        }

        // Orientations 5 to 8 turn the image by 90 degrees, so the output canvas swaps width and
        // height. A custom image type cannot be created, so ARGB is used for it.
        int type = in.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : in.getType();
        // The strict comparison keeps orientation 4, a flip, on the canvas with the input's own
        // size.
        if (4 < orientation) {
            out = new BufferedImage(h, w, type);
        } else {
            out = new BufferedImage(w, h, type);
        }

        // Nearest-neighbour sampling copies pixels without blending them.
        affineOp = new AffineTransformOp(affine, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        affineOp.filter(in, out);

        return out;
    }
}
