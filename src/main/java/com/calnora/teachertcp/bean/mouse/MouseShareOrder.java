/*
 * Order subclass whose Action starts as "MouseShare" and whose int Data is set by the constructor.
 */
package com.calnora.teachertcp.bean.mouse;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.mouse
 * @FileName MouseShareOrder
 */


public class MouseShareOrder extends Order {
    /**
     * Action : MouseShare
     */

    private String Action = "MouseShare";
    /**
     * Stored unchecked; the constructor leaves Action at its preset text, so only setAction
     * changes it.
     */
    private int Data;

    public MouseShareOrder(int Data) {
        this.Data = Data;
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
