/*
 * Splits a byte array into randomly sized chunks with a random seed header and four filler bytes
 * before each chunk, then reads that layout back. writeChunked writes the seed and the total
 * length. For each chunk it then writes a skip count, the chunk length plus the seed, the filler
 * bytes and the data. readChunked reads the same fields in the same order, subtracts the seed and
 * skips the filler. Nothing is shared between the two methods except this field order, so any
 * change to one side must be mirrored in the other.
 */
package com.ixneren.reader.util.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 类说明：序列化的数据流，数据被分成随机长度的块，每块前写入4字节的脏数据。
 */
public class ChunkedStreamCodec {

	public static byte[] readChunked(DataInputStream input) {
		int totalLen = 0;
		byte[] buf = new byte[256];
		try {
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			// The seed is 0 to 4 on the writer side; it must be read before any chunk, because
			// every stored chunk length is shifted by it.
			int seed = input.readInt();
			System.out.println("read buf data seed" + seed);

			int dataLength = input.readInt();
			System.out.println("read buf data total size:" + dataLength);
			while (dataLength > totalLen) {
				int skip = input.readInt();
				System.out.println("read skip:" + skip);

				// 块长度写入时加上了 seed
				int writeLen = input.readInt() - seed;
				System.out.println("read buf data len" + writeLen);
				// A negative skip or a non-positive length stops reading early and returns only
				// the bytes collected so far.
				if (skip < 0 || writeLen <= 0) {
					break;
				}
				input.skip(skip);
				int len = 0;
				if (writeLen >= buf.length) {
					len = buf.length;
				} else {
					len = writeLen;
				}
				while (len > 0) {
					// Waits for all len bytes; a stream that ends before them gives null.
					input.readFully(buf, 0, len);
					System.out.println("read buf:" + len);
					totalLen += len;
					byteArrayOut.write(buf, 0, len);
					writeLen -= len;
					if (writeLen >= buf.length) {
						len = buf.length;
					} else {
						len = writeLen;
					}
				}
				System.out.println("read buf data totalLen" + totalLen);
			}
			System.out.println("read buf data over total size:" + totalLen);
			return byteArrayOut.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	public static void writeChunked(byte[] data, DataOutputStream out) {
		byte[] skipBuf = new byte[4];
		Random random = new Random(System.currentTimeMillis());
		int totalLen = data.length;
		int count = 0;

		int seed = random.nextInt(5);
		System.out.println("write data length:" + data.length);
		try {
			out.writeInt(seed);

			System.out.println("write data seed:" + seed);

			out.writeInt(data.length);
			// When data is empty the loop is skipped, so the stream holds only the seed and a zero
			// length.
			while (count < data.length) {
				int writeLen;
				// While more than 16 bytes remain, chunks are 8 to 15 bytes; the remainder goes
				// out as one final chunk. For example, 20 bytes might go out as 10 and then 10.
				if (totalLen > 16) {
					writeLen = random.nextInt(8) + 8;
				} else {
					writeLen = totalLen;
				}

				int maxSkipSize = 4;
				System.out.println("write skip:" + maxSkipSize);
				out.writeInt(maxSkipSize);

				out.writeInt(writeLen + seed);
				System.out.println("write writeLen:" + writeLen);

				random.nextBytes(skipBuf);
				out.write(skipBuf);
				System.out.println("write skip dirtyBuf");

				int len = 0;
				// Because writeLen never exceeds 16, the inner loop below writes each chunk in a
				// single pass.
				if (writeLen > 16) {
					len = 16;
				} else {
					len = writeLen;
				}
				totalLen = totalLen - writeLen;
				while (len > 0) {
					out.write(data, count, len);
					System.out.println("write data: offset:" + count + " writeLen:" + len);
					count += len;
					writeLen -= len;
					if (writeLen > 16) {
						len = 16;
					} else {
						len = writeLen;
					}
				}
				System.out.println("write data: offset:" + count);
			}
			System.out.println("write data over total size:" + count);
			System.out.println("write data over total size String:" + new String(data, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
