/*
 * Extends HttpClient's MultipartEntity so that writeTo wraps the target stream in a counting
 * filter. Every write passes the running byte total to the listener, which lets an upload show its
 * progress. Each writeTo call builds a new counter starting at zero, so a rewritten body counts
 * again from the start.
 */
package cn.calnotra.com.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports, while it is written out, how many bytes have been sent so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// The wrapper is made per call, so counts never carry over between writes of the entity.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The bytes go out before the count rises, so a write that throws is not counted or
			// reported.
			out.write(b, off, len);
			this.transferred += len;
			// The total is cumulative. For example, writes of 4096 and then 100 bytes report 4096
			// and then 4196. The listener must not be null.
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			// Single-byte writes are counted here, so every path through the stream adds to the
			// same total.
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
