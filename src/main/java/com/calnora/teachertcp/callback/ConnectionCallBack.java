/*
 * Callbacks reporting the UDP connection and the TCP port lookup, each with a success and an error
 * method, plus closeAssistant.
 */
package com.calnora.teachertcp.callback;

import java.net.InetAddress;

public interface ConnectionCallBack {
    void udpConnected(InetAddress servAddress, String enterprise);

    void udpConnectError(String msg);

    void getTcpPortAndStart(String identity, String recAddress, int port);

    void getTcpPortAndStartError(String s);

    void closeAssistant();
}
