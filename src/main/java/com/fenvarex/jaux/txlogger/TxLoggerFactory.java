/*
 * Static entry points that keep callers away from the impl package: getWriter builds a TxlWritter
 * for a log directory and facility name, with the given configuration or a fresh TxlConfig,
 * getReplayer builds a TxlReplay over the same directory and name, and getConfiguration returns a
 * new TxlConfig to fill in before calling getWriter.
 */
package com.fenvarex.jaux.txlogger;

import com.fenvarex.jaux.txlogger.impl.TxlConfig;
import com.fenvarex.jaux.txlogger.impl.TxlReplay;
import com.fenvarex.jaux.txlogger.impl.TxlWritter;

public class TxLoggerFactory {


    public static TxLoggerWriterInterface getWriter(String pLogDir, String pFacilityName, TxLoggerConfigInterface pConfiguration ) {
        return new TxlWritter( pLogDir, pFacilityName, pConfiguration);
    }

    public static TxLoggerWriterInterface getWriter(String pLogDir, String pFacilityName ) {
        return new TxlWritter( pLogDir, pFacilityName, new TxlConfig());
    }


    public static TxLoggerReplayInterface getReplayer(String pLogDir, String pFacilityName) {
        return( new TxlReplay( pLogDir, pFacilityName));
    }

    public static TxLoggerConfigInterface getConfiguration() {
        return new TxlConfig();
    }
}
