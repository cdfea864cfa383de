/*
 * Finds teacher announcements over UDP and sends short UDP messages to a given port. start builds
 * a Discovery on port 8530 and enables it. Each received intent whose payload contains
 * NoticeSimpleSelf is parsed and posted as a GetUdpClassEvent. While register is true and the
 * announced teacher ID equals UserMessage.userId, the announcement also starts TCPClient.connect
 * with the sender's address and HTTP port. sendMouseMessage does not depend on discovery and opens
 * a new DatagramSocket for each message.
 */
package com.calnora.teachertcp;

import android.content.Context;
import android.content.Intent;

import com.calnora.teachertcp.activity.UDPClassRoomInfo;
import com.calnora.teachertcp.bean.UDPNoticeReq;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.bean.event.GetUdpClassEvent;
import com.calnora.teachertcp.callback.ConnectionCallBack;
import com.calnora.teachertcp.udpdiscovery.Discovery;
import com.calnora.teachertcp.udpdiscovery.DiscoveryException;
import com.calnora.teachertcp.udpdiscovery.DiscoveryListener;
import com.calnora.teachertcp.utils.DataTypeUtils;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

/**
 * UDP连接管理类
 */
public class UdpClient {

    private static UdpClient ourInstance;

    /**
     * Static application context, set by the constructor. TCPClient's connect thread reads it as
     * well.
     */
    public static Context mContext;

    private Discovery discovery;
    public ConnectionCallBack mCallBack;

    //当前是否正在搜索
    public boolean register = false;


    //当前WIFi扫描的类型
    public String wifiType = "0";

    public static UdpClient getInstance(Context context) {
        // Created on the first call only. Later calls return the same instance and do not replace
        // mContext.
        if (ourInstance == null)
            ourInstance = new UdpClient(context);
        return ourInstance;
    }

    public UdpClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * UDP创建搜索，搜索老师端
     */
    public void start() {
        // Each call builds a new Discovery before enabling it. Enable failures are only printed.
        initDiscovery();
        try {
            discovery.enable();
        } catch (DiscoveryException e) {
            e.printStackTrace();
        }
    }


    /**
     * udp停止搜索
     */
    public void stop() {
        // Requires start to have run first, because discovery is only assigned there.
        discovery.disable();
    }

    /**
     * 初始化UDP搜索服务器
     */
    private void initDiscovery() {
        discovery = new Discovery(8530);
        discovery.setDiscoveryListener(new DiscoveryListener() {

            @Override
            public void onDiscoveryStarted() {
            }

            @Override
            public void onDiscoveryStopped() {
            }

            @Override
            public void onDiscoveryError(Exception e) {
            }

            @Override
            public void onObjectDiscovered(InetAddress address, Object object) {
            }

            @Override
            public void onIntentDiscovered(InetAddress address, int port,
                                           Intent intent) {
                // The first two payload bytes are skipped as a header. The rest is decoded with
                // the platform default charset.
                byte[] bytes = intent
                        .getByteArrayExtra(LinkConfig.MSG_UDP_DATA);
                String udp_resp = new String(bytes, 2, bytes.length - 2, Charset
                        .defaultCharset());
                if (udp_resp == null || udp_resp.contains("NoticeSimpleSelf")) {
                    if (udp_resp != null && !udp_resp.equals("")) {
                        //这里的异常没有捕捉，被系统捕捉。
                        UDPNoticeReq data = new Gson().fromJson(udp_resp, UDPNoticeReq.class);
                        UDPNoticeReq.JsonBean json = data.getJson();
                        int teacherID = json.getTeacherID();
                        UDPClassRoomInfo udpClassRoomInfo = new UDPClassRoomInfo(address.getHostAddress(), data);
                        EventBus.getDefault().post(new GetUdpClassEvent(udpClassRoomInfo));
                        // register is cleared before connecting, so later announcements from the
                        // same teacher only post events. The UDP port recorded here is the
                        // sender's port, which TCPClient.connect replaces with the port from its
                        // lookup reply.
                        if (register && UserMessage.userId.equals("" + teacherID)) {
                            register = false;
                            LinkConfig.UDP_PORT = port;
                            TCPClient.getInstance(mContext).connect(address.getHostAddress(), json.getHttpPort() + "");
                        }
                    }

                }
            }

        });

    }


    /**
     * 发送鼠标的信息
     */
    public void sendMouseMessage(int udpPort, String ip, String msg) throws Exception {
        // A port of 0 means no UDP port is known yet, which is LinkConfig.UDP_PORT's initial
        // value, so nothing is sent.
        if (udpPort == 0) {
            return;
        }
        DatagramSocket sendSocket = new DatagramSocket();
        try {
            // Header is the short 5 as two bytes followed by packet type 2, then the message
            // bytes. For example, "ab" becomes a 5-byte packet.
            byte[] msgType = DataTypeUtils.shortToByteArray((short) 5);
            Byte packageType = new Byte("2");
            byte[] headerBytes = DataTypeUtils.byteMerger(msgType, packageType);

            byte[] myMsg = msg.getBytes();
            byte[] b = DataTypeUtils.byteMerger(headerBytes, myMsg);
            InetAddress address = InetAddress.getByName(ip);
            //用于发送的udp包。
            DatagramPacket sendPacket = new DatagramPacket(b,
                    b.length, address, udpPort);
            sendSocket.send(sendPacket);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The socket is closed even after a failed send. Only the DatagramSocket constructor
            // can throw out of this method, and later errors are just printed.
            sendSocket.close();
        }
    }

}
