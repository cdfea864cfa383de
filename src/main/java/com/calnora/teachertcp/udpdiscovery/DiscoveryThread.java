/*
 * Listens on a UDP port, either as a plain broadcast socket or as a member of a multicast group,
 * and passes each datagram to a DiscoveryListener. run() opens the socket and loops in performRecv
 * until stopDiscovery() clears mRunning and closes the socket. In Intent mode each payload is
 * wrapped in an Intent and delivered through mHandler. In object mode the receive loop only copies
 * payloads into mRecvedBytesQueue. A second daemon thread drains that queue, reassembles numbered
 * blocks into serialized objects and calls onObjectDiscovered on itself.
 */
package com.calnora.teachertcp.udpdiscovery;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.calnora.teachertcp.utils.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 用于通过UDP Socket监听、接收广播或组播消息的线程。
 */
class DiscoveryThread extends Thread {
	/**
	 * 接收UDP数据包的最大字节数，也用作Socket的接收缓冲区大小。
	 */
	private static final int MAXIMUM_PACKET_BYTES = 1024 * 1024;// 这里设置为1M
	private static final String TAG = "ANI/DiscoveryThread";

	/** Whether or not to continue running this thread */
	private volatile boolean mRunning;

	/** The socket being used for network communication */
	private DatagramSocket mSocket;

	/** The address that multicast messages will be received on */
	private String mMulticastAddress;

	/** The port that messages will be received on */
	private int mPort;

	/** The listener that discovery-related events will be emitted through */
	private DiscoveryListener mListener;

	/**
	 * Highest pack id that has been fully reassembled. Packets with an id at or below it are
	 * ignored. It starts at -1 so that pack 0 is accepted.
	 */
	private int mMaxPackId = -1;

	/**
	 * Sender of the latest datagram seen by the receive loop. It is written on the receive thread
	 * and read by the parse thread when an object completes.
	 */
	private InetAddress mRemoteAddr;

	/**
	 * Blocks received so far, keyed first by pack id and then by block index. Only created in
	 * object mode.
	 */
	private SparseArray<SparseArray<byte[]>> mPackBlocks;

	public boolean mTransObj;

	public boolean mIsBroadcast;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread must have one. Intent callbacks are posted there.
	 */
	Handler mHandler = new Handler();

	/**
	 * Creates a new DiscoveryThread.
	 *
	 * @param multicastAddress
	 *            The address of the multicast group to join
	 * @param port
	 *            The port that messages will be received on
	 * @param listener
	 *            The listener to pass discovery-based events to
	 */
	DiscoveryThread(String multicastAddress, int port,
			DiscoveryListener listener, boolean transObj, boolean isBroadcast) {
		mMulticastAddress = multicastAddress;
		mPort = port;
		mListener = listener;
		mTransObj = transObj;
		mIsBroadcast = isBroadcast;

		if (mTransObj) {
			mPackBlocks = new SparseArray<SparseArray<byte[]>>();

			mRecvedBytesQueue = new LinkedList<byte[]>();

			mParseThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Waits on the queue monitor until data arrives or stopDiscovery() wakes it.
					// The whole queue is then moved into a local list, so parsing runs without
					// holding the lock and does not block the receive loop.
					while (mRunning) {
						ArrayList<byte[]> deQueueList = new ArrayList<byte[]>();
						synchronized (mRecvedBytesQueue) {
							try {
								while (mRunning && mRecvedBytesQueue.isEmpty())
									mRecvedBytesQueue.wait();
							} catch (Exception e) {
								e.printStackTrace();
							}

							deQueueList.addAll(mRecvedBytesQueue);
							mRecvedBytesQueue.clear();
						}

						if (deQueueList.size() > 0) {
							for (byte[] bs : deQueueList) {
								try {
									// A failing block is logged and skipped, so one bad datagram
									// does not end the parse thread.
									recvObjectPackData(bs, bs.length);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						deQueueList.clear();
					}
				}
			});
			mParseThread.setDaemon(true);
		}
	}

	@Override
	public void run() {
		mRunning = true;

		// mParseThread is null in Intent mode. mRunning is set before the start because the parse
		// loop exits at once if it reads false.
		if (mParseThread != null)
			mParseThread.start();

		// Notify listener discovery has started.
		mListener.onDiscoveryStarted();

		// Prepare a socket to wait for UDP packets
		try {
			mSocket = createSocket();
			mSocket.setReceiveBufferSize(MAXIMUM_PACKET_BYTES);
			performRecv();
		} catch (IOException exception) {
			// stopDiscovery() closes the socket, which makes the blocked receive throw. Because
			// mRunning is already false at that point, a deliberate stop is not reported as an
			// error, and onDiscoveryStopped still follows.
			if (mRunning)
				mListener.onDiscoveryError(exception);
			exception.printStackTrace();
		}

		// Notify listener discovery has stopped.
		mListener.onDiscoveryStopped();
	}

	/**
	 * 创建广播或组播监听的Socket，如果创建失败，则会抛出异常。
	 * <p>
	 * 该方法可以被子类重载
	 */
	protected DatagramSocket createSocket() throws UnknownHostException,
			IOException {
		if (mIsBroadcast) {
			DatagramSocket socket = new DatagramSocket(mPort);
			return socket;
		}

		InetAddress address = InetAddress.getByName(mMulticastAddress);
		MulticastSocket socket = new MulticastSocket(mPort);
		socket.joinGroup(address);

		return socket;
	}

	private void closeSocket() {
		if (mSocket != null)
			mSocket.close();
	}

	/**
	 * 停止监听客户端和所有的监听线程。
	 */
	public void stopDiscovery() {
		mRunning = false;
		rcvByte = null;
		closeSocket();
		// Wakes the parse thread out of wait() so it sees that mRunning is false and ends.
		if (mRecvedBytesQueue != null) {
			synchronized (mRecvedBytesQueue) {
				mRecvedBytesQueue.notifyAll();
			}
		}
	}

	private byte[] rcvByte;

	/**
	 * A blocking wait for UDP packets on mSocket.
	 * <p>
	 * 循环监听接收UDP包，
	 */
	protected void performRecv() throws IOException {

		rcvByte = new byte[MAXIMUM_PACKET_BYTES];

		while (mRunning) {
			if (rcvByte == null)
				rcvByte = new byte[MAXIMUM_PACKET_BYTES];
			DatagramPacket packet = new DatagramPacket(rcvByte,
					rcvByte.length);
			mSocket.receive(packet);
			byte[] data = packet.getData();

			int length = packet.getLength();
			mRemoteAddr = packet.getAddress();

			if (mTransObj) {
				// rcvByte is reused for every receive, so only the received length is copied out
				// before the next receive overwrites it. For example, a 300-byte datagram yields a
				// 300-byte array, not a 1 MiB one.
				byte[] newData = new byte[length];

				System.arraycopy(data, 0, newData, 0, length);

				synchronized (mRecvedBytesQueue) {
					mRecvedBytesQueue.offer(newData);
					try {
						mRecvedBytesQueue.notifyAll();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else
				recvIntentData(packet,
						Arrays.copyOfRange(data, 0, length), length);
		}
		rcvByte = null;
	}

	private void recvIntentData(final DatagramPacket packet, byte[] data,
			int length) {
		try {
			final Intent intent = new Intent();
			intent.putExtra("UDP_DATA", data);
			intent.putExtra("UDP_PORT", packet.getPort());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mListener.onIntentDiscovered(packet.getAddress(),
							packet.getPort(), intent);
				}
			});

		} catch (Exception e) {
			Log.v("ANI/DiscoveryThread",
					"Received UDP packet that could not be parsed as Intent");
		}
	}

	private Queue<byte[]> mRecvedBytesQueue;
	private Thread mParseThread;

	/**
	 * Each datagram holds four ints read through StreamHelper (pack id, block index, block length,
	 * block count), followed by block-length bytes. Example: pack 5 is split into 3 blocks that
	 * arrive as 2, 0, 1. After the third arrives, size 3 >= 3, so blocks 0..2 are joined in order
	 * and deserialized. mMaxPackId then becomes 5, and any later block of pack 5 or lower is
	 * dropped.
	 */
	private void recvObjectPackData(byte[] data, int length) throws IOException {
		ByteArrayInputStream decodedContentBais = new ByteArrayInputStream(data);

		int packId = StreamHelper.readInt(decodedContentBais);

		if (mMaxPackId < packId && packId != -1) {

			int blockIndex = StreamHelper.readInt(decodedContentBais);
			int blockLen = StreamHelper.readInt(decodedContentBais);

			int blocksCount = StreamHelper.readInt(decodedContentBais);

			byte[] content = StreamHelper.readBuffer(decodedContentBais,
					blockLen, null, null);

			SparseArray<byte[]> blocks = mPackBlocks.get(packId);

			if (blocks == null) {
				blocks = new SparseArray<byte[]>();
				mPackBlocks.put(packId, blocks);
			}

			blocks.put(blockIndex, content);

			if (blocks.size() >= blocksCount) {
				ByteArrayOutputStream objectContentBaos = new ByteArrayOutputStream();

				for (int i = 0; i < blocksCount; i++) {
					byte[] block = blocks.get(i);
					objectContentBaos.write(block);

				}

				objectContentBaos.flush();

				final byte[] objContent = objectContentBaos.toByteArray();
				objectContentBaos.close();
				ByteArrayInputStream bais = new ByteArrayInputStream(
						objContent);
				ObjectInputStream ois = new ObjectInputStream(bais);
				try {
					Object obj = ois.readObject();

					mListener.onObjectDiscovered(mRemoteAddr, obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
				ois.close();
				bais.close();

				if (mMaxPackId == Integer.MAX_VALUE)
					mMaxPackId = 0;

				mMaxPackId = Math.max(mMaxPackId, packId);

				// Drop all pending blocks of packs that are not newer than the last complete one
				for (int index = mPackBlocks.size() - 1; index >= 0; index--) {
					int key = mPackBlocks.keyAt(index);
					if (key <= mMaxPackId) {
						mPackBlocks.remove(key);
					}
				}

				System.gc();
				Runtime.getRuntime().gc();
			}

			decodedContentBais.close();
		} else
			decodedContentBais.close();

	}
}
