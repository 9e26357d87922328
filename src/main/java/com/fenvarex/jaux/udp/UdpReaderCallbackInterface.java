/*
 * Receives each datagram and any read failure from a UdpReader's own thread.
 */
package com.fenvarex.jaux.udp;

import java.net.SocketAddress;

public interface UdpReaderCallbackInterface {
    void    udpReadComplete( byte[] pMessage, SocketAddress pSender );
    void    udpReadError( UdpReader pReader, Exception e);
}
