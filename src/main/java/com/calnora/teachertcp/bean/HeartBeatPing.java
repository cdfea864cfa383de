package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

import java.io.Serializable;

public class HeartBeatPing extends Order implements Serializable {
    /**
     * Static, so each constructor call replaces the value shared by all instances. Serialization
     * skips it.
     */
    public static String name = "heart";

    public HeartBeatPing(String name) {
        this.name = name;
    }


}
