/*
 * Runs TcpServer and TcpThread over loopback. A client and the accepted server side swap small
 * messages and one large one, and the server sees the client's close as the end of the stream.
 * Malformed length prefixes and a port already in use are reported as errors.
 */
package com.fenvarex.jaux.tcpip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TcpTest {

    /**
     * Collects messages and errors in queues, so the test thread can wait for them with timeouts.
     */
    static class Peer implements TcpThreadCallbackIf {
        BlockingQueue<byte[]> mMessages = new LinkedBlockingQueue<>();
        BlockingQueue<IOException> mErrors = new LinkedBlockingQueue<>();

        public void tcpMessageRead(TcpThread pThread, byte[] pMessage) {
            mMessages.add(pMessage);
        }

        public void tcpErrorEvent(TcpThread pThread, IOException pEx) {
            mErrors.add(pEx);
        }

        String next() throws InterruptedException {
            return new String(mMessages.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void clientAndServerExchangeMessages() throws Exception {
        int tPort;
        // Binds port 0 to learn a free port, then releases it for TcpServer to use.
        try (ServerSocket tFree = new ServerSocket(0)) {
            tPort = tFree.getLocalPort();
        }
        Peer tServerPeer = new Peer();
        BlockingQueue<TcpThread> tAccepted = new LinkedBlockingQueue<>();
        TcpServer tServer = new TcpServer(tPort, pThread -> {
            // Starts the reader with its callback before handing the thread to the test, so no
            // message can arrive without a callback.
            pThread.start(tServerPeer);
            tAccepted.add(pThread);
        });
        tServer.start();
        Peer tClientPeer = new Peer();
        TcpThread tClient = new TcpThread(new Socket("127.0.0.1", tPort));
        tClient.start(tClientPeer);
        TcpThread tServerSide = tAccepted.poll(5, TimeUnit.SECONDS);

        for (int i = 0; i < 3; i++) {
            tClient.send(("c" + i).getBytes());
            tServerSide.send(("s" + i).getBytes());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals("c" + i, tServerPeer.next());
            assertEquals("s" + i, tClientPeer.next());
        }
        // A 1 MiB payload from a fixed seed, so the data is the same on every run and spans many
        // socket reads.
        byte[] tLarge = new byte[1 << 20];
        new Random(1).nextBytes(tLarge);
        tClient.send(tLarge);
        assertArrayEquals(tLarge, tServerPeer.mMessages.poll(5, TimeUnit.SECONDS));

        tClient.close();
        // The client closes itself, so its own reader reports nothing; the server side gets
        // EOFException from readInt.
        assertInstanceOf(EOFException.class, tServerPeer.mErrors.poll(5, TimeUnit.SECONDS));
        tServerSide.join(5000);
        // After the server thread has ended, no second error has been reported on either side.
        assertTrue(tServerPeer.mErrors.isEmpty());
        assertTrue(tClientPeer.mErrors.isEmpty());
        tServer.close();
    }

    @Test
    void badLengthPrefixReportedAsError() throws Exception {
        try (ServerSocket tListen = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // -1 fails the sign check. Integer.MAX_VALUE passes it, but the stream ends right
            // after the prefix, so the short read is reported instead.
            for (int tLength : new int[] { -1, Integer.MAX_VALUE }) {
                try (Socket tRaw = new Socket("127.0.0.1", tListen.getLocalPort())) {
                    Peer tPeer = new Peer();
                    TcpThread tThread = new TcpThread(tListen.accept());
                    tThread.start(tPeer);
                    new DataOutputStream(tRaw.getOutputStream()).writeInt(tLength);
                    // Ends the stream after the prefix, so the reader does not wait for more
                    // bytes.
                    tRaw.shutdownOutput();
                    assertNotNull(tPeer.mErrors.poll(5, TimeUnit.SECONDS));
                    tThread.close();
                }
            }
        }
    }

    @Test
    void portInUseThrows() throws Exception {
        try (ServerSocket tTaken = new ServerSocket(0)) {
            assertThrows(IOException.class, () -> new TcpServer(tTaken.getLocalPort(), pThread -> { }));
        }
    }
}
