package com.fenvarex.jaux.udp;

import java.net.SocketAddress;

public interface UdpReaderCallbackInterface {
    void    udpReadComplete( byte[] pMessage, SocketAddress pReceiver );
    void    udpReadError( UdpReader pReader, Exception e);
}
