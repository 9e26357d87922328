/*
 * Pairs a write-completion callback with the user object to hand back to it; a message entry holds
 * one of these when a callback is given.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerWriteCallbackInterface;

public class TxlCallbackEntry<T> {
    TxLoggerWriteCallbackInterface mCallback;
    T mCallbackObject;

    TxlCallbackEntry( TxLoggerWriteCallbackInterface pCallback, T pCallbackObject) {
        mCallback = pCallback;
        mCallbackObject = pCallbackObject;
    }

}
