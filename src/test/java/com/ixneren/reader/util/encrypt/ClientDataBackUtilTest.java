package com.ixneren.reader.util.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
public class ClientDataBackUtilTest {

    @Test
    public void deviceDataGoesUpChunkedAndEncrypted() throws Exception {
        // Capacity 4: offer drops bodies beyond that instead of blocking the server thread.
        final BlockingQueue<byte[]> bodies = new ArrayBlockingQueue<byte[]>(4);
        // The shared stub server is stopped first, so its port is free for this one.
        ReaderStubServer.stop();
        HttpServer server = ReaderStubServer.bindPort80();
        server.createContext("/validate!validateData.xhtml", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                // Reads to the end of the stream, where read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                bodies.offer(body.toByteArray());
                byte[] answer = "{\"error_code\":\"0\"}".getBytes("UTF-8");
                // The length is given in the headers, so the response is sent with a fixed length.
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            }
        });
        server.start();
        try {
            new ClientDataBackUtil(RuntimeEnvironment.getApplication()).start();
            // Waits up to 10 s; null means the client never posted.
            byte[] body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            // chunked(byte key id, long timestamp, int length, RSA blocks of 128 bytes)
            DataInputStream packet = new DataInputStream(new ByteArrayInputStream(
                    ChunkedStreamCodec.readChunked(new DataInputStream(new ByteArrayInputStream(body)))));
            // The key id picks one of RsaCipher.publicKeys, so it must index that array.
            int keyId = packet.readByte();
            assertTrue(keyId >= 0 && keyId < RsaCipher.publicKeys.length);
            // The timestamp must be within a minute of now.
            assertTrue(Math.abs(System.currentTimeMillis() - packet.readLong()) < 60000);
            int length = packet.readInt();
            // The length field covers exactly the rest of the packet.
            assertEquals(length, packet.available());
            // The RSA output comes in whole 128-byte blocks, e.g. 3 blocks give 384.
            assertTrue(length > 0 && length % 128 == 0);
        } finally {
            // stop(0) closes the server at once, freeing the port for later tests.
            server.stop(0);
        }
    }
}
