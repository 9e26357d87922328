/*
 * Frames messages over one socket as a 4-byte length followed by the payload. Any thread may call
 * send, while run, which begins once start(callback) is called, reads frames in a loop and passes
 * each one to the callback. A read failure ends the loop and goes to the callback's error method,
 * unless close() ran first, in which case the socket error that close itself causes is dropped.
 */
package com.fenvarex.jaux.tcpip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class TcpThread extends Thread {
    private Socket mSocket;
    private DataInputStream mIn;
    private DataOutputStream mOut;
    private TcpThreadCallbackIf mCallback;
    /**
     * Set by close before the socket is shut, so the reader thread can tell a requested shutdown
     * from a lost connection; volatile because run reads it on another thread.
     */
    private volatile boolean mClosed;

    public TcpThread( Socket pSocket ) throws IOException {
        mSocket = pSocket;
        mIn = new DataInputStream( new BufferedInputStream( pSocket.getInputStream() ));
        mOut = new DataOutputStream( new BufferedOutputStream( pSocket.getOutputStream() ));
    }

    /**
     * The callback must be stored before the thread starts, because run uses it right away;
     * calling the inherited start() directly would leave it null.
     */
    public void start( TcpThreadCallbackIf pCallback ) {
        mCallback = pCallback;
        this.start();
    }

    // Each message goes as a 4-byte length followed by its bytes
    public synchronized void send( byte[] pMessage ) throws IOException {
        // Synchronized so two senders cannot interleave one message's length with another
        // message's bytes; the flush pushes the whole frame out of the buffer at once.
        mOut.writeInt( pMessage.length );
        mOut.write( pMessage );
        mOut.flush();
    }

    public void close() {
        mClosed = true;
        try {
            mSocket.close();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        this.setName("TCP Thread " + mSocket.getRemoteSocketAddress());
        try {
            while( true ) {
                int tLength = mIn.readInt();
                // A negative prefix such as -1 cannot be a length, so it ends the connection as an
                // error.
                if (tLength < 0) {
                    throw new IOException( "Invalid message length " + tLength );
                }
                // Read as the bytes arrive, so that a large length alone allocates nothing
                byte[] tMessage = mIn.readNBytes( tLength );
                // readNBytes returns fewer bytes only when the stream ends first, so a short array
                // means the peer closed in the middle of a message.
                if (tMessage.length < tLength) {
                    throw new EOFException();
                }
                mCallback.tcpMessageRead( this, tMessage );
            }
        } catch (IOException e) {
            if (!mClosed) {
                mCallback.tcpErrorEvent( this, e );
            }
        }
    }
}
