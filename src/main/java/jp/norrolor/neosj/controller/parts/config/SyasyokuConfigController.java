package jp.norrolor.neosj.controller.parts.config;

/**
 * 写植の既定値の欄（編集はTrimmingConfigControllerが行う）
 */
public class SyasyokuConfigController extends TrimmingConfigController {
}
