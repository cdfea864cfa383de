/*
 * Serializable Order with an int payload and a tag that defaults to CameraShare; the three
 * constants name tag values that callers can pass to the two-argument constructor.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

import java.io.Serializable;

public class StatusOrder extends Order implements Serializable {

    private static final long serialVersionUID = -8473307858443631424L;
    public static final String CAMERASHARE = "CameraShare";
    public static final String PHOTOSHARE = "PhotoShare";
    public static final String SCREENSHARE = "ScreenShare";

    /**
     * Same text as CAMERASHARE, so the one-argument constructor yields a CameraShare order.
     */
    private String Action = "CameraShare";
    private int Data;

    public StatusOrder(int data) {
        Data = data;
    }

    public StatusOrder(String action, int data) {
        Action = action;
        Data = data;
    }

    /**
     * Quotes Data even though it is an int; for example, action PhotoShare with data 1 prints
     * StatusOrder{Action='PhotoShare', Data='1'}.
     */
    @Override
    public String toString() {
        return "StatusOrder{" +
                "Action='" + Action + '\'' +
                ", Data='" + Data + '\'' +
                '}';
    }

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
