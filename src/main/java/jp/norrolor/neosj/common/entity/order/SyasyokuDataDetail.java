package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.ScaleUtils;

import lombok.Data;

/**
 * 写植データ詳細（写真の向きごと）
 */
@Data
public class SyasyokuDataDetail implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /** 送信時の画像ID */
    private String id;

    /** 写植する文字 */
    private String text;

    private String fontName;

    /** 文字の大きさ（pt） */
    private int fontSize;

    /** 文字色（Webカラー形式 #RRGGBB） */
    private String fontColor;

    private HorizonAlignType hAlign;

    private VerticalAlignType vAlign;

    /** 写植エリア内の余白・行間（出力画像のpx） */
    private int marginTop;

    private int marginLeft;

    private int marginRight;

    private int marginBottom;

    private int lineSpaceUpper;

    private int lineSpaceLower;

    /** ロゴ画像（なければnull） */
    private AbstractPhotoInfo logoItem;

    /** 商品（プリント全体）の大きさ（出力画像のpx） */
    private int itemWidth;

    private int itemHeight;

    /** 商品の中の写植エリア（出力画像のpx） */
    private int areaX;

    private int areaY;

    private int areaWidth;

    private int areaHeight;

    /**
     * 文字を書式に合わせて作り、幅・高さの枠の中に揃えに従って置く（入力画面と画像出力で共通）
     *
     * @param node 文字
     * @param width 枠の幅
     * @param height 枠の高さ
     */
    public void layoutText(Text node, double width, double height) {
        node.setText(text == null ? "" : text);
        // ptを出力解像度のpxにする（1pt = 1/72インチ）
        node.setFont(Font.font(fontName, ScaleUtils.mmToPx(fontSize * 25.4 / 72)));
        node.setFill(Color.web(fontColor));
        node.setTextOrigin(VPos.TOP);
        node.setTextAlignment(hAlign.isLeft() ? TextAlignment.LEFT : hAlign.isRight() ? TextAlignment.RIGHT : TextAlignment.CENTER);
        node.setLineSpacing(lineSpaceUpper + lineSpaceLower);

        Bounds bounds = node.getLayoutBounds();
        double x = hAlign.isLeft() ? 0 : hAlign.isRight() ? width - bounds.getWidth() : (width - bounds.getWidth()) / 2;
        double y = vAlign.isTop() ? 0 : vAlign.isBottom() ? height - bounds.getHeight() : (height - bounds.getHeight()) / 2;
        node.relocate(x, y);
    }

    /**
     * 商品の大きさの透明な画像に、白い写植エリアと文字を描く（FXスレッドで呼ぶ）
     *
     * @return 写植を描いた画像
     */
    public Image getImage() {
        Rectangle item = new Rectangle(itemWidth, itemHeight, Color.TRANSPARENT);
        Rectangle area = new Rectangle(areaX, areaY, areaWidth, areaHeight);
        area.setFill(Color.WHITE);

        Text node = new Text();
        layoutText(node, areaWidth - marginLeft - marginRight, areaHeight - marginTop - marginBottom);
        node.setLayoutX(node.getLayoutX() + areaX + marginLeft);
        node.setLayoutY(node.getLayoutY() + areaY + marginTop);

        SnapshotParameters parameters = new SnapshotParameters();
        parameters.setFill(Color.TRANSPARENT);
        parameters.setViewport(new Rectangle2D(0, 0, itemWidth, itemHeight));
        return new Group(item, area, node).snapshot(parameters, null);
    }

    /**
     * 写植を描いた画像をPNGファイルに出力する（FXスレッドで呼ぶ）
     * <p>書きかけのファイルが見えないよう、一時ファイルに書いてから置き換える。</p>
     *
     * @param file 出力先
     */
    public void outputToFile(File file) {
        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            Files.createDirectories(file.getParentFile().toPath());
            ImageIO.write(SwingFXUtils.fromFXImage(getImage(), null), "png", tempFile);
            Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new NeosRuntimeException("写植画像の出力に失敗しました。", e);
        }
    }

    @Override
    public SyasyokuDataDetail clone() {
        try {
            return (SyasyokuDataDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }
}
