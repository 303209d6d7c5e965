// Stand-in for the IM SDK (com.yuntongxun.ecsdk): init, login and a poll of the backend stand-in's IM part for the logged-in user's messages.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ECDevice {

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public enum ECConnectState {
		CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
	}

	private static final String TAG = "ECDevice";
	private static final long POLL_INTERVAL = 500;

	private static final ECChatManager chatManager = new ECChatManager();
	private static boolean initialized;
	private static ECNotifyOptions notifyOptions;
	private static OnChatReceiveListener chatReceiveListener;
	private static OnECDeviceConnectListener connectListener;
	private static Poller poller;

	public static void initial(Context context, InitListener listener) {
		initialized = true;
		listener.onInitialized();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Ends the login: the poll for messages stops.
	 */
	public static void unInitial() {
		initialized = false;
		if (poller != null) {
			poller.finish();
			poller = null;
		}
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static void setNotifyOptions(ECNotifyOptions options) {
		notifyOptions = options;
	}

	public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
		chatReceiveListener = listener;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	/**
	 * Logs in as the params' user id (app key and token are not checked): from now on that user's
	 * messages are fetched from the cloud, also those sent while nobody was logged in as the user.
	 * A login as another user switches to that user. CONNECT_SUCCESS is reported on the main thread.
	 */
	public static void login(ECInitParams params) {
		if (params.getOnDeviceConnectListener() != null) {
			connectListener = params.getOnDeviceConnectListener();
		}
		String user = params.getUserid();
		long delivered = 0;
		if (poller != null) {
			poller.finish();
			if (poller.user.equals(user)) {
				delivered = poller.delivered;
			}
		}
		poller = new Poller(user, delivered);
		poller.start();
		final OnECDeviceConnectListener listener = connectListener;
		postToMain(new Runnable() {
			@Override
			public void run() {
				listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
			}
		});
	}

	/**
	 * Fetches the user's messages every POLL_INTERVAL ms and hands each new one to the chat receive
	 * listener on the main thread. Each poll acknowledges the messages handed over, so the cloud drops them.
	 */
	private static class Poller extends Thread {
		private final String user;
		private volatile boolean running = true;
		private volatile long delivered;
		private long fetched;

		Poller(String user, long delivered) {
			super("ECDevice-poll-" + user);
			setDaemon(true);
			this.user = user;
			this.delivered = delivered;
			fetched = delivered;
		}

		@Override
		public void run() {
			while (running) {
				try {
					JSONArray list = poll().getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						final long id = item.getLong("msgId");
						if (id <= fetched) {
							continue;
						}
						fetched = id;
						final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
						msg.setId(String.valueOf(id));
						msg.setForm(item.getString("from"));
						msg.setTo(item.getString("to"));
						msg.setUserData(item.getString("userData"));
						msg.setMsgTime(item.getLong("time"));
						ECVoiceMessageBody body = new ECVoiceMessageBody(null, 0);
						body.setRemoteUrl(item.getString("remoteUrl"));
						msg.setBody(body);
						postToMain(new Runnable() {
							@Override
							public void run() {
								// Not handed over after a logout: the cloud keeps it for the next login.
								if (running) {
									chatReceiveListener.OnReceivedMessage(msg);
									delivered = id;
								}
							}
						});
					}
				} catch (Exception e) {
					Log.w(TAG, "poll for " + user + " failed: " + e);
				}
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					// finish() wakes the thread up
				}
			}
			try {
				// acknowledges what was handed over since the last poll
				poll();
			} catch (Exception e) {
				Log.w(TAG, "last poll for " + user + " failed: " + e);
			}
		}

		private JSONObject poll() throws Exception {
			return new JSONObject(read(open("poll?user=" + encode(user) + "&ack=" + delivered)));
		}

		void finish() {
			running = false;
			interrupt();
		}
	}

	/**
	 * A connection to the IM part of the backend stand-in, whose address is the system property
	 * "lazytask.server".
	 */
	static HttpURLConnection open(String path) throws IOException {
		String server = System.getProperty("lazytask.server", "https://taskserver.example");
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/LazyService/im/" + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
