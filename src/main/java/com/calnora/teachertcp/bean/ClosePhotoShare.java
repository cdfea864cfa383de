/*
 * Order with the tag PhotoShare and an int payload that starts at 0; it has only the implicit
 * no-argument constructor, so the payload is set through setData.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class ClosePhotoShare extends Order {

    private String Action = "PhotoShare";
    private int Data;

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public int getData() {
        return Data;
    }

    public void setData(int data) {
        Data = data;
    }
}
