// Stand-in for the IM SDK (com.yuntongxun.ecsdk): sends messages through the IM part of the backend stand-in.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ECChatManager {

	public interface OnSendMessageListener {
		/**
		 * Called on the main thread; error is never null, errorCode 200 when the cloud kept the message.
		 */
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	ECChatManager() {
	}

	/**
	 * Uploads the voice file with the sender, recipient and user data on a worker thread; the cloud
	 * keeps it for the recipient. Only voice messages are carried: another body type throws here.
	 */
	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		final ECVoiceMessageBody body = (ECVoiceMessageBody) message.getBody();
		new Thread("ECChatManager-send") {
			@Override
			public void run() {
				ECError error;
				try {
					HttpURLConnection conn = ECDevice.open("send?from=" + ECDevice.encode(message.getForm())
							+ "&to=" + ECDevice.encode(message.getTo())
							+ "&userData=" + ECDevice.encode(message.getUserData())
							+ "&name=" + ECDevice.encode(body.getLocalFile().getName()));
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.getLocalFile().length());
					InputStream in = new FileInputStream(body.getLocalFile());
					OutputStream out = conn.getOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					JSONObject object = new JSONObject(ECDevice.read(conn)).getJSONObject("object");
					message.setId(String.valueOf(object.getLong("msgId")));
					body.setRemoteUrl(object.getString("remoteUrl"));
					error = new ECError(200, "");
				} catch (Exception e) {
					error = new ECError(-1, e.toString());
				}
				final ECError result = error;
				ECDevice.postToMain(new Runnable() {
					@Override
					public void run() {
						listener.onSendMessageComplete(result, message);
					}
				});
			}
		}.start();
	}
}
