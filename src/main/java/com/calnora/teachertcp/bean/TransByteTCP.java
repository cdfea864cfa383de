/*
 * Splits a byte buffer into packages of at most 1300 bytes and sends each one over the TCPClient
 * connection behind a 9-byte header. transByte does the splitting and sending: for each chunk it
 * builds a new TransByteTCP and calls getBytes. getBytes places the frame index at offset 0, the
 * package index at 4, the package count at 6, one orientation byte at 8, and the chunk from offset
 * 9. A shared instance is exposed through getInstance, while the per-chunk instances carry the
 * actual field values.
 */
package com.calnora.teachertcp.bean;

import android.content.Context;
import android.util.Log;

import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.utils.AndroidNetworkIntents;

import java.io.Serializable;

public class TransByteTCP implements Serializable {
    public int frameIndex;
    public short PackageIndex;
    public short PackageCount;
    public byte[] Data;

    public static TransByteTCP getInstance() {
        return ourInstance;
    }

    /**
     * Created when the class loads; its fields stay at their defaults.
     */
    private static TransByteTCP ourInstance = new TransByteTCP();

    public TransByteTCP() {
    }

    public TransByteTCP(short packageNumber, short packageCount, int frameNumber, byte[] data) {
        PackageIndex = packageNumber;
        PackageCount = packageCount;
        frameIndex = frameNumber;
        Data = data;
    }

    /**
     * Reads only from the argument, not from this; returns null for a null argument, and throws
     * NullPointerException when the argument's Data is null.
     */
    public byte[] getBytes(TransByteTCP transByteTCP) {
        byte[] transData;
        if (transByteTCP == null) return null;
        // Header size is 4 + 2 + 2 + 1 = 9, so a 1300-byte chunk gives a 1309-byte array.
        transData = new byte[transByteTCP.getData().length + 9];
        //帧序号
        byte[] temp = AndroidNetworkIntents.DataTypeUtils.int2Byte(transByteTCP.getFrameIndex());
        doCopy(temp, transData, 0);
        //当前帧内包序号
        temp = AndroidNetworkIntents.DataTypeUtils.short2Byte(transByteTCP.getPackageIndex());
        doCopy(temp, transData, 4);
        //当前帧包总数
        temp = AndroidNetworkIntents.DataTypeUtils.short2Byte(transByteTCP.getPackageCount());
        doCopy(temp, transData, 6);
        //屏幕方向
        byte[] orientation = {(byte) TCPClient.getInstance(AppManager.I().currentActivity()).orientation};
        doCopy(orientation, transData, 8);
        //当前帧数据包
        temp = transByteTCP.getData();
        doCopy(temp, transData, 9);
        return transData;
    }

    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] data) {
        Data = data;
    }

    public short getPackageIndex() {
        return PackageIndex;
    }

    public void setPackageIndex(short packageIndex) {
        PackageIndex = packageIndex;
    }

    public short getPackageCount() {
        return PackageCount;
    }

    public void setPackageCount(short packageCount) {
        PackageCount = packageCount;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * Chunk size in bytes used by transByte.
     */
    private int len = 1300;


    private void doCopy(byte[] bytes, byte[] b_data, int pos) {
        System.arraycopy(bytes, 0, b_data, pos, bytes.length);
    }


    public void transByte(long FrameNumber, byte[] bytes, Context context) {
        // Nothing is sent while the client is not connected or when there is no buffer.
        if (!TCPClient.mIsConnected) return;
        if (bytes == null) return;
        int totalLen = bytes.length;
        // For 3000 bytes, 3000 / 1300 = 2, plus 1 gives 3 packages of 1300, 1300 and 400 bytes.
        int packageCount = totalLen / len + 1;
        int i = 0;
        byte[] fileblock;
        for (i = 0; i < packageCount; i++) {
            // The last package takes the remainder of the division by len.
            if (i == packageCount - 1) {

                fileblock = new byte[totalLen % len];
                System.arraycopy(bytes, i * len, fileblock, 0, totalLen % len);
            } else {
                fileblock = new byte[len];
                System.arraycopy(bytes, i * len, fileblock, 0, len);
            }
            // The long frame number is narrowed to int, and the index and count to short, so a
            // frame's package count must fit in a short.
            TransByteTCP transByteTCP = new TransByteTCP((short) i, (short) packageCount, (int) FrameNumber, fileblock);
            byte[] data = transByteTCP.getBytes(transByteTCP);

            Log.i("java", "正在发送第" + FrameNumber + "帧数据");
            // Each package is sent as soon as it is built, in index order.
            TCPClient.getInstance(context).sendMessageByte(data);
        }
    }
}
