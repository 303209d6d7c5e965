package com.prirara.application.lazytask.util.download;

import com.prirara.application.lazytask.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on a worker thread. The listener hears the start, the completion
 * rate as it changes (100 only once the file is complete) and then the finished file's path.
 * Callbacks run on the worker thread.
 */
public class SingleDownloadUtil {
	private String mUrl;
	private String mTargetPath;
	private DownListener mListener;

	public SingleDownloadUtil(String url, String targetPath, DownListener listener) {
		mUrl = url;
		mTargetPath = targetPath;
		mListener = listener;
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All callbacks run on this worker thread; a listener that touches views must post
				// to the UI thread itself.
				mListener.onStartDownLoad();
				if (save()) {
					mListener.onCompleteRateChanged(100);
					mListener.onDownloadCompleted(mTargetPath);
				} else {
					// A failed download leaves no partial file. The listener gets no callback for
					// the failure.
					new File(mTargetPath).delete();
				}
			}
		}).start();
	}

	/**
	 * @return true when the whole body was written to the target file
	 */
	private boolean save() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// 15 s to connect, and 15 s for each wait on data while reading.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only 200 counts as success; any other code, including redirects, fails.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e("download failed, code " + conn.getResponseCode() + ": " + mUrl);
				return false;
			}
			// getContentLength gives -1 when the length is unknown; then no intermediate rates are
			// sent, only the final 100.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(mTargetPath);
			byte[] buffer = new byte[4096];
			long done = 0;
			int rate = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				// Below 100 while data is still coming; 100 is reported once the file is closed.
				if (total > 0 && Math.min(99, (int) (done * 100 / total)) > rate) {
					rate = Math.min(99, (int) (done * 100 / total));
					mListener.onCompleteRateChanged(rate);
				}
			}
			return true;
		} catch (IOException e) {
			MyLog.e("download failed: " + mUrl + " " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Disconnects only after both streams are closed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
