/*
 * Appends byte payloads to the log, either whole arrays or an offset and length slice. Writes can
 * run asynchronously with an optional completion callback and user object, or synchronously;
 * closeSync closes the writer and getWriteStatistics returns statistics as text.
 */
package com.fenvarex.jaux.txlogger;

public interface TxLoggerWriterInterface<T> {

    public int write( byte[] pData );
    public int write( byte[] pData, int pOffset, int pLen);
    public int write( byte[] pData, TxLoggerWriteCallbackInterface pCallback, T pCallbackObject);
    public int write( byte[] pData, int pOffset, int pLen, TxLoggerWriteCallbackInterface pCallback, T pCallbackObject);

    public int writeSync( byte[] pData);
    public int writeSync( byte[] pData, int pOffset, int pLen);

    public void closeSync();
    public String getWriteStatistics();
}
