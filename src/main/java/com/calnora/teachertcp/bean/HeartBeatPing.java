/*
 * Serializable Order holding a single public name; the constructor always replaces the default
 * value heart.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

import java.io.Serializable;

public class HeartBeatPing extends Order implements Serializable {
    public String name = "heart";

    public HeartBeatPing(String name) {
        this.name = name;
    }


}
