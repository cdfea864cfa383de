/*
 * Static, mutable link settings shared by the TCP and UDP clients; the HTTP, TCP and UDP values
 * are overwritten while a connection is being set up.
 */
package com.calnora.teachertcp;

public class LinkConfig {
    public static int TYPE_WIFI = 0;//网络连接,
    public static int TYPE_WIFIHOT = 1;//热点连接
    public static String TCP_IP = "";
    /**
     * Default value only; the success path of TCPClient.connect replaces it with the tcpPort
     * returned by the teacher's HTTP service.
     */
    public static int TCP_PORT = 12751;
    public static int UDP_PORT = 0;
    public static final String MSG_UDP_DATA = "UDP_DATA";

    public static String HTTP_PORT = "";
    public static String HTTP_IP = "";


    public static String HEART_THREAD = "heartThread";
    //tcp心跳等待间隔式加倍的，比如这里12秒 ，两次心跳是6s间隔。
    public static long TCP_HEART_BEAT_WAIT_TIME = 12000;


}
