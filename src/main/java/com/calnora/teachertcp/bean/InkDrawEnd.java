/*
 * Order with the preset tag InkDrawEnd and a string payload; the constructor replaces the
 * empty-string default, so a null argument leaves Data null.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class InkDrawEnd extends Order {

    private String Action = "InkDrawEnd";
    private String Data = "";

    public InkDrawEnd(String data) {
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
