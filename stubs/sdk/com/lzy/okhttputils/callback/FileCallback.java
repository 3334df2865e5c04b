// Stand-in for okhttp-utils' FileCallback: saves the body to a file, reporting progress on the main looper.
package com.lzy.okhttputils.callback;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

	private final String destFileDir;
	private final String destFileName;

	public FileCallback(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws Exception {
		// A null or empty destFileDir or destFileName fails here, while okhttp-utils's
		// FileCallback falls back to a default download folder and to a name taken from the
		// response or url.
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		long length = response.body().contentLength();
		long current = 0;
		int percent = -1;
		long start = SystemClock.elapsedRealtime();
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			boolean done = false;
			while (!done) {
				int n = in.read(buf);
				done = n < 0;
				if (n > 0) {
					out.write(buf, 0, n);
					current += n;
				}
				// 长度未知时，读完才报 100%
				final long total = done ? current : length;
				int now = total > 0 ? (int) (current * 100 / total) : 0;
				if (now == percent && !done)
					continue;
				percent = now;
				final long size = current;
				final long speed = size * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
				OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
					@Override
					public void run() {
						downloadProgress(size, total, total > 0 ? size * 1.0f / total : 1, speed);
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
