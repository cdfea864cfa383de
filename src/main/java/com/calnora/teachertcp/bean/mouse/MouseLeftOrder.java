/*
 * Order subclass for a left mouse click: Action starts as "MouseLeftClick" and Data holds an int
 * set by the constructor.
 */
package com.calnora.teachertcp.bean.mouse;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.mouse
 * @FileName MouseLeftOrder
 */

public class MouseLeftOrder extends Order {

    /**
     * Action : MouseLeftClick
     */

    private String Action = "MouseLeftClick";
    /**
     * The constructor never touches Action, so only setAction changes the preset text.
     */
    private int Data;

    public MouseLeftOrder(int data){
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
