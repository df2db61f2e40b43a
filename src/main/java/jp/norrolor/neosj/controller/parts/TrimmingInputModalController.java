package jp.norrolor.neosj.controller.parts;

/**
 * トリミング選択画面のモーダル部品
 */
public class TrimmingInputModalController {
}
