// Part of the SDK stand-ins: hands a network reply to the main thread, unless the application that asked for it
// has gone since (a test host starts a new application for every test while the last one's replies may still come).
package stub;

import android.os.Handler;
import android.os.Looper;

public final class Replies {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Replies() {
	}

	/** The application running now. */
	public static Object asker() {
		try {
			return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void post(final Object asker, final Runnable reply) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (asker == asker())
					reply.run();
			}
		});
	}
}
