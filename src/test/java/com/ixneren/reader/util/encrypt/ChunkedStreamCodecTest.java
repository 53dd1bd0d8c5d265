package com.ixneren.reader.util.encrypt;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ChunkedStreamCodecTest {

	/**
	 * Writes and then reads through the codec; the result must equal the input byte for byte.
	 */
	private static byte[] roundTrip(byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ChunkedStreamCodec.writeChunked(data, new DataOutputStream(bytes));
		return ChunkedStreamCodec.readChunked(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void chunkedDataComesBackWhole() throws Exception {
		byte[] data = "设备数据 device data, many chunks long enough to split into several random pieces".getBytes("utf-8");
		assertArrayEquals(data, roundTrip(data));
		// A 16-byte input, much shorter than the first, must also round-trip.
		byte[] shortData = "sixteen bytes!!!".getBytes("utf-8");
		assertArrayEquals(shortData, roundTrip(shortData));
	}

	@Test
	public void nonPositiveChunkLengthEndsReadingWithWhatWasGathered() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeInt(100);
		out.writeInt(4);
		out.writeInt(2 + 3);
		out.write(new byte[] { 9, 9, 9, 9, 'a', 'b', 'c' });
		out.writeInt(4);
		out.writeInt(2);
		byte[] read = ChunkedStreamCodec.readChunked(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Only the three bytes abc come back.
		assertArrayEquals("abc".getBytes("utf-8"), read);
	}
}
