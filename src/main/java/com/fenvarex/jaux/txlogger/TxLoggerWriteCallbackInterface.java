/*
 * Notified with the caller's own object once a write completes.
 */
package com.fenvarex.jaux.txlogger;

public interface TxLoggerWriteCallbackInterface<T> {

    public void txWriteComplete( T pUserObject);
}
