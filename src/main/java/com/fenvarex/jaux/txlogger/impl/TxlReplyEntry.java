/*
 * Wraps the payload bytes of one replayed record; getData returns that same array, not a copy.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerReplayEntry;

public class TxlReplyEntry implements TxLoggerReplayEntry {
    byte[] mUserData;

    TxlReplyEntry( byte[] pUserData) {
        mUserData = pUserData;
    }

    @Override
    public byte[] getData() {
        return mUserData;
    }
}
