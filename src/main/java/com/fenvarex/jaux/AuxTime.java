/*
 * Provides shared date formats and turns a duration into clock-style text, with hours shown only
 * when they are not zero.
 */
package com.fenvarex.jaux;

import java.text.SimpleDateFormat;

public class AuxTime {
    public static final SimpleDateFormat SDF            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static final SimpleDateFormat SDF_HHSS       = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat SDF_HHMMSS     = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat SDF_DATE       = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatTimeDiffSec( long pSec ) {
        return AuxTime.formatTimeDiffMs( pSec * 1000);
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, which is 62 min 5 s, then 1 h 2 min, so the result is
     * "01:02:05". A value of 125,000 ms gives "02:05". Leftover milliseconds are dropped. From 100
     * hours up, the hours use a width of 4.
     */
    public static String formatTimeDiffMs(  long pMs ) {
        if (pMs == 0) {
            return "00:00";
        }
        int tDiffSec = (int) ( pMs / 1000);
        int tMin = (int) (tDiffSec / 60.0);
        int tSec = (tDiffSec - (tMin * 60));
        int tHrs = (int) (tMin / 60.0);
        tMin = tMin - (tHrs * 60);
        String s = null;
        if (tHrs == 0) {
            s = String.format("%02d:%02d", tMin, tSec);
        } else if (tHrs < 100) {
            s = String.format("%02d:%02d:%02d", tHrs, tMin, tSec);
        } else {
            s = String.format("%4d:%02d:%02d", tHrs, tMin, tSec);
        }
        return s;


    }
}
