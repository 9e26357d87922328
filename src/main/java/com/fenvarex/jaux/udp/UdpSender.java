/*
 * Sends byte arrays as datagrams to a multicast group and port without joining the group. connect
 * must come before send or close, since both use the socket it creates.
 */
package com.fenvarex.jaux.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UdpSender  {
    private MulticastSocket mSocket;
    private InetAddress mGroup;
    private int mPort;
    private String mGroupString;


    public UdpSender( String pMulticastGroupAddress, int pPort ) {
        this.mPort = pPort;
        this.mGroupString = pMulticastGroupAddress;
    }

    public void connect( int pttl ) throws IOException {
        mSocket = new MulticastSocket( mPort );
        // Passing false leaves local loopback enabled.
        mSocket.setLoopbackMode(false);
        // The TTL caps how many router hops each sent datagram may cross.
        mSocket.setTimeToLive( pttl );
        mGroup = InetAddress.getByName( mGroupString );
    }

    public void send(byte[] pBuffer) throws IOException {
        DatagramPacket tPacket = new DatagramPacket( pBuffer, pBuffer.length, mGroup, mPort );
        mSocket.send( tPacket);
    }

    public void close() {
        mSocket.close();
    }

    @Override
    public String toString() {
        return mGroupString + ":"+String.valueOf(mPort);
    }
}
