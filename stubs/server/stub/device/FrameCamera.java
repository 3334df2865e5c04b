/*
 * Camera stand-in: a Robolectric shadow of android.hardware.Camera whose preview frames come from the image
 * file named by the system property "camera.frame", scaled to the preview size and sent as NV21, one frame
 * about 100 ms after each preview request. Without the property no frame arrives.
 */
package stub.device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class FrameCamera extends ShadowCamera {

	private boolean pending;

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		deliver();
	}

	@Implementation
	@Override
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		super.setOneShotPreviewCallback(cb);
		if (cb != null && isPreviewing())
			deliver();
	}

	private void deliver() {
		final String path = System.getProperty("camera.frame");
		if (path == null || pending)
			return;
		pending = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (isPreviewing() && !isReleased()) {
					Camera.Size size = getParameters().getPreviewSize();
					invokePreviewCallback(frame(path, size.width, size.height));
				}
			}
		}, 100);
	}

	/** The image's luminance as the Y plane, neutral chroma after it. */
	static byte[] frame(String path, int w, int h) {
		try {
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(ImageIO.read(new File(path)), 0, 0, w, h, null);
			g.dispose();
			byte[] nv21 = new byte[w * h * 3 / 2];
			Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int rgb = scaled.getRGB(x, y);
					nv21[y * w + x] = (byte) ((((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 150 + (rgb & 0xff) * 29) >> 8);
				}
			}
			return nv21;
		} catch (Exception e) {
			throw new IllegalStateException("camera.frame: " + path, e);
		}
	}
}
