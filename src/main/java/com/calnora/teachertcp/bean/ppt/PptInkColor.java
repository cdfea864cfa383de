/*
 * Command sending the ink note colour for PPT drawing, labelled "PptInkColor"; the colour travels
 * as a string in Data, passed to the sole constructor.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * （TCP）ppt笔记颜色发送
 */

public class PptInkColor extends Order {
    private String Action="PptInkColor";
    private String Data;

    public PptInkColor(String data) {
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
