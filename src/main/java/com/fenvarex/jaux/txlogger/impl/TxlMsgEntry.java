/*
 * Holds one pending write: a reference to the caller's array plus the offset and length to write,
 * the creation time, a synchronous flag and an error slot. mCallbackEntry is created only when a
 * callback is passed and stays null otherwise.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerWriteCallbackInterface;

public class TxlMsgEntry<T> {
     byte[] mData;
     int mOffset;
     int mLength;
     long mTimestamp;
     boolean mSynchronous;
     TxlCallbackEntry<T> mCallbackEntry;
     Exception mError;

    public TxlMsgEntry( byte[] pData, int pOffset, int pLen, TxLoggerWriteCallbackInterface pCallback, T pCallbackObject, boolean pSynchronous ) {
        mData = pData;
        mOffset = pOffset;
        mLength = pLen;
        mTimestamp = System.currentTimeMillis();
        mSynchronous = pSynchronous;
        if (pCallback != null) {
            mCallbackEntry = new TxlCallbackEntry<>(pCallback, pCallbackObject);
        }
    }
}
