package com.fenvarex.jaux.txlogger.impl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The unit of one disk write. Each record is: START marker, flag | payload length, payload,
 * flag | payload length, END marker. Fill records carry no flag, so replay skips them.
 */
class WriteBuffer {
    static final int FLAG_USER_PAYLOAD = 0x10000000;
    static final int FLAG_WRITE_STATISTICS_PAYLOAD = 0x20000000;
    /**
     * Flags sit in the top four bits and the length in the low 28 bits of the same int.
     */
    static final int PAYLOAD_LENGTH_MASK = 0x0FFFFFFF;

    static final int START_MARKER = 0xE1E1E1E1;
    static final int END_MARKER = 0xE9E9E9E9;
    /**
     * Four ints per record: the start marker, the length word, the repeated length word and the
     * end marker.
     */
    private static final int RECORD_OVERHEAD = 16;

    private ByteBuffer mBuffer;
    private int mAlignSize;

    WriteBuffer(int pSize, int pAlignSize) {
        mBuffer = ByteBuffer.allocate(pSize);
        mAlignSize = pAlignSize;
    }

    // Room for the record and for the fill record that may follow it
    boolean fits(int pLength) {
        // Requires a second record overhead plus one full align size, enough for any fill record
        // that align may add.
        return mBuffer.remaining() >= pLength + (2 * RECORD_OVERHEAD) + mAlignSize;
    }

    boolean isEmpty() {
        return mBuffer.position() == 0;
    }

    void add(byte[] pData, int pOffset, int pLength, int pFlag) {
        if (isEmpty() && !fits(pLength)) {
            // The replacement buffer stays in this object, so it is reused at the larger capacity
            // when it returns to the pool.
            mBuffer = ByteBuffer.allocate(pLength + (2 * RECORD_OVERHEAD) + mAlignSize);
        }
        mBuffer.putInt(START_MARKER).putInt(pFlag | pLength).put(pData, pOffset, pLength);
        mBuffer.putInt(pFlag | pLength).putInt(END_MARKER);
    }

    // Pads the buffer with a fill record to a multiple of the align size
    void align() {
        // Example with align 512: position 500 gives 12. That is less than 16, so it grows to 524,
        // a fill record with a 508-byte payload. Position 1024 gives 0, so no fill.
        int tFill = (mAlignSize - (mBuffer.position() % mAlignSize)) % mAlignSize;
        while ((tFill > 0) && (tFill < RECORD_OVERHEAD)) {
            tFill += mAlignSize;
        }
        if (tFill > 0) {
            add(new byte[tFill - RECORD_OVERHEAD], 0, tFill - RECORD_OVERHEAD, 0);
        }
    }

    int size() {
        return mBuffer.position();
    }

    void writeTo(RandomAccessFile pFile) throws IOException {
        pFile.write(mBuffer.array(), 0, mBuffer.position());
        // Resets the position so the pooled buffer starts empty.
        mBuffer.clear();
    }
}
