package br.lanvevo.livecom.chat;

import br.lanvevo.utils.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Stream with protocol: send UTF (Length + data (variable)). Mirror of StringInputStream.
 */
public class StringOutputStream {

	private final OutputStream out;

	public StringOutputStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes one frame: a 4-byte big-endian length, then the UTF-8 bytes. Synchronized so frames
	 * written from several threads do not interleave.
	 */
	public synchronized void writeUTF(String s) throws IOException {
		if (out == null) {
			throw new IOException("OutputStream nula");
		}
		byte[] bytes = s.getBytes("UTF-8");
		out.write(ByteBuffer.allocate(4).putInt(bytes.length).array());
		out.write(bytes);
		out.flush();
	}

	public void close() {
		IOUtils.closeQuietly(out);
	}
}
