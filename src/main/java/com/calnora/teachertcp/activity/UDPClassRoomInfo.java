/*
 * Plain holder that pairs a sender's address string with its decoded UDPNoticeReq, plus a
 * last-alive timestamp. LayoutAdapter reads the address and notice to label each row and to
 * connect on tap. The timestamp is only stored and returned here; its unit is whatever the caller
 * sets.
 */
package com.calnora.teachertcp.activity;

import com.calnora.teachertcp.bean.UDPNoticeReq;

public class UDPClassRoomInfo {
    private long lastAliveTime;

    public void setLastAliveTime(long lastAliveTime) {
        this.lastAliveTime = lastAliveTime;
    }

    public long getLastAliveTime() {
        return lastAliveTime;
    }

    private String inetAddress;
    private UDPNoticeReq udpNoticeReq;
    public UDPClassRoomInfo(){

    }

    public UDPClassRoomInfo(String inetAddress, UDPNoticeReq udpNoticeReq){
        this.inetAddress = inetAddress;
        this.udpNoticeReq = udpNoticeReq;
    }

    public String getInetAddress() {
        return inetAddress;
    }

    public UDPNoticeReq getUdpNoticeReq() {
        return udpNoticeReq;
    }

    public void setInetAddress(String inetAddress) {
        this.inetAddress = inetAddress;
    }

    public void setUdpNoticeReq(UDPNoticeReq udpNoticeReq) {
        this.udpNoticeReq = udpNoticeReq;
    }
}
