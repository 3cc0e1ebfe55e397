/*
 * Turns session events posted from worker threads into listener calls on the looper this handler
 * was built with. post packs the event code into what, the session id into arg1, a result or value
 * into arg2 and any payload into obj. handleMessage unpacks them and calls the listener set for
 * that code. After each final event (complete, error, cancel or a failed connect) it tells
 * CNetHttpTransfer the session ended, so its header fields can be dropped.
 */
package com.nd.net.netengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries the events of CNetHttpTransfer's sessions to the listeners, on this handler's looper.
 * Every event names its session id first.
 */
public class MessageHandler extends Handler {

	/**
	 * Event codes for what; they are package-private, so only the engine in this package posts
	 * them.
	 */
	static final int MSG_BUILD_CONNECT = 1;
	static final int MSG_HTTP_STATUS = 2;
	static final int MSG_REDIRECT = 3;
	static final int MSG_PROCESS_UPDATE = 4;
	static final int MSG_SPEED = 5;
	static final int MSG_PROCESS_COMPLETE = 6;
	static final int MSG_PROCESS_ERROR = 7;
	static final int MSG_PROCESS_CANCEL = 8;

	/** result 0: connected; any other value: the connection could not be built. */
	public interface OnBuildConnectListener {
		public void onBuildConnect(int id, int result);
	}

	public interface OnHTTPStatusListener {
		public void onHTTPStatus(int id, int status);
	}

	public interface OnReDirectListener {
		public void onReDirectListener(int id, String url);
	}

	/** progress runs from 0 to the transfer's max down point. */
	public interface OnProcessUpdateListener {
		public void onProcessUpdate(int id, int progress);
	}

	/** size: bytes received so far; totalSize: the whole length, 0 when unknown. */
	public interface OnSpeedListener {
		public void onSpeedListener(int id, long size, long totalSize);
	}

	/** result 0: done. */
	public interface OnProcessCompleteListener {
		public void onProcessComplete(int id, int result);
	}

	public interface OnProcessErrorListener {
		public void onProcessError(int id, int result, Exception e);
	}

	public interface OnProcessCancelListener {
		public void onProcessCancel(int id);
	}

	private OnBuildConnectListener mOnBuildConnectListener;
	private OnHTTPStatusListener mOnHTTPStatusListener;
	private OnReDirectListener mOnReDirectListener;
	private OnProcessUpdateListener mOnProcessUpdateListener;
	private OnSpeedListener mOnSpeedListener;
	private OnProcessCompleteListener mOnProcessCompleteListener;
	private OnProcessErrorListener mOnProcessErrorListener;
	private OnProcessCancelListener mOnProcessCancelListener;

	/** On the calling thread's looper, or the main looper when the thread has none. */
	public MessageHandler() {
		this(Looper.myLooper());
	}

	public MessageHandler(Looper looper) {
		super(looper != null ? looper : Looper.getMainLooper());
	}

	/**
	 * A listener may be replaced at any time; while it is null, its events are ignored.
	 */
	public void setOnBuildConnectListener(OnBuildConnectListener l) {
		mOnBuildConnectListener = l;
	}

	public void setOnHTTPStatusListener(OnHTTPStatusListener l) {
		mOnHTTPStatusListener = l;
	}

	public void setOnReDirectListener(OnReDirectListener l) {
		mOnReDirectListener = l;
	}

	public void setOnProcessUpdateListener(OnProcessUpdateListener l) {
		mOnProcessUpdateListener = l;
	}

	public void setOnSpeedListener(OnSpeedListener l) {
		mOnSpeedListener = l;
	}

	public void setOnProcessCompleteListener(OnProcessCompleteListener l) {
		mOnProcessCompleteListener = l;
	}

	public void setOnProcessErrorListener(OnProcessErrorListener l) {
		mOnProcessErrorListener = l;
	}

	public void setOnProcessCancelListener(OnProcessCancelListener l) {
		mOnProcessCancelListener = l;
	}

	/**
	 * Takes a message from the pool and queues it for this handler's looper; the engine calls this
	 * from its session threads.
	 */
	void post(int what, int id, int arg, Object obj) {
		sendMessage(obtainMessage(what, id, arg, obj));
	}

	@Override
	public void handleMessage(Message msg) {
		int id = msg.arg1;
		switch (msg.what) {
		case MSG_BUILD_CONNECT:
			if (mOnBuildConnectListener != null) {
				mOnBuildConnectListener.onBuildConnect(id, msg.arg2);
			}
			if (msg.arg2 != 0) {
				// a connection that could not be built ends its session here
				CNetHttpTransfer.getInstance().onSessionEnd(id);
			}
			break;
		case MSG_HTTP_STATUS:
			if (mOnHTTPStatusListener != null) {
				mOnHTTPStatusListener.onHTTPStatus(id, msg.arg2);
			}
			break;
		case MSG_REDIRECT:
			if (mOnReDirectListener != null) {
				mOnReDirectListener.onReDirectListener(id, (String) msg.obj);
			}
			break;
		case MSG_PROCESS_UPDATE:
			if (mOnProcessUpdateListener != null) {
				mOnProcessUpdateListener.onProcessUpdate(id, msg.arg2);
			}
			break;
		case MSG_SPEED:
			if (mOnSpeedListener != null) {
				// obj is the long[] of bytes so far and total that receive builds.
				long[] sizes = (long[]) msg.obj;
				mOnSpeedListener.onSpeedListener(id, sizes[0], sizes[1]);
			}
			break;
		case MSG_PROCESS_COMPLETE:
			if (mOnProcessCompleteListener != null) {
				mOnProcessCompleteListener.onProcessComplete(id, msg.arg2);
			}
			// Called whether or not a listener is set, so the header fields are released either
			// way unless caching is on.
			CNetHttpTransfer.getInstance().onSessionEnd(id);
			break;
		case MSG_PROCESS_ERROR:
			if (mOnProcessErrorListener != null) {
				mOnProcessErrorListener.onProcessError(id, msg.arg2, (Exception) msg.obj);
			}
			CNetHttpTransfer.getInstance().onSessionEnd(id);
			break;
		case MSG_PROCESS_CANCEL:
			if (mOnProcessCancelListener != null) {
				mOnProcessCancelListener.onProcessCancel(id);
			}
			CNetHttpTransfer.getInstance().onSessionEnd(id);
			break;
		default:
			// Unknown codes go to Handler's default handling.
			super.handleMessage(msg);
			break;
		}
	}
}
