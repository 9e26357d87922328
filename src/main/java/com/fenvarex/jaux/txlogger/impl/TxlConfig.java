/*
 * Holds the transaction logger's tuning values as plain mutable fields with built-in defaults,
 * with one setter and one getter per value for the config interface. Setters store their argument
 * without checks, getters return the field as is, and no access is synchronized.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerConfigInterface;

public class TxlConfig implements TxLoggerConfigInterface {
    /**
     * 65,536 bytes, which is also a multiple of the 512 alignment default (128 × 512).
     */
    private int mWriteBufferSize = 64 * 1024;
    private int mWriteBufferAlignSize = 512;
    private int mPreAllocatedWriteBuffers = 4;
    /**
     * The L suffixes keep the multiplication in long: 100 × 1024 × 1024 = 104,857,600.
     */
    private long mLogfileMaxSize = 100L * 1024L * 1024L;
    private int mWriteQueueMaxLength = 10000;
    private int mWriteQueueDrainSize = 1000;
    private String mWriteMode = "rw";
    /**
     * The default of false means sync stays on unless it is disabled.
     */
    private boolean mSyncDisabled = false;
    private boolean mWriteStatistics = false;

    /**
     * There are no range checks, so zero or negative sizes are stored as given.
     */
    @Override
    public void setWriteBufferSize(int pSize) {
        mWriteBufferSize = pSize;
    }

    @Override
    public void setWriteBufferAlignSize(int pSize) {
        mWriteBufferAlignSize = pSize;
    }

    @Override
    public void setPreAllocatedWriteBuffers(int pSize) {
        mPreAllocatedWriteBuffers = pSize;
    }

    @Override
    public void setLogfileMaxSize(long pSize) {
        mLogfileMaxSize = pSize;
    }

    @Override
    public void setWriteQueueMaxLength(int pSize) {
        mWriteQueueMaxLength = pSize;
    }

    @Override
    public void setWiteQueueDrainSize(int pSize) {
        mWriteQueueDrainSize = pSize;
    }

    @Override
    public void setWriteMode(String pWriteMode) {
        mWriteMode = pWriteMode;
    }

    @Override
    public void setSyncDisabled(boolean pFlag) {
        mSyncDisabled = pFlag;
    }

    @Override
    public void setWriteStatistics(boolean pFlag) {
        mWriteStatistics = pFlag;
    }

    @Override
    public long getLogfileMaxSize() {
        return mLogfileMaxSize;
    }

    @Override
    public int getWriteBufferSize() {
        return mWriteBufferSize;
    }

    @Override
    public int getWriteBufferAlignSize() {
        return mWriteBufferAlignSize;
    }

    @Override
    public int getPreAllocatedWriteBuffers() {
        return mPreAllocatedWriteBuffers;
    }

    @Override
    public int getWriteQueueMaxLength() {
        return mWriteQueueMaxLength;
    }

    @Override
    public int getWriteQueueDrainSize() {
        return mWriteQueueDrainSize;
    }

    @Override
    public String getWriteMode() {
        return mWriteMode;
    }

    @Override
    public boolean isSyncDisabled() {
        return mSyncDisabled;
    }

    @Override
    public boolean isWriteStatisticsEnabled() {
        return mWriteStatistics;
    }
}
