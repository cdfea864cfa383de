/*
 * Serializable Order with the preset tag PhotoRotate and an int payload given at construction;
 * with no explicit serialVersionUID, its stream identity is computed from the class's shape.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

import java.io.Serializable;

public class RotateOrder extends Order implements Serializable {

    private String Action = "PhotoRotate";
    private int Data;

    public RotateOrder(int data) {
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
