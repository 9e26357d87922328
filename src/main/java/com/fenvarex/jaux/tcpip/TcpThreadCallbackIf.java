/*
 * Implemented to receive, from a TcpThread, each message it reads as bytes and the I/O errors it
 * reports.
 */
package com.fenvarex.jaux.tcpip;

import java.io.IOException;

public interface TcpThreadCallbackIf {

    public void tcpMessageRead( TcpThread pThread, byte[] pMessage );
    public void tcpErrorEvent(  TcpThread pThread, IOException pEx);


}
