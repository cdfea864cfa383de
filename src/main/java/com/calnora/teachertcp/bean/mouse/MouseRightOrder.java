/*
 * Order subclass for a right mouse click: Action starts as "MouseRightClick" and Data holds an int
 * set by the constructor.
 */
package com.calnora.teachertcp.bean.mouse;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.mouse
 * @FileName MouseRightOrder
 */

public class MouseRightOrder extends Order {

    /**
     * Action : MouseRightClick
     */

    private String Action = "MouseRightClick";
    /**
     * The constructor leaves Action at its preset text; only setAction changes it.
     */
    private int Data;

    public MouseRightOrder(int data){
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
