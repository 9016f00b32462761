/*
 * Base for block-oriented stream codecs. transcode wraps the input in a pushback stream and loops:
 * nextBlockSize sets a frame length, the frame is cut into getBlockSize chunks for processBlock,
 * and onFrameEnd runs. The loop ends only when processBlock throws CEStreamExhausted, which
 * triggers onStreamEnd. The default processBlock throws at once, so a subclass must override it to
 * produce output. Both encode methods run transcode into an in-memory byte array.
 */
package unnamed;

import Decoder.CEStreamExhausted;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

public abstract class StreamCodec {
	public void processBlock(PushbackInputStream in, OutputStream out, int bytesInBlock) throws IOException {
		throw new CEStreamExhausted();
	}

	public ByteBuffer encodeToBuffer(String data) throws IOException {
		return ByteBuffer.wrap(encode(data));
	}

	public abstract int getFrameLength();

	public abstract int getBlockSize();

	public int nextBlockSize(PushbackInputStream in, OutputStream out) throws IOException {
		return getFrameLength();
	}

	public void onStreamStart(PushbackInputStream in, OutputStream out) throws IOException {

	}

	public void onStreamEnd(PushbackInputStream in, OutputStream out) throws IOException {

	}

	public void onFrameEnd(PushbackInputStream in, OutputStream out) throws IOException {

	}

	// reads byte by byte; returns -1 if nothing could be read
	public int readInto(InputStream in, byte[] buffer, int bufferOffset, int length) throws IOException {
		int count = 0;
		while (count < length) {
			int b = in.read();
			if (b == -1) {
				if (count == 0) {
					return -1;
				} else {
					// A partial read returns its count rather than -1, so callers can get fewer
					// bytes than requested.
					return count;
				}
			}
			buffer[bufferOffset + count] = (byte) b;
			count++;
		}
		return count;
	}

	public ByteBuffer encodeToBuffer(InputStream in) throws IOException {
		return ByteBuffer.wrap(encode(in));
	}

	public void transcode(InputStream input, OutputStream output) throws IOException {
		PushbackInputStream in = new PushbackInputStream(input);
		onStreamStart(in, output);
		try {
			while (true) {
				int blockSize = nextBlockSize(in, output);
				int block = 0;
				// Full blocks run while another full block still fits. For frame 10 and block 4,
				// blocks at 0 and 4 run, then 8+4 is not 10, so the last call gets 2.
				while (block + getBlockSize() < blockSize) {
					processBlock(in, output, getBlockSize());
					block += getBlockSize();
				}
				// check if this is an exact fit block
				if ((block + getBlockSize()) == blockSize) {
					processBlock(in, output, getBlockSize());
					block += getBlockSize();
				} else {
					processBlock(in, output, (blockSize - block));
				}

				onFrameEnd(in, output);
			}
		} catch (CEStreamExhausted end) {
			onStreamEnd(in, output);
		}
	}

	public byte[] encode(String input) throws IOException {
		byte[] data = new byte[input.length()];
		// The deprecated String.getBytes keeps only the low eight bits of each char, so characters
		// above 0xFF lose their high bits.
		input.getBytes(0, input.length(), data, 0);
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transcode(in, out);
		byte[] result = out.toByteArray();
		return result;
	}

	public byte[] encode(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transcode(in, out);
		byte[] result = out.toByteArray();
		return result;
	}

}
