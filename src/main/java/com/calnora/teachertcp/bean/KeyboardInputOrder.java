/*
 * Order with the preset tag KeySend and a string payload set at construction; the tag changes only
 * through setAction, and the text is stored as given, null included.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class KeyboardInputOrder extends Order {

    private String Action = "KeySend";
    private String Data;

    public KeyboardInputOrder(String data) {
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
