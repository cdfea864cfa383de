package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaControlActivity;
import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.activity.UDPClassRoomInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.ClassroomPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding classrooms, connecting to one, disconnecting: the scan screen and the control screen against PC stand-ins. */
public class ConnectTest extends AppTest {
    final List<ClassroomPc> rooms = new ArrayList<>();
    CalnoRaScanActivity scan;
    Activity control;

    /** Another classroom PC of the network, on 127.0.0.host, announcing to the app. */
    ClassroomPc room(int host, String id, String name) throws Exception {
        ClassroomPc p = ClassroomPc.start(InetAddress.getByName("127.0.0." + host), id, name, "教室" + host, "2", 0, 0, 0,
                8530, "stubs/data/pc/presentations", "stubs/data/pc/classroom.json");
        rooms.add(p);
        return p;
    }

    void scan(int user) throws Exception {
        saveUser(user);
        scan = (CalnoRaScanActivity) start();
    }

    /** Ends the session the way given: the screen closes, the PC sees the disconnect request and then the link closed. */
    void back(Runnable how, ClassroomPc p) {
        int from = p.received().size();
        how.run();
        waitFor(() -> control.isFinishing() && lines(p, from).contains("CLOSED"));
        assertTrue(lines(p, from), lines(p, from).matches("(?s).*HTTP /api/Assistant/Disconnect \\{id=\\d+, .*\nCLOSED 127.0.0.1.*"));
        assertFalse(TCPClient.mIsConnected);
    }

    @After
    public void cleanUp() {
        if (control != null && !control.isFinishing()) {
            control.onBackPressed();
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed();
        for (ClassroomPc p : rooms) p.stop();
    }

    /** Every announcing PC is a page with its name and "n/m"; a PC silent for 4 s is dropped; no other's room is joined. */
    @Test
    public void findClassrooms() throws Exception {
        int from = pc.received().size();
        scan(1);
        room(2, "1003", "李老师");
        room(3, "1004", "");
        final TextView num = scan.findViewById(R.id.tv_classLoginA_num);
        waitFor(() -> num.getText().toString().equals("1/3"));
        RecyclerView pager = scan.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pager.scrollToPosition(i);
            idle(50);
            assertEquals(i + 1 + "/3", num.getText().toString());
            titles.add(((TextView) pager.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_classTeacher_name)).getText().toString());
        }
        titles.sort(null);
        assertEquals("[教室3, 李老师, 王老师]", titles.toString());
        rooms.get(0).stop();
        idle(2500);
        assertEquals(3, scan.mUDPClassRoomInfos.size());
        waitFor(() -> num.getText().toString().endsWith("/2"));
        for (UDPClassRoomInfo r : scan.mUDPClassRoomInfos) assertFalse(r.getInetAddress().equals("127.0.0.2"));
        assertFalse((lines(pc, from) + lines(rooms.get(1), 0)).contains("HTTP"));
    }

    /** The room whose teacher id is the user's own is joined without a tap, among others. */
    @Test
    public void ownRoomJoinedWithoutTap() throws Exception {
        int from = pc.received().size();
        scan(1);
        ClassroomPc mine = room(2, "1002", "Mr Wang");
        control = next();
        assertEquals(CalnoRaControlActivity.class, control.getClass());
        waitFor(() -> lines(mine, 0).contains("TCP {\"Action\":\"AssistantInfo\""));
        assertTrue(lines(mine, 0), lines(mine, 0).matches("(?s)HTTP /api/Assistant/port \\{id=1002, type=0, .*\nCONNECT 127.0.0.1\n.*"));
        assertFalse(lines(pc, from).contains("HTTP"));
    }

    /** A tap on a room asks for the ports, opens the TCP link (AssistantInfo, heartbeat) and the control screen. */
    @Test
    public void tapConnects() throws Exception {
        int from = pc.received().size();
        scan(1);
        tapRoom(scan, "127.0.0.1");
        control = next();
        assertEquals(CalnoRaControlActivity.class, control.getClass());
        waitFor(() -> lines(pc, from).contains("HEARTBEAT") && lines(pc, from).contains("AssistantInfo"));
        assertTrue(lines(pc, from), lines(pc, from).matches("(?s)HTTP /api/Assistant/port \\{id=1002, type=0, .*\nCONNECT 127.0.0.1\n.*"
                + "TCP \\{\"Action\":\"AssistantInfo\",\"Data\":\\{\"TeacherName\":\"Mr Wang\",\"DeviceName\":\"" + Build.MODEL + "\"}}.*"));
        assertTrue(TCPClient.mIsConnected);
    }

    /** The PC is linked already: to another phone -> a toast; to this phone -> disconnect and connect again. */
    @Test
    public void alreadyConnected() throws Exception {
        scan(1);
        int from = pc.received().size();
        Socket other = new Socket(InetAddress.getLoopbackAddress(), pc.tcpPort(), InetAddress.getByName("127.0.0.9"), 0);
        waitFor(() -> lines(pc, from).contains("CONNECT 127.0.0.9"));
        tapRoom(scan, "127.0.0.1");
        waitFor(() -> "已有连接".equals(ShadowToast.getTextOfLatestToast()));
        idle(300);
        assertNull(shadowOf(scan.getApplication()).getNextStartedActivity());
        assertFalse(lines(pc, from).contains("Disconnect"));
        other.close();
        waitFor(() -> lines(pc, from).contains("CLOSED 127.0.0.9"));
        int again = pc.received().size();
        Socket stale = new Socket(InetAddress.getLoopbackAddress(), pc.tcpPort());
        tapRoom(scan, "127.0.0.1");
        control = next();
        assertTrue(lines(pc, again), lines(pc, again).matches("CONNECT 127.0.0.1\nHTTP /api/Assistant/port .*\n"
                + "HTTP /api/Assistant/Disconnect .*\nCLOSED 127.0.0.1\nHTTP /api/Assistant/port .*\nCONNECT 127.0.0.1(?s).*"));
        stale.close();
    }

    /** Back, or the header arrow, sends the disconnect request, closes the link and the screen. */
    @Test
    public void backOrArrowDisconnects() throws Exception {
        scan(0);
        control = next();
        back(() -> control.onBackPressed(), pc);
        tapRoom(scan, "127.0.0.1");
        control = next();
        back(() -> control.findViewById(R.id.head_leftimage).performClick(), pc);
    }

    /** The PC's Disconnect order ends the session the same way. */
    @Test
    public void pcDisconnectOrder() throws Exception {
        scan(0);
        control = next();
        waitFor(() -> TCPClient.mIsConnected);
        back(() -> pc.send("{\"Action\":\"Disconnect\",\"Data\":\"\"}"), pc);
    }

    /** The Disconnect order still arrives after a heartbeat answer in the same read, its header cut across two reads. */
    @Test
    public void orderSplitAcrossReads() throws Exception {
        int from = pc.received().size();
        scan(0);
        control = next();
        waitFor(() -> lines(pc, from).contains("AssistantInfo"));
        back(() -> {
            try {
                pc.sendSplit(8, null, "{\"Action\":\"Disconnect\",\"Data\":\"\"}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, pc);
    }

    /** The PC ends the link: the app's reader stops at the end of the stream; a shut link port is told to the user. */
    @Test
    public void linkEndedOrRefused() throws Exception {
        scan(1);
        ClassroomPc mine = room(2, "1002", "Mr Wang");
        control = next();
        waitFor(() -> lines(mine, 0).contains("AssistantInfo"));
        Thread reader = ReflectionHelpers.getField(TCPClient.getInstance(control), "receiveThread");
        mine.stop();
        waitFor(() -> !reader.isAlive());
        control.onBackPressed();
        waitFor(() -> control.isFinishing());
        ReflectionHelpers.<ServerSocket>getField(room(3, "1005", "Mr Li"), "tcp").close();
        tapRoom(scan, "127.0.0.3");
        control = next();
        waitFor(() -> "建立连接出现异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The closed control screen no longer listens to the accelerometer. */
    @Test
    public void closedControlScreenDropsItsSensorListener() throws Exception {
        scan(0);
        control = next();
        ShadowSensorManager sensors = shadowOf((SensorManager) control.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener((SensorEventListener) control));
        back(() -> control.onBackPressed(), pc);
        scan.onBackPressed();
        scan = null;
        destroyScreens(); // the host destroys the finished screens
        assertFalse(sensors.hasListener((SensorEventListener) control));
    }
}
