/*
 * Order pairing the preset tag ImageSelect with an int payload, which stays 0 when the no-argument
 * constructor is used.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class ChooseImageOrder extends Order {

    private String Action = "ImageSelect";
    private int Data;

    public ChooseImageOrder() {
    }

    public ChooseImageOrder(int data) {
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
