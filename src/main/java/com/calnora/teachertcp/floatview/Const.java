/*
 * Shared labels for the floating menu; MENU_ITEMS lists CLOSE, SD and MESSAGE in that order, and
 * FloatMenuService picks its item labels from it by index.
 */
package com.calnora.teachertcp.floatview;

public interface Const {

    public static final String CLOSE = "";
    public static final String GAME_URL = "http://xs.qidian.com/html/index.shtml";
    public static final String SD = "标清";
    public static final String HANDUP = "举手";
    public static final String MESSAGE = "笔记";
    public static final String HIDE = "隐藏";
    public static final String[] MENU_ITEMS = new String[]{CLOSE,SD,MESSAGE};
}
