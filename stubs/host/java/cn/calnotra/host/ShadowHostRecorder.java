package cn.calnotra.host;

import android.media.MediaRecorder;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/*
 * Host part, not the app: the device's microphone and recorder. Robolectric's recorder keeps only its
 * state; this one also writes what was "said" into the output file the app named, when recording stops:
 * an AMR header and one frame per 20 ms recorded (timed by the system clock the test runs).
 */
@Implements(MediaRecorder.class)
public class ShadowHostRecorder extends ShadowMediaRecorder {

	private long startedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = android.os.SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		String path = getOutputPath();
		if (path == null) {
			return;
		}
		long frames = Math.max(1, (android.os.SystemClock.uptimeMillis() - startedAt) / 20);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			byte[] frame = new byte[13];
			frame[0] = 0x04; // AMR-NB 4.75 kbit/s frame header
			for (long i = 0; i < frames; i++) {
				frame[1] = (byte) i;
				out.write(frame);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
