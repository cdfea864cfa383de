/*
 * Order holding a string payload under a tag passed to the constructor; the preset InkDrawPenColor
 * tag is always overwritten there, and the payload's format is not checked.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class InkDrawPenColor extends Order {

    private String Action = "InkDrawPenColor";
    private String Data;

    public InkDrawPenColor(String action, String data) {
        Action = action;
        Data = data;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public String getData() {
        return Data;
    }

    public void setData(String Data) {
        this.Data = Data;
    }
}
