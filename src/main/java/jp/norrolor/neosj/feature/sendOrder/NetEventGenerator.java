/*
 * Builds a NetEvent tree from an order. The top holds the event id, name, type and import mode;
 * below it come one entry per middle category with its sub-events and their photo images, and then
 * one entry per syasyoku set. Numbers such as seq and index are copied as strings from the order
 * objects, so the order must already be numbered before generate is called. Absentee photos are
 * nested under their order photo, and a photo points to its syasyoku set through that set's seq.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.util.List;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.NetEvent;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;

/**
 * 注文のイベントと撮影データの構成を連携用の形に変換する
 * <p>送信スレッドが採番したseq、index、画像IDをそのまま書く。</p>
 */
public class NetEventGenerator {

    private final Order order;

    public NetEventGenerator(Order order) {
        this.order = order;
    }

    public NetEvent generate() {
        NetEvent netEvent = new NetEvent();
        netEvent.setId(order.getEvent().getId());
        netEvent.setName(order.getEvent().getName());
        // The event type is written as its numeric value in string form.
        netEvent.setType(String.valueOf(order.getEvent().getEventType().getValue()));
        // The comparison starts from the constant, so only IMPORT_MODE_NET gives "net"; any other
        // mode, including null, gives "file".
        netEvent.setImportMode(ImportMode.IMPORT_MODE_NET.equals(order.getSendOrderInfo().getImportMode()) ? "net" : "file");
        order.getAllMiddleCategoryStream()
                .map(this::createMiddleCategory)
                .forEach(netEvent.getMiddleCategoryList()::add);
        // Syasyoku sets appear in the order of the input group list.
        for (String inputGroup : order.getSyasyokuInputGroupList()) {
            netEvent.getSyasyokuList().add(createSyasyoku(order.getSyasyokuData(inputGroup)));
        }
        return netEvent;
    }

    private NetEvent.MiddleCategory createMiddleCategory(MiddleCategory middleCategory) {
        NetEvent.MiddleCategory ret = new NetEvent.MiddleCategory();
        ret.setSeq(String.valueOf(middleCategory.getSeq()));
        ret.setName(middleCategory.getName());
        // The photo type is written as its enum constant name.
        ret.setPhotoType(middleCategory.getPhotoType().name());
        middleCategory.getSubEventList().stream()
                .map(this::createSubEvent)
                .forEach(ret.getSubEventList()::add);
        return ret;
    }

    private NetEvent.SubEvent createSubEvent(SubEvent subEvent) {
        NetEvent.SubEvent ret = new NetEvent.SubEvent();
        ret.setSeq(String.valueOf(subEvent.getSeq()));
        ret.setName(subEvent.getName());
        // Images follow the sub-event's sorted photo order.
        subEvent.getSortedOrderPhotoInfoStream()
                .map(this::createPhotoImage)
                .forEach(ret.getImageList()::add);
        return ret;
    }

    private NetEvent.Image createPhotoImage(OrderPhotoInfo photo) {
        NetEvent.Image image = createImage(photo);
        SyasyokuData syasyokuData = order.getSyasyokuData(photo.getSyasyokuInputGroup());
        // If a photo's input group has no syasyoku data, the photo gets no syasyokuSeq.
        if (syasyokuData != null) {
            image.setSyasyokuSeq(String.valueOf(syasyokuData.getSeq()));
        }
        List<NetEvent.Image> absenteeList = photo.getAbsenteePhotoInfoStream()
                .map(this::createImage)
                .collect(Collectors.toList());
        // The absentee list is set only when non-empty, so photos without absentees leave the
        // field as NetEvent.Image initialises it.
        if (!absenteeList.isEmpty()) {
            image.setAbsenteeImageList(absenteeList);
        }
        return image;
    }

    /**
     * Used for both order photos and absentee photos, with the same four fields: id, seq, index
     * and file name.
     */
    private NetEvent.Image createImage(AbstractPhotoInfo photo) {
        NetEvent.Image image = new NetEvent.Image();
        image.setId(photo.getId());
        image.setSeq(String.valueOf(photo.getSeq()));
        image.setIndex(String.valueOf(photo.getIndex()));
        image.setFileName(photo.getName());
        return image;
    }

    private NetEvent.Syasyoku createSyasyoku(SyasyokuData data) {
        NetEvent.Syasyoku ret = new NetEvent.Syasyoku();
        ret.setSeq(String.valueOf(data.getSeq()));
        // Portrait images come before landscape ones, so a set holds two to four images.
        addSyasyokuImages(ret, data.getPortraitDetail(), "portrait");
        addSyasyokuImages(ret, data.getLandscapeDetail(), "landscape");
        return ret;
    }

    /**
     * Each detail adds its own image tagged with the type. A logo adds a second image tagged with
     * the type plus "_logo", such as "portrait_logo".
     */
    private void addSyasyokuImages(NetEvent.Syasyoku syasyoku, SyasyokuDataDetail detail, String type) {
        syasyoku.getImageList().add(createSyasyokuImage(detail.getId(), type));
        if (detail.getLogoItem() != null) {
            syasyoku.getImageList().add(createSyasyokuImage(detail.getLogoItem().getId(), type + "_logo"));
        }
    }

    /**
     * Syasyoku images carry only an id and a type; seq, index and file name are not set.
     */
    private NetEvent.Image createSyasyokuImage(String id, String type) {
        NetEvent.Image image = new NetEvent.Image();
        image.setId(id);
        image.setType(type);
        return image;
    }
}
