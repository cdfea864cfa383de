/*
 * Order whose tag and int payload are both set by the caller; the preset tag InkDrawClearAll is
 * always overwritten, since both constructors assign Action.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class InkDrawClearAll extends Order {

    private String Action = "InkDrawClearAll";
    private int Data = 0;

    /**
     * Keeps the payload at its default of 0.
     */
    public InkDrawClearAll(String action) {
        Action = action;
    }

    public InkDrawClearAll(String action, int data) {
        Action = action;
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
