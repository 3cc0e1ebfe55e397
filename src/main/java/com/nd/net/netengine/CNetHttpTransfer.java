/*
 * Runs HTTP downloads and uploads in the background and reports each one's progress to a
 * MessageHandler. Each net* method fills a Session. start gives it the next id, copies the current
 * settings into it, registers it in mSessions and runs it on the thread pool; the id lets
 * netCancelTransfer and the header field getters reach it. A session waits, connects while
 * following redirects, stores the response header fields, checks the status and streams the body
 * to a file or memory. mSessions drops the session when its thread finishes, and its header fields
 * go when the handler's onSessionEnd runs, unless caching is on.
 */
package com.nd.net.netengine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * The HTTP engine: each net* call starts one session on a worker thread and returns its id at
 * once. The session reports through its MessageHandler: build connect, HTTP status, redirects,
 * progress and size, then exactly one of complete (0), error or cancel. Sleep time, timeouts
 * and max down point are read when a session starts.
 */
public class CNetHttpTransfer {

	/** The connection could not be built. */
	public static final int ERROR_CONNECT = -1;
	/** Reading the response failed. */
	public static final int ERROR_NETWORK = -2;
	/** The server answered with an error status. */
	public static final int ERROR_HTTP_STATUS = -3;
	/** The local file could not be read or written. */
	public static final int ERROR_FILE = -5;
	/** The storage is full. */
	public static final int ERROR_NO_SPACE = -7;

	/**
	 * Once 10 redirects have been followed, the next response is returned as it is, and a 3xx then
	 * fails the status check in run.
	 */
	private static final int MAX_REDIRECTS = 10;
	/**
	 * Minimum milliseconds between MSG_SPEED reports while reading.
	 */
	private static final long SPEED_INTERVAL = 500;

	private static CNetHttpTransfer sInstance;

	/**
	 * Cached pool: each running session has its own thread, so a slow one does not delay another.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final AtomicInteger mNextId = new AtomicInteger(0);
	private final Map<Integer, Session> mSessions = new ConcurrentHashMap<Integer, Session>();
	/**
	 * Keyed by session id and filled once a response arrives. Entries outlive mSessions until
	 * onSessionEnd or the remove and clear calls.
	 */
	private final Map<Integer, Map<String, List<String>>> mHeaderFields = new ConcurrentHashMap<Integer, Map<String, List<String>>>();

	private volatile int mMaxDownPoint = 100;
	private volatile long mSleepTime;
	private volatile int mConnectTimeout = 30000;
	private volatile int mReadTimeout = 30000;
	private volatile boolean mCacheHeaderFields;

	/**
	 * MessageHandler also calls this for onSessionEnd, so every handler and caller works with the
	 * one instance.
	 */
	public static synchronized CNetHttpTransfer getInstance() {
		if (sInstance == null) {
			sInstance = new CNetHttpTransfer();
		}
		return sInstance;
	}

	/** The value progress reaches when a transfer is complete (100 by default). */
	public void setMaxDownPoint(int maxDownPoint) {
		mMaxDownPoint = maxDownPoint;
	}

	/** Milliseconds a session waits before it connects. */
	public void setSleepTime(long sleepTime) {
		mSleepTime = sleepTime;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		mReadTimeout = readTimeout;
	}

	/**
	 * true: the response header fields of a session are kept after it ends, until
	 * removeCacheHeaderFields; false: they are dropped once its last event was handled.
	 */
	public void setCacheHeaderFields(boolean cache) {
		mCacheHeaderFields = cache;
	}

	/** The response header fields of a session (of its last response), or null. */
	public Map<String, List<String>> getResponseHeaderFields(int id) {
		return mHeaderFields.get(id);
	}

	public void removeCacheHeaderFields(int id) {
		mHeaderFields.remove(id);
	}

	public void clearCacheHeaderFields() {
		mHeaderFields.clear();
	}

	/**
	 * Runs on the handler's thread after a session's final event; the fields stay only while
	 * caching is on.
	 */
	void onSessionEnd(int id) {
		if (!mCacheHeaderFields) {
			mHeaderFields.remove(id);
		}
	}

	/**
	 * Downloads url into filePath. With resume, an existing file is continued from its length
	 * (when the server answers the range) instead of rewritten.
	 */
	public int netGetFile(String url, String filePath, boolean resume, Map<String, ?> header,
			MessageHandler handler, Context context) {
		Session s = new Session(url, header, handler);
		s.filePath = filePath;
		s.resume = resume;
		return start(s);
	}

	public int netGetData(String url, BufferData data, Map<String, ?> header,
			MessageHandler handler, Context context) {
		Session s = new Session(url, header, handler);
		s.bufferData = data;
		return start(s);
	}

	public int netPostGetFile(String url, byte[] postData, String filePath,
			Map<String, ?> header, MessageHandler handler, Context context) {
		Session s = new Session(url, header, handler);
		s.post = true;
		s.postData = postData;
		s.filePath = filePath;
		return start(s);
	}

	public int netPostGetData(String url, byte[] postData, BufferData data,
			Map<String, ?> header, MessageHandler handler, Context context) {
		Session s = new Session(url, header, handler);
		s.post = true;
		s.postData = postData;
		s.bufferData = data;
		return start(s);
	}

	/** Posts the content of the file at postFilePath; the response goes into data. */
	public int netPostFileGetData(String url, String postFilePath, BufferData data,
			Map<String, ?> header, MessageHandler handler, Context context) {
		Session s = new Session(url, header, handler);
		s.post = true;
		s.postFilePath = postFilePath;
		s.bufferData = data;
		return start(s);
	}

	/**
	 * Stops a running session; its handler then gets onProcessCancel. A session that already
	 * ended is left alone.
	 */
	public void netCancelTransfer(int id, MessageHandler handler) {
		// Only flags the session and disconnects its current connection. The disconnect makes a
		// blocked connect or read fail, and the canceled flag turns that failure into a cancel
		// event. An unknown or finished id does nothing.
		Session s = mSessions.get(id);
		if (s != null) {
			s.canceled = true;
			HttpURLConnection conn = s.connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Settings are copied now, so later set* calls affect only sessions started after them. Ids
	 * start at 1. The session is registered before it is queued, so a cancel works even before its
	 * thread starts; the finally removes it however run ends.
	 */
	private int start(final Session s) {
		s.id = mNextId.incrementAndGet();
		s.sleepTime = mSleepTime;
		s.connectTimeout = mConnectTimeout;
		s.readTimeout = mReadTimeout;
		s.maxDownPoint = mMaxDownPoint;
		mSessions.put(s.id, s);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					s.run();
				} finally {
					mSessions.remove(s.id);
				}
			}
		});
		return s.id;
	}

	private class Session {
		final String url;
		final Map<String, ?> header;
		final MessageHandler handler;
		int id;
		boolean post;
		byte[] postData;
		String postFilePath;
		String filePath;
		boolean resume;
		BufferData bufferData;
		long sleepTime;
		int connectTimeout;
		int readTimeout;
		int maxDownPoint;
		volatile boolean canceled;
		volatile HttpURLConnection connection;

		Session(String url, Map<String, ?> header, MessageHandler handler) {
			this.url = url;
			this.header = header;
			this.handler = handler;
		}

		/**
		 * Events carry the session id; without a handler the session runs silently.
		 */
		private void send(int what, int arg, Object obj) {
			if (handler != null) {
				handler.post(what, id, arg, obj);
			}
		}

		/**
		 * An interrupted sleep is ignored. A cancel that arrives during the wait ends the session
		 * before any connection.
		 */
		void run() {
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
			if (canceled) {
				send(MessageHandler.MSG_PROCESS_CANCEL, 0, null);
				return;
			}
			// Resume applies only to GET file downloads: the existing file's length becomes the
			// Range start, so a 4096-byte file asks for bytes=4096-.
			long offset = 0;
			if (filePath != null && resume && !post) {
				File f = new File(filePath);
				if (f.exists()) {
					offset = f.length();
				}
			}
			HttpURLConnection conn;
			int status;
			try {
				conn = connect(offset);
				status = conn.getResponseCode();
			} catch (IOException e) {
				if (canceled) {
					send(MessageHandler.MSG_PROCESS_CANCEL, 0, null);
				} else {
					send(MessageHandler.MSG_BUILD_CONNECT, ERROR_CONNECT, null);
				}
				return;
			}
			Map<String, List<String>> fields = conn.getHeaderFields();
			if (fields != null) {
				mHeaderFields.put(id, fields);
			}
			send(MessageHandler.MSG_BUILD_CONNECT, 0, null);
			send(MessageHandler.MSG_HTTP_STATUS, status, null);
			try {
				// Any non-2xx status, including a 3xx left after the redirect limit, ends as
				// ERROR_HTTP_STATUS without reading the body.
				if (status < 200 || status >= 300) {
					send(MessageHandler.MSG_PROCESS_ERROR, ERROR_HTTP_STATUS,
							new IOException("HTTP status " + status + ": " + conn.getURL()));
					return;
				}
				// A server that ignores Range and answers 200 sends the whole file, so the offset
				// drops to 0 and receive truncates the file to empty before writing.
				if (status != HttpURLConnection.HTTP_PARTIAL) {
					offset = 0;
				}
				receive(conn, offset);
			} finally {
				conn.disconnect();
			}
		}

		/** Opens the connection, sends the request and follows redirects. */
		private HttpURLConnection connect(long offset) throws IOException {
			String current = url;
			boolean usePost = post;
			for (int i = 0; ; i++) {
				// connection is updated on each hop, so a cancel disconnects the live one.
				HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
				connection = conn;
				// Redirects are followed here rather than by HttpURLConnection, so each hop is
				// reported and the POST rules below apply.
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setUseCaches(false);
				if (header != null) {
					for (Map.Entry<String, ?> e : header.entrySet()) {
						if (e.getKey() != null && e.getValue() != null) {
							conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
						}
					}
				}
				// The Range header goes out on every hop, redirects included.
				if (offset > 0) {
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				if (usePost) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					byte[] body = postBody();
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream os = conn.getOutputStream();
					try {
						os.write(body);
					} finally {
						os.close();
					}
				}
				if (canceled) {
					throw new IOException("canceled");
				}
				int status = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				// Returns when the status is not 3xx, no Location is given or the limit is hit.
				// Otherwise Location is resolved against the current URL, so relative locations
				// work.
				if (status < 300 || status >= 400 || location == null || i >= MAX_REDIRECTS) {
					return conn;
				}
				current = new URL(new URL(current), location).toString();
				conn.disconnect();
				send(MessageHandler.MSG_REDIRECT, 0, current);
				// Only 307 and 308 keep the POST and its body; any other redirect switches the
				// next hops to GET.
				if (status != 307 && status != 308) {
					usePost = false;
				}
			}
		}

		/**
		 * postData wins over postFilePath, and neither gives an empty body. A file is read fully
		 * into memory before it is sent.
		 */
		private byte[] postBody() throws IOException {
			if (postData != null) {
				return postData;
			}
			if (postFilePath != null) {
				InputStream in = new FileInputStream(postFilePath);
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					copy(in, bos);
					return bos.toByteArray();
				} finally {
					in.close();
				}
			}
			return new byte[0];
		}

		private void copy(InputStream in, OutputStream out) throws IOException {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		}

		/** Reads the body into the file or the buffer, reporting progress, then completes. */
		private void receive(HttpURLConnection conn, long offset) {
			// getContentLength gives -1 when unknown, making total 0. That turns off scaled
			// progress, and the final speed report then uses the bytes received as the total. A
			// resumed 4096-byte file with 6000 bytes left gives a total of 10096.
			long length = conn.getContentLength();
			long total = length > 0 ? offset + length : 0;
			OutputStream out = null;
			ByteArrayOutputStream bytes = null;
			InputStream in = null;
			int error = 0;
			Exception exception = null;
			try {
				if (filePath != null) {
					File file = new File(filePath);
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					try {
						// Cutting the file to offset drops anything past the resume point, or all
						// of it when offset is 0; the stream then appends from there.
						RandomAccessFile raf = new RandomAccessFile(file, "rw");
						raf.setLength(offset);
						raf.close();
						out = new FileOutputStream(file, true);
					} catch (IOException e) {
						error = noSpace(e) ? ERROR_NO_SPACE : ERROR_FILE;
						exception = e;
						// Returning here still runs the finally, which sends the error event.
						return;
					}
				} else {
					bytes = new ByteArrayOutputStream();
					out = bytes;
				}
				in = conn.getInputStream();
				// A gzip-encoded body is decompressed before it is written.
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				byte[] buf = new byte[8192];
				long done = offset;
				int lastProgress = -1;
				long lastSpeed = 0;
				int n;
				while (true) {
					if (canceled) {
						return;
					}
					try {
						n = in.read(buf);
					} catch (IOException e) {
						error = ERROR_NETWORK;
						exception = e;
						return;
					}
					if (n == -1) {
						break;
					}
					try {
						out.write(buf, 0, n);
					} catch (IOException e) {
						error = noSpace(e) ? ERROR_NO_SPACE : ERROR_FILE;
						exception = e;
						return;
					}
					done += n;
					if (total > 0) {
						// Scales done to maxDownPoint: 5000 of 10000 bytes with the default 100
						// gives 50. An event is sent only when that integer changes.
						int progress = (int) (done * maxDownPoint / total);
						if (progress != lastProgress) {
							lastProgress = progress;
							send(MessageHandler.MSG_PROCESS_UPDATE, progress, null);
						}
					}
					long now = System.currentTimeMillis();
					// lastSpeed starts at 0, so the first chunk reports speed at once.
					if (now - lastSpeed >= SPEED_INTERVAL) {
						lastSpeed = now;
						send(MessageHandler.MSG_SPEED, 0, new long[] {done, total});
					}
				}
				// Closing before completing lets a close failure reach the catch below as
				// ERROR_NETWORK; setting out to null stops the finally from closing it again.
				out.close();
				out = null;
				// The buffer is filled only on success and before the complete event, so a
				// listener reading it on completion sees the data.
				if (bytes != null && bufferData != null) {
					bufferData.setByteBuffer(bytes.toByteArray());
				}
				send(MessageHandler.MSG_SPEED, 0, new long[] {done, total > 0 ? total : done});
				// Lets listeners see the final value even when the length was unknown or the
				// scaled value never reached it.
				if (lastProgress != maxDownPoint) {
					send(MessageHandler.MSG_PROCESS_UPDATE, maxDownPoint, null);
				}
			} catch (IOException e) {
				error = ERROR_NETWORK;
				exception = e;
			} finally {
				close(in);
				close(out);
				// Cancel is checked first, so a read that failed because netCancelTransfer
				// disconnected is reported as a cancel. Only one of the three final events is
				// sent.
				if (canceled) {
					send(MessageHandler.MSG_PROCESS_CANCEL, 0, null);
				} else if (error != 0) {
					send(MessageHandler.MSG_PROCESS_ERROR, error, exception);
				} else {
					send(MessageHandler.MSG_PROCESS_COMPLETE, 0, null);
				}
			}
		}

		/**
		 * A full disk is told apart only by the exception message text; other write failures
		 * become ERROR_FILE.
		 */
		private boolean noSpace(IOException e) {
			String msg = e.getMessage();
			return msg != null && (msg.contains("ENOSPC") || msg.contains("No space"));
		}

		/**
		 * Close errors are ignored here because the outcome is already decided.
		 */
		private void close(java.io.Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
