/*
 * Command switching the PPT into an ink edit mode; Data carries one of the TV-side mode constants
 * below, EDIT_PHOTO (0) or EDIT_STROKE (1), though the int type accepts any value.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * （TCP）ppt进入笔迹模式指令
 */

public class PptInkMode extends Order {
    //编辑模式枚举,电视端
    public static final int EDIT_PHOTO = 0;
    public static final int EDIT_STROKE = 1;

    private String Action= "PptInkMode";
    private int Data;
    public PptInkMode(int data) {
        Data = data;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public int getData() {
        return Data;
    }

    public void setData(int Data) {
        this.Data = Data;
    }
}
