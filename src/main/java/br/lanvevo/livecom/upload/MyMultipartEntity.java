/*
 * Wraps the output stream during writeTo and adds up the bytes passed through, calling the
 * listener after every write.
 */
package br.lanvevo.livecom.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that reports to a listener how many bytes have been written so far (upload
 * progress).
 */
public class MyMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public MyMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			// Starts at zero on each writeTo call, so a body written twice counts from zero again.
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes straight to the wrapped stream, because FilterOutputStream's array write
				// would call write(int) for each byte and count every byte twice.
				out.write(b, off, len);
				transferred += len;
				// The listener gets the running total, not the chunk: chunks of 4096 and then 100
				// bytes report 4096 and then 4196.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
