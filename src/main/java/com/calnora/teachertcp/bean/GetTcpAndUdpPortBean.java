/*
 * JSON model for the port response. code is a string, so it is compared as text, and data holds
 * the two ports.
 */
package com.calnora.teachertcp.bean;

/**
 * 教师端 /api/Assistant/port 的返回：{"code":"200","msg":"","data":{"tcpPort":..,"udpPort":..}}
 * code 为 "110" 时已有连接，msg 里是已连接设备的IP。
 */
public class GetTcpAndUdpPortBean {

    private String code;
    private String msg;
    private DataBean data;

    /**
     * "200" means success and "110" means a connection already exists, as the class comment
     * describes.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Both ports read as 0 when data is present but the key is missing.
         */
        private int tcpPort;
        private int udpPort;

        public int getTcpPort() {
            return tcpPort;
        }

        public int getUdpPort() {
            return udpPort;
        }
    }
}
