/*
 * Pull-style replay cursor: hasMore tests for another entry and next fetches it.
 */
package com.fenvarex.jaux.txlogger;

import java.io.IOException;

public interface TxLoggerReplayIterator {

    public boolean hasMore() throws IOException;
    public TxLoggerReplayEntry next() throws IOException;
}
