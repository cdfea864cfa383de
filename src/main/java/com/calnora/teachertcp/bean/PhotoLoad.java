/*
 * Serializable Order with the tag PhotoLoad and a string payload; the explicit serialVersionUID
 * fixes the stream identity, and changing it makes previously serialized instances fail to
 * deserialize.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

import java.io.Serializable;

public class PhotoLoad extends Order implements Serializable {

    private static final long serialVersionUID = -4013412719734247194L;

    private String Action = "PhotoLoad";
    private String Data;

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

    public PhotoLoad(String data) {
        Data = data;
    }
}
