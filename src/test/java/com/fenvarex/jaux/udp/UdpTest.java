/*
 * Checks a UDP multicast reader and sender end to end on one group address. Each test uses its own
 * port, so datagrams from one test cannot reach the other. The first test reads through a callback
 * and checks arrival order, that a direct read throws while the callback is attached, and that
 * closing reports no error; the second reads synchronously.
 */
package com.fenvarex.jaux.udp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

// Sends multicast: run only inside a private network namespace (see README)
class UdpTest {
    private static final String GROUP = "239.255.77.2";

    @Test
    void readerCallbackGetsDatagramsInOrder() throws Exception {
        // Collects what the callback receives; polling with a timeout makes a lost datagram fail
        // the test instead of hanging it.
        BlockingQueue<String> tReceived = new LinkedBlockingQueue<>();
        UdpReader tReader = new UdpReader(GROUP, 47802);
        tReader.connect(new UdpReaderCallbackInterface() {
            public void udpReadComplete(byte[] pMessage, SocketAddress pSender) {
                tReceived.add(new String(pMessage));
            }

            public void udpReadError(UdpReader pReader, Exception e) {
                tReceived.add("error");
            }
        });
        UdpSender tSender = new UdpSender(GROUP, 47802);
        tSender.connect(1);
        for (int i = 0; i < 3; i++) {
            tSender.send(("m" + i).getBytes());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals("m" + i, tReceived.poll(5, TimeUnit.SECONDS));
        }
        // A direct read is expected to throw while the callback is connected.
        assertThrows(IOException.class, () -> tReader.read(new byte[16]));
        tReader.close();
        tSender.close();
        // Waits up to five seconds for the reader to finish, so a late udpReadError caused by
        // closing would already be in the queue.
        tReader.join(5000);
        assertTrue(tReceived.isEmpty());
    }

    @Test
    void synchronousReadReturnsDatagrams() throws Exception {
        UdpReader tReader = new UdpReader(GROUP, 47803);
        tReader.connect();
        UdpSender tSender = new UdpSender(GROUP, 47803);
        tSender.connect(1);
        tSender.send("first".getBytes());
        tSender.send("second".getBytes());
        // Both datagrams are sent before the first read, so they must wait in the socket until
        // read; the preemptive timeout turns a read that blocks forever into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (String tExpected : new String[] { "first", "second" }) {
                DatagramPacket tPacket = tReader.read(new byte[16]);
                // Only getLength bytes are decoded, since the 16-byte buffer is longer than either
                // message.
                assertEquals(tExpected, new String(tPacket.getData(), 0, tPacket.getLength()));
            }
        });
        tReader.close();
        tSender.close();
    }
}
