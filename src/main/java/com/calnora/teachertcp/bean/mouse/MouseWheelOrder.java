/*
 * Order subclass for a mouse wheel action: Action starts as "MouseWheel" and Data holds an int set
 * by the constructor.
 */
package com.calnora.teachertcp.bean.mouse;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.mouse
 * @FileName MouseWheelOrder
 */

public class MouseWheelOrder extends Order {

    /**
     * Action : MouseWheel
     */

    private String Action = "MouseWheel";
    /**
     * Stored as given, with no range or sign check; the constructor leaves Action at its preset
     * text.
     */
    private int Data;

    public MouseWheelOrder(int data){
        this.Data = data;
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
