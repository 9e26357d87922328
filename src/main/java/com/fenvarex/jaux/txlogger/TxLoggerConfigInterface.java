/*
 * Declares the tuning settings a transaction-log writer can be given: write buffer size and
 * alignment, pre-allocated buffer count, maximum log file size, write queue length and drain size,
 * a write mode string, a sync-disabled switch and a write-statistics switch. Each setter has a
 * matching getter.
 */
package com.fenvarex.jaux.txlogger;

public interface TxLoggerConfigInterface {

    public void setWriteBufferSize(int pSize);
    public void setWriteBufferAlignSize(int pSize);
    public void setPreAllocatedWriteBuffers( int pSize );
    public void setLogfileMaxSize(long pSize);
    public void setWriteQueueMaxLength(int pSize);
    public void setWiteQueueDrainSize(int pSize);
    public void setWriteMode( String pWriteMode );
    public void setSyncDisabled( boolean pFlag );
    public void setWriteStatistics( boolean pFlag );

    public long getLogfileMaxSize();
    public int getWriteBufferSize();
    public int getWriteBufferAlignSize();
    public int getPreAllocatedWriteBuffers();
    public int getWriteQueueMaxLength();
    public int getWriteQueueDrainSize();
    public String getWriteMode();
    public boolean isSyncDisabled();
    public boolean isWriteStatisticsEnabled();
}
