/*
 * Reads length-prefixed strings from a stream. Each frame is a 4-byte big-endian length followed
 * by that many bytes of UTF-8 text, so frames must be read in order.
 */
package br.lanvevo.livecom.chat;

import br.lanvevo.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Stream with protocol: send UTF (Length + data (variable)).
 */
public class StringInputStream {

	private final InputStream in;

	public StringInputStream(InputStream in) {
		this.in = in;
	}
	
	/**
	 * Returns null when a single read doesn't yield exactly 4 prefix bytes, including at end of
	 * stream. A negative length throws. For example, a prefix of 00 00 00 05 reads the next five
	 * bytes as the text, and a length of 0 gives "".
	 */
	public String readUTF() throws IOException {
		try {
			byte[] bytes = new byte[4];
			String s = null;
			
			if (in == null) {
				throw new IOException("InputStream nula");
			}
			
			// Espera ler 4 bytes (leitura do tamanho)
			if (in != null && in.read(bytes, 0, 4) == 4) {

				ByteBuffer wrapped = ByteBuffer.wrap(bytes); // big-endian by default

				// Número de bytes a ser lido
				int qtdeBytesToRead = wrapped.getInt();

				if (qtdeBytesToRead < 0) {
					throw new IOException("Tamanho de mensagem inválido: " + qtdeBytesToRead);
				}

				// Lê todos os bytes da inputStream
				byte[] bytesMensagem = readChunked(in, qtdeBytesToRead);

				// Decodifica a mensagem usando UTF-8
				s = new String(bytesMensagem, "UTF-8");
			}
			return s;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Reads up to size bytes in chunks of at most 8192 and stops early at end of stream, so the
	 * result can be shorter than size. For example, 20000 bytes arrive as 8192, 8192 and 3616 when
	 * each read fills its buffer.
	 */
	private static byte[] readChunked(InputStream is, int size) throws IOException {
		int chunk = Math.min(size, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = size;
		while (remaining > 0) {
			int read = is.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read == -1) {
				break;
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**
	 * Returns the array's length once it is full, -1 if the stream ends before any byte, or the
	 * count read when it ended part way.
	 */
	public int readBytes(InputStream is, byte[] bytes) throws IOException {
		int size = bytes.length;
		for (int offset = 0; offset < size;) {
			int read = is.read(bytes, offset, size - offset);
			if (read == -1) {
				if (offset == 0) {
					return -1;
				} else {
					return offset;
				}
			}
			offset += read;
		}
		return size;
	}

	public void close() {
		IOUtils.closeQuietly(in);
	}
}
