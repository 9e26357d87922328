package com.fenvarex.jaux.txlogger;

import java.util.Date;

/**
 * Replay is by default from the first log file and forward to the last time stamped logfile. If  date is specified only records
 * on the date will be replay. If no date is specified all records in all files will be replay
 */
public interface TxLoggerReplayInterface {
    /**
     * Forward starts at the oldest file and record; Backward starts at the last record of the
     * newest file.
     */
    enum DIRECTION { Forward, Backward };

    public void replay(TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection);
    public void replay( TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, Date pDate);
    /**
     * The string must be yyyy-MM-dd; any other text throws a RuntimeException.
     */
    public void replay( TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, String pDate);

    public TxLoggerReplayIterator replaySync( DIRECTION pDirection);
    public TxLoggerReplayIterator replaySync( DIRECTION pDirection, Date pDate);
    public TxLoggerReplayIterator replaySync( DIRECTION pDirection, String pDate);
}
