/*
 * Receives callback-driven replay events: a start, each new file by path, every selected entry,
 * errors tagged with a file name, and the final entry count.
 */
package com.fenvarex.jaux.txlogger;

public interface TxLoggerReplayCallbackInterface {

    public void txlReplayStart();
    public void txlReplayStartNewFile(String pCurrentFileName);
    public void txlReplayComplete( long pEntriesReplayed);
    public void txlReplay( TxLoggerReplayEntry pReplyEntry);
    public void txlReplayError(String pFileName, Throwable pError);
}
