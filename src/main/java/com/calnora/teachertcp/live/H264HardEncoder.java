package com.calnora.teachertcp.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.calnora.teachertcp.activity.CalnoRaMediaActivity;
import com.calnora.teachertcp.bean.TransByteTCP;

import java.nio.ByteBuffer;

/**
 * Pulls camera frames from CalnoRaMediaActivity.YUVQueue, encodes them to H.264 with the
 * hardware AVC encoder, and passes each output packet to TransByteTCP.
 */
public class H264HardEncoder {
	private static final String TAG = "H264HardEncoder";
	private static H264HardEncoder avcEncoder = null;

	private MediaCodec mediaCodec;
	private byte[] input;
	public byte[] configbyte;
	private volatile EncoderThread encoderThread;
	int m_width;
	int m_height;
	int m_framerate;
	private int TIMEOUT_USEC = 12000;
	private Context mContext;
	private int FrameNumber = 0;

	private boolean stop = true;
	public static volatile boolean isRunning = false;


	/**
	 * The first call's arguments fix the size and frame rate; later calls return that same
	 * instance and ignore their arguments.
	 */
	public static H264HardEncoder getInstance(int width, int height,
			int framerate, int bitrate,Context mContext) {
		if (avcEncoder == null)
			avcEncoder = new H264HardEncoder(width, height, framerate, bitrate,mContext);
		return avcEncoder;
	}

	@SuppressLint("NewApi")
	public H264HardEncoder(int width, int height, int framerate, int bitrate,Context context) {
		m_width = width;
		m_height = height;
		m_framerate = framerate;
		mContext = context.getApplicationContext();
		
	}

	@SuppressLint("NewApi")
	private void StopEncoder() {
	}

	/**
	 * A thread that is still running is replaced rather than reused; it leaves its loop once
	 * encoderThread no longer points to it, and then releases the encoder it was started with.
	 * No thread is started when the encoder cannot be created.
	 */
	public void start() {
		if (encoderThread != null && encoderThread.isAlive()) {
			encoderThread.interrupt();
			encoderThread = null;
		}


		isRunning = true;

		FrameNumber = 0;

		initMediaCodec();
		if (mediaCodec != null) {
			encoderThread = new EncoderThread();
			encoderThread.start();
		}
	}
	
	public void stop(){
		isRunning = false;
		
		if (encoderThread != null) {
			encoderThread.interrupt();
			encoderThread = null;
		}
	}

	public void initMediaCodec() {
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(
				"video/avc", m_width, m_height);
		
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// The bitrate comes from the frame size, not from the constructor argument: 1280x720 gives
		// 1280*720*4 = 3,686,400 bits per second.
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 4);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		// One key frame every 5 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		mediaCodec = null;
		try {
			mediaCodec = MediaCodec.createEncoderByType("video/avc");
			mediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaCodec != null)
				mediaCodec.release();
			mediaCodec = null;
		}
	}
	
	
	
	/**
	 * If either array is null, nothing is written and nv12 keeps its old contents.
	 */
	private void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
		if (nv21 == null || nv12 == null)
			return;
		// Size of the luma plane; the output array needs 1.5 times this, e.g. 640x480 gives
		// 307,200 luma bytes in a 460,800-byte frame.
		int framesize = width * height;
		System.arraycopy(nv21, 0, nv12, 0, framesize);
		int i = 0, j = 0;
		for (i = 0; i < framesize; i++) {
			nv12[i] = nv21[i];
		}
		for (j = 0; j < framesize / 2; j += 2) {
			nv12[framesize + j + 1] = nv21[j + framesize];
		}
		for (j = 0; j < framesize / 2; j += 2) {
			nv12[framesize + j] = nv21[j + framesize + 1];
		}

	}

	/**
	 * Generates the presentation time for frame N, in microseconds.
	 */
	private long computePresentationTime(long frameIndex) {
		// The multiplication is done in long, so large indexes do not overflow; at 15 fps frame 3
		// gets 132 + 200,000 us. A frame rate of zero throws ArithmeticException.
		return 132 + frameIndex * 1000000 / m_framerate;
	}

	public class EncoderThread extends Thread {
		// the encoder this thread was started with; only this thread uses it, and releases it
		private final MediaCodec codec = mediaCodec;

		@Override
		@SuppressLint("NewApi")
		public void run() {

			byte[] input = null;
			long generateIndex = 0;

			ByteBuffer[] inputBuffers;
			ByteBuffer[] outputBuffers;
			Looper.prepare();

			while (isRunning) {
				// stop() clears encoderThread and start() replaces it, so a stale thread exits
				// here even while isRunning is true.
				if (Thread.currentThread() != encoderThread)
					break;

				// the last frame is kept and fed again until a new one arrives
				if (CalnoRaMediaActivity.YUVQueue.size() > 0) {
					input = CalnoRaMediaActivity.YUVQueue.poll();
					byte[] yuv420sp = new byte[m_width * m_height * 3 / 2];
					NV21ToNV12(input, yuv420sp, m_width, m_height);
					input = yuv420sp;
				}

				if (input != null) {
					try {

						inputBuffers = codec.getInputBuffers();
						outputBuffers = codec.getOutputBuffers();

						// A timeout of -1 blocks until the codec frees an input buffer.
						int inputBufferIndex = codec
								.dequeueInputBuffer(-1);
						
						if (inputBufferIndex >= 0) {

							long pts = computePresentationTime(generateIndex);
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
							inputBuffer.clear();
							inputBuffer.put(input);

							codec.queueInputBuffer(inputBufferIndex, 0,
									input.length, pts, 0);
							generateIndex += 1;
						}

						MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
						// Waits at most TIMEOUT_USEC (12 ms) for encoded output before going back
						// to feed input.
						int outputBufferIndex = codec
								.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

						while (outputBufferIndex >= 0) {
							ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
							byte[] outData = new byte[bufferInfo.size];
							outputBuffer.get(outData);

							// Flags are compared for exact equality, so a buffer carrying more
							// than one flag goes to the plain-packet branch.
							if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) { // 编码配置
								configbyte = new byte[bufferInfo.size];

								configbyte = outData;

							} else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {

								// Each key frame is sent with the stored codec config in front of
								// it, so a receiver can start decoding at any key frame.
								byte[] keyframe = new byte[bufferInfo.size
										+ configbyte.length];

								System.arraycopy(configbyte, 0, keyframe, 0,
										configbyte.length);

								System.arraycopy(outData, 0, keyframe,
										configbyte.length, outData.length);

								// FrameNumber counts sent packets and is reset to 0 by start().
								TransByteTCP.getInstance().transByte(FrameNumber++, keyframe,
										mContext);
							} else {

								TransByteTCP.getInstance().transByte(FrameNumber++, outData,
										mContext);
							}
							
							codec.releaseOutputBuffer(outputBufferIndex,
									false);
							outputBufferIndex = codec.dequeueOutputBuffer(
									bufferInfo, TIMEOUT_USEC);
						}

					} catch (Throwable t) {
						// Errors are only printed; the loop keeps running while isRunning is true.
						t.printStackTrace();
					}
				} else {
					try {
						// No frame has arrived yet, so poll the queue every half second.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			codec.release();
		}
	}

	

}
