/*
 * Implemented by the owner of a TCP server to receive the TcpThread for an inbound connection.
 */
package com.fenvarex.jaux.tcpip;

public interface TcpServerCallbackIf {

    public void tcpInboundConnection( TcpThread pTcpThread );

}
