/*
 * Gives access to the payload bytes of one replayed log record.
 */
package com.fenvarex.jaux.txlogger;

public interface  TxLoggerReplayEntry {
    public byte[] getData();
}
