/*
 * Joins a multicast group on a port and receives its datagrams, either by blocking calls to read
 * or, when connect is given a callback, on this thread, which passes each datagram's bytes and
 * sender to that callback. Only the first connect opens the socket; later calls do nothing. close
 * sets the closed flag before closing the socket, so the receive it interrupts ends the thread
 * without reporting an error.
 */
package com.fenvarex.jaux.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UdpReader extends Thread {
    private static final int DEFAULT_PACKET_SIZE = 4096;
    private MulticastSocket mSocket = null;
    private InetAddress     mGroup = null;
    private UdpReaderCallbackInterface mReadCallback;
    private int mPacketSize;
    /**
     * Written by close on another thread and read by the receive loop, so it is volatile.
     */
    private volatile boolean mClosed;
    private int     mPort;
    private String  mGroupString;

    public UdpReader( String pMulticastGroupAddress, int pPort, int pPacketSize ) {
        mGroupString = pMulticastGroupAddress;
        mPort = pPort;
        mPacketSize = pPacketSize;
    }

    public UdpReader( String pMulticastGroupAddress, int pPort) {
        this(pMulticastGroupAddress, pPort, DEFAULT_PACKET_SIZE);
    }

    public void connect() throws IOException {
        connect(null);
    }

    public void connect(UdpReaderCallbackInterface pCallback) throws IOException  {

        // A Thread can be started only once, so the socket check also keeps the reader thread from
        // being started twice.
        if (this.mSocket == null) {
            this.mSocket = new MulticastSocket( mPort );
            this.mSocket.setLoopbackMode(false);
            this.mGroup = InetAddress.getByName( mGroupString );
            this.mSocket.joinGroup( this.mGroup );
            mReadCallback = pCallback;
            if (mReadCallback != null) {
                mClosed = false;
                this.start();                
            }

        }
    }

    @Override
    public String toString() {
        return "group: " + mGroupString + " port: " + mPort;
    }
    
    public void close() {
        // Must be set before the socket closes, since the blocked receive then throws and run
        // checks this flag to stay silent.
        this.mClosed = true;
        try {
            this.mSocket.leaveGroup( mGroup );
            this.mSocket.close();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
    }

    public DatagramPacket read( byte[] pBuffer ) throws IOException {

        // Refused in callback mode because the reader thread is already receiving on this socket.
        if (mReadCallback != null) {
            throw new IOException("Asynchronous read was enabled, synchronous reads are not allowed");

        }
        DatagramPacket tPacket = new DatagramPacket( pBuffer, pBuffer.length );
        this.mSocket.receive( tPacket );
        return tPacket;
    }


    @Override
    public void run() {
        byte[] tBuffer = new byte[ mPacketSize ];
        this.setName("UDP Reader " + mGroup.toString());
        while( !mClosed ) {
            DatagramPacket tPacket = new DatagramPacket( tBuffer, tBuffer.length );
            try {
                this.mSocket.receive( tPacket );
                // Copies only the received length: a 120-byte datagram in the 4096-byte buffer
                // yields a 120-byte array, and the callback keeps it while the buffer is reused.
                byte[] b = new byte[ tPacket.getLength() ];
                System.arraycopy( tBuffer, 0, b, 0, b.length);
                mReadCallback.udpReadComplete( b, tPacket.getSocketAddress() );
            } catch (IOException e) {
                // Any receive failure ends the thread; it is reported only if close was not
                // called.
                if (!mClosed) {
                    mReadCallback.udpReadError(this, e);
                }
                return;
            }
        }
    }
}
