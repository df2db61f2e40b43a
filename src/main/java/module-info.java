/**
 * Declares the application module: the platform, JavaFX and third-party modules it reads, the
 * packages other modules may compile against, and the packages opened for runtime reflection by
 * FXML loading, JAXB binding and javafx.base.
 */
module jp.norrolor.neosj {
	// static makes Lombok a compile-time dependency only; its annotations are processed during
	// compilation, so it need not be present at runtime.
	requires static lombok;
	// transitive means any module that reads this one also reads this module without declaring it
	// itself.
	requires transitive javafx.controls;
	requires transitive javafx.fxml;
	requires transitive javafx.graphics;
	requires transitive javafx.base;
	requires transitive javafx.swing;
	requires javafx.web;
	requires transitive java.net.http;
	requires java.xml;
	requires java.logging;
	requires java.desktop;
	requires org.slf4j;
	requires metadata.extractor;
	requires org.apache.commons.codec;
	requires java.xml.bind;
	requires org.apache.commons.compress;
	requires java.base;
	requires com.google.common;
	requires reflections;
	requires jdk.jsobject;

	exports jp.norrolor.neosj;
	exports jp.norrolor.neosj.controller;
	exports jp.norrolor.neosj.controller.parts;
	exports jp.norrolor.neosj.feature.tableView;
	exports jp.norrolor.neosj.feature.tableView.servise;

	exports jp.norrolor.neosj.feature.syasyoku;
	exports jp.norrolor.neosj.feature.goodsSample;
	exports jp.norrolor.neosj.feature.itemInfo;

	exports jp.norrolor.neosj.common.entity;
	exports jp.norrolor.neosj.common.entity.api;
	exports jp.norrolor.neosj.common.entity.api.completeUpload;
	exports jp.norrolor.neosj.common.entity.api.okyakusama;
	exports jp.norrolor.neosj.common.entity.order;
	exports jp.norrolor.neosj.common.entity.order.event;
	exports jp.norrolor.neosj.common.entity.order.goods;
	exports jp.norrolor.neosj.common.entity.info.shop;
	exports jp.norrolor.neosj.common.entity.info.item;
	exports jp.norrolor.neosj.common.entity.syasyoku;
	exports jp.norrolor.neosj.common.entity.preset;
	exports jp.norrolor.neosj.common.ui.node;
	exports jp.norrolor.neosj.common.http;

	// opens grants runtime reflection rather than compile-time access: javafx.fxml can reach
	// private @FXML fields and handlers, and JAXB can read and write private fields.
	opens jp.norrolor.neosj to javafx.fxml, java.xml.bind;
	opens jp.norrolor.neosj.controller to javafx.fxml;
	opens jp.norrolor.neosj.controller.dialog to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts.config to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts.goods to javafx.fxml;
	opens jp.norrolor.neosj.common.ui.node to javafx.fxml;
	opens jp.norrolor.neosj.common.entity to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.info.item to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.info.shop to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.completeUpload to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.okyakusama to java.xml.bind;
	// These packages are opened to JAXB but not exported, so JAXB can reflect on them while no
	// other module can use their types at compile time.
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.order.event to java.xml.bind;

	// Gives javafx.base reflective access to this package, which it needs to look up properties on
	// its objects by name at runtime.
	opens jp.norrolor.neosj.feature.tableView to javafx.base;
}
