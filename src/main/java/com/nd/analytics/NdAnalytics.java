/*
 * Collects usage records and posts them to the configured servers. initialize stores the settings
 * in Constant and queues a startup report. Session and event records are appended under sLock to
 * one JSON array held by NdPreferenceFile. flush posts that array as one packet once it holds
 * FLUSH_SIZE records or a first screen starts. All posts go through report and send on the single
 * worker thread, so packets leave one at a time in queue order.
 */
package com.nd.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.internal.Constant;
import com.nd.analytics.internal.LogUtil;
import com.nd.analytics.internal.NdPreferenceFile;
import com.nd.analytics.internal.PhoneProperty;
import com.nd.analytics.internal.protocol.NdProtocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage statistics. initialize sends a startup report; sessions (onStartSession/onStopSession)
 * and events are kept in a buffer that is reported in one batch when it is full or a new session
 * starts. An event sent "right now" is reported at once, and kept in the buffer if that fails.
 * All network work runs on one worker thread; failures are only logged.
 */
public class NdAnalytics {

	private static final String TAG = "9Analytics";
	private static final int ACTION_STARTUP = 1;
	private static final int ACTION_REPORT = 2;
	private static final int FLUSH_SIZE = 20;
	private static final int MAX_BUFFER = 500;
	private static final int TIMEOUT = 20000;

	/**
	 * One thread, so the startup report, immediate events and flushes never overlap.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Guards the session counter, sSessionStart, sDropped and each read-modify-write of the stored
	 * buffer, which caller threads and the worker share.
	 */
	private static final Object sLock = new Object();
	private static Context sContext;
	private static long sSessionStart;
	/** Screens started and not yet stopped: the session lasts while one is visible. */
	private static int sStarted;
	/** Records trimmed from the front of the buffer so far. */
	private static long sDropped;

	/**
	 * Session and event calls return at once until this has set sContext. Constant is filled
	 * before the startup task is queued, so the worker sees the new settings.
	 */
	public static void initialize(Context context, NdAnalyticsSettings settings) {
		sContext = context.getApplicationContext();
		Constant.appId = settings.getAppId();
		Constant.appKey = settings.getAppKey();
		Constant.channel = settings.getChannel();
		Constant.startupUrl = settings.getStartup_Url();
		Constant.reportUrl = settings.getReportBufferData_Url();
		NdPreferenceFile.init(sContext);
		PhoneProperty.init(sContext);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = header();
					body.put("model", PhoneProperty.getModel());
					body.put("os", PhoneProperty.getOsVersion());
					send(new Report(sContext, ACTION_STARTUP, Constant.startupUrl, body.toString()));
				} catch (Exception e) {
					LogUtil.log(TAG, "startup report failed: " + e);
				}
			}
		});
	}

	public static void onStartSession(Context context) {
		if (sContext == null) {
			return;
		}
		synchronized (sLock) {
			// Compares the old count: only the start from 0 records the time and flushes, while
			// nested starts just raise the count.
			if (sStarted++ > 0) {
				return;
			}
			sSessionStart = System.currentTimeMillis();
		}
		flush();
	}

	/**
	 * Only the stop that brings the count back to 0 writes a record, with the duration in whole
	 * seconds: start 1000, stop 62500 gives 61. A stop with the count already at 0 is ignored.
	 */
	public static void onStopSession(Context context) {
		if (sContext == null) {
			return;
		}
		long start;
		synchronized (sLock) {
			if (sStarted == 0 || --sStarted > 0) {
				return;
			}
			start = sSessionStart;
		}
		try {
			JSONObject session = new JSONObject();
			session.put("type", "session");
			session.put("start", start);
			session.put("duration", (System.currentTimeMillis() - start) / 1000);
			buffer(session);
		} catch (Exception e) {
			LogUtil.log(TAG, "session record failed: " + e);
		}
	}

	public static void onEvent(Context context, boolean rightNow, int eventId) {
		onEvent(context, rightNow, eventId, null, null, null);
	}

	public static void onEvent(Context context, boolean rightNow, int eventId, String label) {
		onEvent(context, rightNow, eventId, label, null, null);
	}

	/**
	 * Null label, value and params are left out, and params entries with a null key or value are
	 * skipped. A rightNow event is posted alone on the worker and goes to the buffer only if that
	 * post fails.
	 */
	public static void onEvent(Context context, boolean rightNow, int eventId, String label,
			Map<String, String> params, String value) {
		if (sContext == null) {
			return;
		}
		try {
			final JSONObject event = new JSONObject();
			event.put("type", "event");
			event.put("id", eventId);
			event.put("time", System.currentTimeMillis());
			if (label != null) {
				event.put("label", label);
			}
			if (value != null) {
				event.put("value", value);
			}
			if (params != null) {
				JSONObject p = new JSONObject();
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getKey() != null && e.getValue() != null) {
						p.put(e.getKey(), e.getValue());
					}
				}
				event.put("params", p);
			}
			if (!rightNow) {
				buffer(event);
				return;
			}
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					JSONArray one = new JSONArray();
					one.put(event);
					if (!report(one)) {
						buffer(event);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.log(TAG, "event " + eventId + " failed: " + e);
		}
	}

	/**
	 * Reads the stored array, appends and writes it back, all under sLock. Past MAX_BUFFER the
	 * oldest records go: with 500 stored, one more removes index 0 and raises sDropped to 1, which
	 * flush uses to align its snapshot.
	 */
	private static void buffer(JSONObject record) {
		int size;
		synchronized (sLock) {
			JSONArray records = readBuffer();
			records.put(record);
			while (records.length() > MAX_BUFFER) {
				records.remove(0);
				sDropped++;
			}
			NdPreferenceFile.setBufferData(records.toString());
			size = records.length();
		}
		// Queued outside the lock; every call that leaves 20 or more records queues another flush.
		if (size >= FLUSH_SIZE) {
			flush();
		}
	}

	/**
	 * Empty or unparseable text gives an empty array, so unreadable text is overwritten by the
	 * next write.
	 */
	private static JSONArray readBuffer() {
		String data = NdPreferenceFile.bufferData();
		if (!TextUtils.isEmpty(data)) {
			try {
				return new JSONArray(data);
			} catch (Exception e) {
				LogUtil.log(TAG, "dropping unreadable buffer: " + e);
			}
		}
		return new JSONArray();
	}

	/** Reports the buffered records; those sent are removed, new ones stay. */
	private static void flush() {
		// The snapshot is read under the lock but posted outside it, so records may be added or
		// trimmed during the post.
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONArray records;
				long dropped;
				synchronized (sLock) {
					records = readBuffer();
					dropped = sDropped;
				}
				if (records.length() == 0 || !report(records)) {
					return;
				}
				synchronized (sLock) {
					JSONArray now = readBuffer();
					JSONArray rest = new JSONArray();
					// New records sit after the snapshot's length, and each front trim since the
					// snapshot moves that point left by one. With 20 sent, 23 stored and no trims,
					// indexes 20 to 22 are kept; with 2 trims it starts at 18.
					for (int i = (int) Math.max(0, records.length() - (sDropped - dropped)); i < now.length(); i++) {
						rest.put(now.opt(i));
					}
					// An empty rest is stored as "", matching what bufferData returns when nothing
					// is stored.
					NdPreferenceFile.setBufferData(rest.length() == 0 ? "" : rest.toString());
				}
			}
		});
	}

	/**
	 * Any exception, from building the body or from send, is logged and becomes false, meaning not
	 * sent.
	 */
	private static boolean report(JSONArray records) {
		try {
			JSONObject body = header();
			body.put("records", records);
			return send(new Report(sContext, ACTION_REPORT, Constant.reportUrl, body.toString()));
		} catch (Exception e) {
			LogUtil.log(TAG, "report failed: " + e);
			return false;
		}
	}

	private static JSONObject header() throws Exception {
		JSONObject body = new JSONObject();
		body.put("appid", Constant.appId);
		body.put("channel", Constant.channel == null ? "" : Constant.channel);
		return body;
	}

	/** Posts the encoded packet and decodes the answer: true when the server accepted it. */
	private static boolean send(NdProtocol protocol) throws Exception {
		// An empty URL, including a null one that Report turned into "", posts nothing and counts
		// as failed.
		if (TextUtils.isEmpty(protocol.getUrl())) {
			return false;
		}
		byte[] packet = protocol.encode();
		if (packet == null) {
			return false;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(protocol.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(packet.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(packet);
			} finally {
				os.close();
			}
			// Only 200 counts as delivered; any other status, other 2xx included, returns false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log(TAG, "HTTP " + conn.getResponseCode() + " for action " + protocol.getActionId());
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// The whole answer is read and passed to decode, whose result is the send's outcome.
			return protocol.decode(bos.toByteArray());
		} finally {
			conn.disconnect();
		}
	}

	/** One packet: a JSON body under an action id, compressed then encrypted. */
	private static class Report extends NdProtocol {
		private final String mBody;

		Report(Context context, int actionId, String url, String body) {
			super(context);
			mActionId = actionId;
			mUrl = url == null ? "" : url;
			mEncryptType = -1; // the encoder's default: compress, then encrypt
			mBody = body;
		}

		@Override
		protected String buildUploadPayload() {
			return mBody;
		}
	}
}
