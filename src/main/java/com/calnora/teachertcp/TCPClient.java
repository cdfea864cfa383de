/*
 * Keeps a single TCP link to the teacher side and converts traffic between objects and framed
 * bytes. connect first asks the teacher's HTTP service for the TCP and UDP ports and stores them
 * in LinkConfig. startConnect then starts four threads that share the isRun and mIsConnected
 * flags: one opens the socket, one sends heartbeats, one cuts framed packets out of the input
 * stream, and one drains the static sendQueue into the output stream. sendMessage and
 * sendMessageByte frame outgoing data and queue it. Each received packet body goes through
 * inHandler to doMessage, which turns it into event objects posted on EventBus. Each thread
 * compares itself with the field holding the current thread of its kind, so threads left over from
 * an earlier startConnect stop or skip their work.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calnora.teachertcp.activity.CalnoRaControlActivity;
import com.calnora.teachertcp.activity.LessonSelectActivity;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.bean.AssistantInfoOrder;
import com.calnora.teachertcp.bean.ClosePhotoShare;
import com.calnora.teachertcp.bean.ConnectSuccessEvent;
import com.calnora.teachertcp.bean.DisconnectOrder;
import com.calnora.teachertcp.bean.GetTcpAndUdpPortBean;
import com.calnora.teachertcp.bean.HeartBeatPing;
import com.calnora.teachertcp.bean.InkDrawClearAll;
import com.calnora.teachertcp.bean.InkDrawEnd;
import com.calnora.teachertcp.bean.InkDrawMouseMove;
import com.calnora.teachertcp.bean.InkDrawPenColor;
import com.calnora.teachertcp.bean.InkDrawStart;
import com.calnora.teachertcp.bean.InkDrawUndo;
import com.calnora.teachertcp.bean.MoveOrder;
import com.calnora.teachertcp.bean.PhotoLoad;
import com.calnora.teachertcp.bean.PhotoModeSwitch;
import com.calnora.teachertcp.bean.RotateOrder;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.bean.ppt.ChoosePptOrder;
import com.calnora.teachertcp.bean.ppt.ClosePptOrder;
import com.calnora.teachertcp.bean.ppt.OpenPptResp;
import com.calnora.teachertcp.bean.ppt.PptInkMode;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.HTTPServerCallback;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ACache;
import com.calnora.teachertcp.utils.AndroidNetworkIntents;
import com.calnora.teachertcp.utils.AppLogUtils;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.SendHelper;
import com.calnora.teachertcp.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class TCPClient {

    private String TAG = TCPClient.class.getSimpleName();

    private static TCPClient tcpClient = null;

    private Context context;//需要ApplicationContext

    private HeartThread heartThread;//心跳线程
    private ConnectThread connectThread;//连接线程
    private SendThread sendThread;//发送线程
    private ReceiveThread receiveThread;//接收线程
    /**
     * Static and bounded to 100000 packets, so it is shared by every TCPClient. add throws
     * IllegalStateException when the queue is full. SendThread is the only reader shown.
     */
    public static ArrayBlockingQueue<byte[]> sendQueue = new ArrayBlockingQueue<byte[]>(100000); //需要发送的队列
    public int orientation;

    /**
     * Every worker loop checks this flag. close clears it, and startConnect sets it again only
     * after calling close.
     */
    private volatile boolean isRun = false;//是否正在运行

    /**
     * Used as the socket read timeout. When no data arrives for 10 s, read throws and
     * ReceiveThread's outer loop restarts the read, keeping any partial packet.
     */
    private int timeout = 10000;//10s
    /**
     * Bound to the Looper of the thread that builds the client. ConnectThread uses it for the
     * delayed AssistantInfoOrder and for the failure toast.
     */
    private Handler mHandler = new Handler();

    /**
     * Set to true only once the socket streams exist. HeartThread and ReceiveThread loop without
     * doing anything until it is true.
     */
    public static volatile boolean mIsConnected = false;
    public static boolean isStartScreen = false;//是否正在投屏的标志位。
    private int type;

    /**
     * Receives each decoded packet body from ReceiveThread and runs doMessage on this handler's
     * Looper thread, not on the reader thread.
     */
    private Handler inHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            doMessage(content);//解析消息并处理
        }

    };


    private java.net.Socket mSocket;
    private InputStream in;
    private OutputStream out;

    /**
     * 获取单例
     */
    public static TCPClient getInstance(Context context) {
        // Created on the first call only. Later calls return the same client and ignore their
        // context argument.
        if (TCPClient.tcpClient == null) {
            TCPClient.tcpClient = new TCPClient(context);
        }
        return TCPClient.tcpClient;
    }

    public TCPClient(Context mContext) {
        // Keeps the application context instead of the given one, so the long-lived singleton does
        // not hold on to an Activity.
        this.context = mContext.getApplicationContext();
    }


    /**
     * 连接服务器
     * ip port 连接格式 http://192.168.1.1:8089
     */
    public void connect(String ip, String port) {
        String domainAndPort = "http://" + ip + ":" + port;
        connect(domainAndPort, LinkConfig.TYPE_WIFI);
    }


    /**
     * 连接服务器
     * ip port 连接格式 http://192.168.1.1:8089
     */
    public void connect(String ip, String port, int type) {
        String domainAndPort = "http://" + ip + ":" + port;
        connect(domainAndPort, type);
    }

    /**
     * 连接服务器
     * ip port 连接格式 http://192.168.1.1:8089
     */
    public void connect(String domainAndPort, final int type) {
        final String ipAndPort = domainAndPort.replace("http://", "");
        LinkConfig.HTTP_IP = ipAndPort.split(":")[0];
        if (ipAndPort.split(":").length > 1) {
            LinkConfig.HTTP_PORT = ipAndPort.split(":")[1].replace("/", "");
        }


        this.type = type;
        // The port lookup posts the user id and the connection type. All of the socket setup
        // happens in onSuccess.
        String url = domainAndPort + ApiConstant.API_ASSISTANT_PORT;
        new HTTPServer("").setUrl(url).setParts(new StringHttpPart(Constance.ID, UserMessage.userId),
                new StringHttpPart(Constance.TYPE, type + "")).setCallback(new HTTPServerCallback() {
            @Override
            public void onSuccess(String requestTag, String result, HTTPServer httpServer) throws JSONException {
                GetTcpAndUdpPortBean getTcpAndUdpPortBean = new Gson().fromJson(result, GetTcpAndUdpPortBean.class);
                // A failure reply whose message contains this device's host IP leads to
                // disConnect, which calls connect again once it succeeds. Any other failure
                // message only shows a toast.
                if (getTcpAndUdpPortBean != null && getTcpAndUdpPortBean.getCode().equals(HTTPServer.CODE_REQUEST_FAIL)) {
                    String msg = getTcpAndUdpPortBean.getMsg();
                    if (msg.contains(AppLogUtils.getHostIP())) {
                        disConnect(domainAndPort, type);
                    } else {
                        ToastUtil.makeToast("已有连接");
                    }
                } else {
                    // The TCP host is the same as the HTTP host. Only the ports come from the
                    // reply, and the host is also cached under "teacherIp".
                    int tcpPort = getTcpAndUdpPortBean.getData().getTcpPort();
                    LinkConfig.UDP_PORT = getTcpAndUdpPortBean.getData().getUdpPort();
                    LinkConfig.TCP_IP = LinkConfig.HTTP_IP;
                    LinkConfig.TCP_PORT = tcpPort;
                    ACache.get(context).put("teacherIp", LinkConfig.HTTP_IP);
                    startConnect();
                    // Opens the control screen from the current activity and passes it the
                    // teacher's disconnect URL. If the current activity is the lesson selection
                    // screen, it is finished.
                    Intent intent = new Intent(AppManager.I().getApplicationContext(), CalnoRaControlActivity.class);
                    intent.putExtra("disconnectUrl", domainAndPort + ApiConstant.DISCONNECT_TO_TEACHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Activity activity = AppManager.I().currentActivity();
                    activity.startActivity(intent);
                    if (activity instanceof LessonSelectActivity) {
                        activity.finish();
                    }
                }


            }

            @Override
            public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "建立连接出现异常，请重试", Toast.LENGTH_SHORT).show();
                ProgressbarUtil.dismissProgressDialog();
            }
        }).start();

    }


    /**
     * count is set to 2 so the heartbeat thread sends a ping on its first pass after connecting.
     * close runs first to stop the previous threads and socket. isRun must be set after close
     * because close clears it.
     */
    private void startConnect() {
        count = 2;
        close();
        isRun = true;
        connectThread = new ConnectThread();
        connectThread.start();
        heartThread = new HeartThread();
        heartThread.start();
        receiveThread = new ReceiveThread();
        receiveThread.start();
        sendThread = new SendThread();
        sendThread.start();
    }

    /**
     * 接收教师发送过来的，如果有登录就退出，然后再重新连接。
     *
     * @param domainAndPort
     * @param type
     */
    private void disConnect(final String domainAndPort, final int type) {
        // Asks the teacher side to drop this user id. On success it runs the whole connect flow
        // again, including the port lookup.
        String disconnectUrl = domainAndPort + ApiConstant.DISCONNECT_TO_TEACHER;
        new HTTPServer("").setUrl(disconnectUrl).setParts(new StringHttpPart("id", UserMessage.userId))
                .setCallback(new HTTPServerCallback() {
            @Override
            public void onSuccess(String requestTag, String result, HTTPServer httpServer) throws JSONException {
                isRun = false;
                connect(domainAndPort, type);
            }
            @Override
            public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "建立连接出现异常，请重试", Toast.LENGTH_SHORT).show();
                ProgressbarUtil.dismissProgressDialog();
            }

        }).start();
    }


    /**
     * Interrupting only ends a sleep. Each thread actually stops when it sees isRun cleared or
     * finds it is no longer the current thread, and closing the socket ends a blocked read.
     */
    private void closeThread(Thread... threads) {
        for (Thread thread : threads) {
            if (thread != null) {
                thread.interrupt();
            }
        }
    }


    /**
     * A heartbeat resets count to 0 and uses packet type 0. Any other object uses type 2 and sets
     * count to -1. That pushes the next ping back, because count must climb from -1 to 2, one step
     * per 6 s sleep with the default wait.
     */
    public void sendMessage(Object object) {
        byte[] bytes;
        Byte packType;
        if (object instanceof HeartBeatPing) {
            count = 0;
            packType = new Byte("0");//TCP心跳包
        } else {
            count = -1;
            packType = new Byte("2"); //消息包
        }
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // Encoded with the platform default charset. ReceiveThread decodes with the same charset.
        bytes = json.getBytes();
        bytes = SendHelper.getPackageContent(bytes, packType);
        sendQueue.add(bytes);
    }


    /**
     * 发送byte数据
     *
     * @param bytes
     */
    public void sendMessageByte(byte[] bytes) {
        // Raw bytes use packet type 1 and are queued without JSON conversion.
        Byte packType = new Byte("1"); //Byte数据包
        bytes = SendHelper.getPackageContent(bytes, packType);
        sendQueue.add(bytes);
    }


    /**
     * 关闭连接
     */
    public void close() {
        // Exceptions from closing the socket are only printed, so callers always continue.
        try {
            isRun = false;
            closeThread(connectThread, heartThread, receiveThread,
                    sendThread);
            mIsConnected = false;
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by sendMessage and HeartThread. A value of 2 means a ping is due.
     */
    private int count = 2;

    /**
     * 心跳线程
     */
    public class HeartThread extends Thread {

        @Override
        public void run() {
            // Until the socket is connected, the loop rechecks the flags continuously without
            // sleeping.
            while (isRun) {
                if (!mIsConnected) {// tcp未连接
                    continue;
                }
                // A heartbeat thread replaced by a later startConnect exits here.
                if (Thread.currentThread() != heartThread) {
                    break;
                }
                if (count == 2) {
                    HeartBeatPing ping = new HeartBeatPing(LinkConfig.HEART_THREAD);
                    sendMessage(ping);
                    count = 0;
                }
                try {
                    // Sleeps 12000 / 2 = 6000 ms by default. After a ping count is 0, so the next
                    // ping comes after two sleeps (0 to 1 to 2), about 12 s. An interrupted sleep
                    // does not increment count.
                    Thread.sleep(LinkConfig.TCP_HEART_BEAT_WAIT_TIME / 2);
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        }


    }


    /**
     * 连接线程
     */
    public class ConnectThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // Only the connect thread of the latest startConnect opens a socket. The Socket
                // constructor blocks until the TCP connection is made or fails.
                if (Thread.currentThread() == connectThread) {
                    Looper.prepare();
                    mSocket = new Socket(LinkConfig.TCP_IP,
                            LinkConfig.TCP_PORT);
                    mSocket.setSoTimeout(timeout);
                    in = mSocket.getInputStream();
                    out = mSocket.getOutputStream();
                    // Setting this flag releases the heartbeat and receive loops.
                    mIsConnected = true;
                    // Sends the user's nickname and device model 100 ms after connecting. It reads
                    // UdpClient.mContext, which is set only once a UdpClient has been created.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(new AssistantInfoOrder(new AssistantInfoOrder.DataBean(UserMessage.nickName, AppLogUtils.getAppLog(UdpClient.mContext).getModel())));
                        }
                    }, 100);
                    EventBus.getDefault().post(new ConnectSuccessEvent());
                }
            } catch (Exception e) {
                Log.i("java", "connected异常：" + e.getMessage());
                // Only the current connect thread tears down and reports the failure. The toast
                // and dialog dismissal run through mHandler.
                if (Thread.currentThread() == connectThread) {
                    close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "建立连接出现异常，请重试", Toast.LENGTH_SHORT).show();
                            ProgressbarUtil.dismissProgressDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * 接收线程
     */
    public class ReceiveThread extends Thread {

        @Override
        public void run() {
            // Holds leftover bytes of an incomplete header or body. It is declared outside the
            // outer loop, so it survives read timeouts.
            byte[] res = new byte[0];//上次未处理完的字节（不完整的包头或包体）
            while (isRun) {
                if (!mIsConnected) {// tcp未连接
                    continue;
                }
                try {
                    if (Thread.currentThread() != receiveThread) {
                        return;
                    }
                    int maxSize = 20000;
                    byte[] buffer = new byte[maxSize];
                    while (true) {
                        int len;
                        // read returns -1 at the end of the stream, which ends this thread.
                        len = in.read(buffer);
                        if (len <= 0) {//流已结束
                            return;
                        }
                        byte[] all = new byte[res.length + len];// 上次剩下的 + 本次接收的
                        System.arraycopy(res, 0, all, 0, res.length);
                        System.arraycopy(buffer, 0, all, res.length, len);
                        res = all;
                        int currentLen = 0;//用于截取字节的自增变量
                        while (currentLen < res.length) {
                            // 4字节长度 + 1字节包类型
                            if (res.length - currentLen < 4 + 1) {//包头不完整，等下次接收。
                                break;
                            }
                            byte[] b_len = new byte[4];
                            for (int i = 0; i < b_len.length; i++) {
                                b_len[i] = res[currentLen + i];
                            }
                            // The length field counts the type byte, so the body is one byte
                            // shorter. For example, a field of 6 means a 5-byte body and a 10-byte
                            // frame.
                            int dataLen = AndroidNetworkIntents.DataTypeUtils.byte2Int(b_len) - 1;
                            // currentLen still points at this frame's header, so the header is
                            // read again once more bytes arrive.
                            if (dataLen > res.length - currentLen - (4 + 1)) {//包体不完整，等下次接收。
                                break;
                            }
                            currentLen += (4 + 1);
                            // A length field of 0 or less throws away everything buffered, since
                            // the next frame boundary can no longer be found.
                            if (dataLen < 0) {//长度不对，丢弃。
                                currentLen = res.length;
                                break;
                            }
                            // A 1-byte body (length field 2) counts as a heartbeat. It is skipped
                            // without being passed on.
                            if (dataLen == 1) {//是心跳。
                                currentLen += dataLen;
                                continue;
                            }
                            byte[] bytes = new byte[dataLen];
                            for (int i = 0; i < bytes.length; i++) {
                                bytes[i] = res[currentLen + i];
                            }
                            currentLen += dataLen;
                            String content = new String(bytes, Charset.defaultCharset());
                            Log.i("TcpClient", "TCP接收的内容：" + content + "---" + Thread.currentThread().getId());
                            Message msg = inHandler.obtainMessage();
                            msg.obj = content;
                            inHandler.sendMessage(msg);
                        }
                        // Keeps only the unconsumed tail. When every frame was complete, res
                        // becomes empty.
                        res = Arrays.copyOfRange(res, currentLen, res.length);//不完整的包留到下次
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送线程
     */
    public class SendThread extends Thread {


        @Override
        public void run() {
            super.run();
            while (isRun) {
                // A send thread replaced by a later startConnect exits here.
                if (Thread.currentThread() != sendThread) {
                    break;
                }

                // poll does not block, so while the queue is empty this loop rechecks
                // continuously.
                if (sendQueue.size() > 0) {

                    byte[] bytes = sendQueue.poll();
                    Log.i("java", "Tcp准备开始发送：内容：" + new String(bytes));

                    try {
                        if (bytes == null) {
                            break;
                        }
                        // An empty byte array ends the thread. Every non-empty packet dismisses
                        // the progress dialog before it is written.
                        if (bytes.length > 0) {
                            ProgressbarUtil.dismissProgressDialog();
                            out.write(bytes);
                            out.flush();
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        // On a write failure, all queued packets are dropped and the threads are
                        // stopped. The full connect flow then reruns with the stored HTTP host and
                        // port, and on success it opens the control screen again.
                        Log.i("java", "Tcp中sendThread异常：" + Thread.currentThread() + "-->" + e.getCause() + "内容：" + new String(bytes));
                        e.printStackTrace();
                        sendQueue.clear();
                        close();
                        connect(LinkConfig.HTTP_IP,LinkConfig.HTTP_PORT);
                    }

                }

            }
        }
    }

    /**
     * 从服务器返回来的数据。
     */
    private void doMessage(String content) {
        // The checks match substrings anywhere in the JSON and are not exclusive, so one message
        // can post several events. Each event is parsed from the same content into a different
        // class.
        if (content == null || content.equals("")) {
            return;
        }
        if (content.contains("PhotoRotate")) {
            RotateOrder rotateOrder = new Gson().fromJson(content, RotateOrder.class);
            EventBus.getDefault().post(rotateOrder);
        }
        if (content.contains("PhotoManipulation")) {
            MoveOrder moveOrder = new Gson().fromJson(content, MoveOrder.class);
            EventBus.getDefault().post(moveOrder);
        }
        if (content.contains("PptReturn")) {
            OpenPptResp order = new Gson().fromJson(content, OpenPptResp.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("PptEnd")) {
            ClosePptOrder order = new Gson().fromJson(content, ClosePptOrder.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("PptSelect")) {
            ChoosePptOrder order = new Gson().fromJson(content, ChoosePptOrder.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("PhotoShare")) {
            ClosePhotoShare order = new Gson().fromJson(content, ClosePhotoShare.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("PhotoLoad")) {
            PhotoLoad order = new Gson().fromJson(content, PhotoLoad.class);
            EventBus.getDefault().post(order);
        }
        // A message containing "PptInkMode" matches here and again further down, so it posts both
        // a PhotoModeSwitch and a PptInkMode.
        if (content.contains("PhotoModeSwitch") || content.contains("PptInkMode")) {
            PhotoModeSwitch order = new Gson().fromJson(content, PhotoModeSwitch.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("InkDrawPenColor") || content.contains("PptInkColor")) {
            InkDrawPenColor order = new Gson().fromJson(content, InkDrawPenColor.class);
            EventBus.getDefault().post(order);
        }
        if (content.contains("InkDrawStart") || content.contains("PptInkDrawBegin")) {
            InkDrawStart order = new Gson().fromJson(content, InkDrawStart.class);
            EventBus.getDefault().post(order);
        }
        // "PptInkDrawBegin" also contains "PptInkDraw", so it is excluded here. That way a begin
        // message posts only InkDrawStart.
        if (content.contains("InkDrawMouseMove") || (content.contains("PptInkDraw") && !content.contains("PptInkDrawBegin"))) {
            InkDrawMouseMove order = new Gson().fromJson(content, InkDrawMouseMove.class);
            EventBus.getDefault().post(order);
        }
        if (content.contains("InkDrawEnd")) {
            InkDrawEnd order = new Gson().fromJson(content, InkDrawEnd.class);
            EventBus.getDefault().post(order);
        }
        if (content.contains("InkDrawClearAll") || content.contains("PptInkClear")) {
            InkDrawClearAll order = new Gson().fromJson(content, InkDrawClearAll.class);
            EventBus.getDefault().post(order);
        }
        if (content.contains("InkDrawUndo") || content.contains("PptInkDelete")) {
            InkDrawUndo order = new Gson().fromJson(content, InkDrawUndo.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("PptInkMode")) {
            PptInkMode order = new Gson().fromJson(content, PptInkMode.class);
            EventBus.getDefault().post(order);
        }

        if (content.contains("Disconnect")) {
            DisconnectOrder order = new Gson().fromJson(content, DisconnectOrder.class);
            EventBus.getDefault().post(order);
        }
    }

}
