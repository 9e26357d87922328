/*
 * Accepts TCP connections on its own thread. The constructor binds the port, run() loops on accept
 * and passes each socket, wrapped in a TcpThread, to the callback. close() ends that loop by
 * closing the socket.
 */
package com.fenvarex.jaux.tcpip;

import java.io.IOException;
import java.net.ServerSocket;

public class TcpServer extends Thread {
    private ServerSocket mServerSocket;
    private TcpServerCallbackIf mCallback;
    private volatile boolean mClosed;

    public TcpServer( int pPort, TcpServerCallbackIf pCallback ) throws IOException {
        mServerSocket = new ServerSocket( pPort );
        mCallback = pCallback;
    }

    public void close() {
        // The flag is set before the socket is closed, so run() sees it when the blocked accept
        // throws.
        mClosed = true;
        try {
            mServerSocket.close();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        this.setName("TCP Server " + mServerSocket.getLocalPort());
        try {
            while( true ) {
                mCallback.tcpInboundConnection( new TcpThread( mServerSocket.accept() ));
            }
        } catch (IOException e) {
            // An accept failure after close() is expected, so only earlier errors are printed.
            if (!mClosed) {
                e.printStackTrace();
            }
        }
    }
}
