/*
 * Command sent when a PPT is opened, with action "PptStart"; unlike the page and close commands,
 * its Data is a string supplied through the sole constructor.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * 点击ppt打开的指令
 */

public class OpenPptOrder extends Order {
    private String Action="PptStart";
    private String Data;
    public OpenPptOrder(String data) {
        this.Data = data;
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
