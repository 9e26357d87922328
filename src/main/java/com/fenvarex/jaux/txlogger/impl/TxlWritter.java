/*
 * Writes log entries to disk on a daemon thread of its own. The write methods put entries on a
 * bounded queue. run takes them off in batches, packs them into write buffers, writes each buffer
 * to the current log file and syncs it unless syncing is disabled, then calls each entry's
 * callback. writeSync waits on a latch that its entry's callback counts down, and it learns of a
 * failure through the entry's error field. closeSync sets the closed flag and joins the thread,
 * which drains the queue, writes an optional statistics record and closes the file.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerConfigInterface;
import com.fenvarex.jaux.txlogger.TxLoggerWriteCallbackInterface;
import com.fenvarex.jaux.txlogger.TxLoggerWriterInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TxlWritter<T> extends Thread implements TxLoggerWriterInterface<T> {
    /**
     * Millisecond timestamp that openNewFile puts between the facility name and the .txl suffix of
     * each file name.
     */
    private static final DateTimeFormatter cFileTime = DateTimeFormatter.ofPattern("yyMMdd-HHmmssSSS");

    private String mLogDir;
    private String mFacilityName;
    private TxLoggerConfigInterface mConfig;
    /**
     * Bounded by the configured length, so callers block in queue while the writer thread lags
     * behind.
     */
    private LinkedBlockingQueue<TxlMsgEntry<T>> mQueue;
    /**
     * Only the writer thread takes buffers from this list and returns them; getBuffer creates a
     * new buffer when the list is empty.
     */
    private ArrayDeque<WriteBuffer> mFreeBuffers = new ArrayDeque<>();
    private RandomAccessFile mFile = null;
    private volatile boolean mClosed = false;

    /**
     * Statistics counters, updated on the writer thread and only while statistics are enabled.
     */
    private long mMsgs, mBytes, mBufferWrites, mQueueTimeTotal, mQueueTimeMax;

    public TxlWritter(String pLogDir, String pFacilityName, TxLoggerConfigInterface pConfiguration) {
        mLogDir = pLogDir;
        mFacilityName = pFacilityName;
        mConfig = pConfiguration;
        mQueue = new LinkedBlockingQueue<>(pConfiguration.getWriteQueueMaxLength());
        for (int i = 0; i < pConfiguration.getPreAllocatedWriteBuffers(); i++) {
            mFreeBuffers.push(new WriteBuffer(pConfiguration.getWriteBufferSize(), pConfiguration.getWriteBufferAlignSize()));
        }
        setName("TxLoggerWriter " + pFacilityName);
        // Must be called before start. As a daemon the thread does not keep the JVM running by
        // itself, so closeSync is how queued entries get written before exit.
        setDaemon(true);
        start();
    }

    @Override
    public int write(byte[] pData) {
        return write(pData, 0, pData.length, null, null);
    }

    @Override
    public int write(byte[] pData, int pOffset, int pLen) {
        return write(pData, pOffset, pLen, null, null);
    }

    @Override
    public int write(byte[] pData, TxLoggerWriteCallbackInterface pCallback, T pCallbackObject) {
        return write(pData, 0, pData.length, pCallback, pCallbackObject);
    }

    @Override
    public int write(byte[] pData, int pOffset, int pLen, TxLoggerWriteCallbackInterface pCallback, T pCallbackObject) {
        // Returns the queued length as soon as the entry is on the queue; the disk write happens
        // later on the writer thread.
        return queue(new TxlMsgEntry<>(pData, pOffset, pLen, pCallback, pCallbackObject, false));
    }

    @Override
    public int writeSync(byte[] pData) {
        return writeSync(pData, 0, pData.length);
    }

    @Override
    public int writeSync(byte[] pData, int pOffset, int pLen) {
        CountDownLatch tWritten = new CountDownLatch(1);
        // This callback ignores its argument. After a failed batch the writer calls it with null,
        // having set mError first.
        TxlMsgEntry<T> tEntry = new TxlMsgEntry<T>(pData, pOffset, pLen, o -> tWritten.countDown(), null, true);
        queue(tEntry);
        try {
            tWritten.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // mError is set before the latch is counted down, so once await returns it tells success
        // from failure.
        if (tEntry.mError != null) {
            throw new RuntimeException(tEntry.mError);
        }
        return pLen;
    }

    private int queue(TxlMsgEntry<T> pEntry) {
        try {
            // put blocks while the queue is full.
            mQueue.put(pEntry);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return pEntry.mLength;
    }

    @Override
    public void closeSync() {
        mClosed = true;
        try {
            // join returns only after run has emptied the queue and closed the file.
            join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getWriteStatistics() {
        // The average is in whole milliseconds; with no messages it shows 0 instead of dividing by
        // zero.
        return "messages: " + mMsgs + ", bytes: " + mBytes + ", buffer writes: " + mBufferWrites
                + ", queue to disk ms avg: " + ((mMsgs == 0) ? 0 : mQueueTimeTotal / mMsgs) + " max: " + mQueueTimeMax;
    }

    @Override
    public void run() {
        List<TxlMsgEntry<T>> tEntries = new ArrayList<>();
        // Keeps going after close until the queue is empty. The 100 ms poll timeout lets the loop
        // see the closed flag when no entries arrive.
        while (!mClosed || !mQueue.isEmpty()) {
            try {
                TxlMsgEntry<T> tEntry = mQueue.poll(100, TimeUnit.MILLISECONDS);
                if (tEntry != null) {
                    tEntries.add(tEntry);
                    // The batch holds the polled entry plus up to drain size minus one more, so a
                    // drain size of 8 gives at most 8 entries.
                    mQueue.drainTo(tEntries, mConfig.getWriteQueueDrainSize() - 1);
                    writeEntries(tEntries);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                // The batch is not logged: its synchronous writers are released with the error
                for (TxlMsgEntry<T> tFailed : tEntries) {
                    if (tFailed.mSynchronous) {
                        tFailed.mError = e;
                        // The writeSync latch callback ignores its argument, so null is enough
                        // here. Asynchronous callbacks of a failed batch are not called.
                        tFailed.mCallbackEntry.mCallback.txWriteComplete(null);
                    }
                }
            }
            // Cleared on both paths, so a failed batch is not retried.
            tEntries.clear();
        }
        try {
            // Written after the loop so the record holds the final counts.
            if (mConfig.isWriteStatisticsEnabled()) {
                byte[] tStatistics = getWriteStatistics().getBytes(StandardCharsets.UTF_8);
                WriteBuffer tBuffer = getBuffer();
                tBuffer.add(tStatistics, 0, tStatistics.length, WriteBuffer.FLAG_WRITE_STATISTICS_PAYLOAD);
                writeBuffer(tBuffer);
            }
            // Still null if nothing was ever written.
            if (mFile != null) {
                mFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeEntries(List<TxlMsgEntry<T>> pEntries) throws IOException {
        List<WriteBuffer> tBuffers = new ArrayList<>();
        WriteBuffer tBuffer = getBuffer();
        for (TxlMsgEntry<T> tEntry : pEntries) {
            // A non-empty buffer without room is set aside and a new one is started. An empty
            // buffer takes the entry anyway, and add enlarges it when the entry is bigger than the
            // buffer.
            if (!tBuffer.isEmpty() && !tBuffer.fits(tEntry.mLength)) {
                tBuffers.add(tBuffer);
                tBuffer = getBuffer();
            }
            tBuffer.add(tEntry.mData, tEntry.mOffset, tEntry.mLength, WriteBuffer.FLAG_USER_PAYLOAD);
        }
        tBuffers.add(tBuffer);
        for (WriteBuffer tFull : tBuffers) {
            writeBuffer(tFull);
        }

        // Callbacks run only after every buffer of the batch has been written, and synced unless
        // syncing is disabled.
        long tNow = System.currentTimeMillis();
        for (TxlMsgEntry<T> tEntry : pEntries) {
            if (mConfig.isWriteStatisticsEnabled()) {
                mMsgs++;
                mBytes += tEntry.mLength;
                // Queue time runs from the entry's timestamp to the moment after the batch's disk
                // writes, in milliseconds.
                mQueueTimeTotal += tNow - tEntry.mTimestamp;
                mQueueTimeMax = Math.max(mQueueTimeMax, tNow - tEntry.mTimestamp);
            }
            if (tEntry.mCallbackEntry != null) {
                tEntry.mCallbackEntry.mCallback.txWriteComplete(tEntry.mCallbackEntry.mCallbackObject);
            }
        }
        if (mConfig.isWriteStatisticsEnabled()) {
            mBufferWrites += tBuffers.size();
        }
    }

    private WriteBuffer getBuffer() {
        WriteBuffer tBuffer = mFreeBuffers.poll();
        return (tBuffer != null) ? tBuffer : new WriteBuffer(mConfig.getWriteBufferSize(), mConfig.getWriteBufferAlignSize());
    }

    private void writeBuffer(WriteBuffer pBuffer) throws IOException {
        // Padding comes first, so the size checked against the file limit is the size actually
        // written.
        pBuffer.align();
        // Rotates when no file is open, or when the current file is non-empty and this buffer
        // would pass the maximum. For example, with a 1024 limit, a file at 512 and a 1024 buffer:
        // 1536 > 1024, so a new file is opened. An empty file takes a buffer even if that buffer
        // alone is larger than the limit.
        if ((mFile == null) || ((mFile.length() > 0) && (mFile.length() + pBuffer.size() > mConfig.getLogfileMaxSize()))) {
            openNewFile();
        }
        pBuffer.writeTo(mFile);
        if (!mConfig.isSyncDisabled()) {
            mFile.getFD().sync();
        }
        // writeTo has cleared the buffer, so it can go back on the free list for reuse.
        mFreeBuffers.push(pBuffer);
    }

    private void openNewFile() throws IOException {
        if (mFile != null) {
            mFile.close();
        }
        new File(mLogDir).mkdirs();
        long tTime = System.currentTimeMillis();
        File tFile;
        // A new file never takes the name of one that exists
        while ((tFile = new File(mLogDir, mFacilityName + "-" + fileTime(tTime) + ".txl")).exists()) {
            // Steps forward one millisecond for each name already taken, so files opened within
            // the same millisecond still get later names in write order.
            tTime++;
        }
        mFile = new RandomAccessFile(tFile, mConfig.getWriteMode());
    }

    private static String fileTime(long pTime) {
        // File names use the system default time zone.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(pTime), ZoneId.systemDefault()).format(cFileTime);
    }
}
