/*
 * Reads the transaction log files of one facility in a directory and hands back their payloads,
 * either pushed to a callback on a new thread or pulled through an iterator. Each request builds a
 * Replayer whose constructor lists the matching files sorted by name, optionally keeps only those
 * whose six-digit name field equals the requested day, and picks the first or last file depending
 * on direction. nextMessage then opens the files one at a time, moves to a record boundary and
 * decodes framed records (START marker, flag-and-length word, payload, flag-and-length word, END
 * marker), skipping records whose flags lack the selected payload bit.
 */
package com.fenvarex.jaux.txlogger.impl;

import com.fenvarex.jaux.txlogger.TxLoggerReplayCallbackInterface;
import com.fenvarex.jaux.txlogger.TxLoggerReplayEntry;
import com.fenvarex.jaux.txlogger.TxLoggerReplayInterface;
import com.fenvarex.jaux.txlogger.TxLoggerReplayIterator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxlReplay implements TxLoggerReplayInterface {
    /**
     * Formats the filter date as two-digit year, month and day, so it can be compared with the six
     * digits captured from a log file name.
     */
    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyMMdd");
    private String mTxLogDir;
    private String mTxLogNamePrefix;

    private long mFromTime;
    private long mToTime;

    public TxlReplay( String pLogDir, String pFacilityName) {
        mTxLogDir = pLogDir;
        mTxLogNamePrefix = pFacilityName;
    }

    @Override
    public void replay(TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection) {
        replay( pCallback, pDirection, (Date) null);
    }

    @Override
    public void replay(TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, Date pDate) {
        // Asynchronous: start returns at once and every callback method runs on the replay thread;
        // a null date replays all files.
        Replayer r = new Replayer( pCallback, pDirection, pDate, WriteBuffer.FLAG_USER_PAYLOAD);
        r.start();
    }

    @Override
    public void replay(TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, String pDateString) {
        // A null string means no date filter. Otherwise the text must parse as year-month-day; a
        // ParseException is rethrown as a RuntimeException before any thread starts.
        if (pDateString == null) {
            replay( pCallback, pDirection, (Date) null);
        } else {
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date tDate = SDF.parse( pDateString);
                replay( pCallback, pDirection, tDate);
            } catch (ParseException e) {
                throw new RuntimeException("Invalid date format yyyy-mm-dd",e);
            }
        }
    }


    /**
     * Same as replay, but it keeps only records whose flag word carries the write-statistics bit
     * and skips user payload records.
     */
    public void replayWriteStatistics(TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, Date pDate) {
        Replayer r = new Replayer( pCallback, pDirection, pDate, WriteBuffer.FLAG_WRITE_STATISTICS_PAYLOAD);
        r.start();
    }

    /**
     * The Replayer is never started as a thread here; only the iterator's calls to nextMessage
     * drive it.
     */
    public TxLoggerReplayIterator replayWriteStatisticsSync( DIRECTION pDirection, Date pDate) {
        Replayer tReplayer = new Replayer( null, pDirection, pDate, WriteBuffer.FLAG_WRITE_STATISTICS_PAYLOAD);
        return new ReplayIterator(tReplayer);

    }


    @Override
    public TxLoggerReplayIterator replaySync(DIRECTION pDirection) {
        return replaySync( pDirection,(Date) null);
    }

    @Override
    public TxLoggerReplayIterator replaySync(DIRECTION pDirection, Date pDate) {
        // A null callback works on this path because run is never called, and openNextTxFile
        // checks for null before it notifies.
        Replayer tReplayer = new Replayer( null, pDirection, pDate,WriteBuffer.FLAG_USER_PAYLOAD);
        return new ReplayIterator(tReplayer);
    }

    @Override
    public TxLoggerReplayIterator replaySync(DIRECTION pDirection, String pDateString) {
        if (pDateString == null) {
            return replaySync(pDirection, (Date) null);
        } else {
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date tDate = SDF.parse(pDateString);
                return replaySync(pDirection, tDate);
            } catch (ParseException e) {
                throw new RuntimeException("Invalid date format yyyy-mm-dd", e);
            }
        }
    }


    /**
     * Looks one entry ahead over a Replayer. hasMore stores the fetched entry in mNext, so
     * repeated hasMore calls skip no record, and next hands out that buffered entry before
     * clearing it.
     */
    class ReplayIterator implements TxLoggerReplayIterator {
        Replayer mReplayer;
        TxLoggerReplayEntry mNext;

        ReplayIterator( Replayer pReplayer)
        {
            mReplayer = pReplayer;
            mNext = null;
        }

        @Override
        public boolean hasMore() throws IOException {
            if (mNext == null) {
                mNext = mReplayer.nextMessage();
            }
            return mNext != null;
        }

        @Override
        public TxLoggerReplayEntry next() throws IOException {
            if (mNext == null) {
                mNext = mReplayer.nextMessage();
            }
            TxLoggerReplayEntry re = mNext;
            mNext = null;
            return re;
        }
    }

    /**
     * One replay pass. Its cursor state (open file, file index and file position) advances with
     * each nextMessage call, so an instance serves a single pass.
     */
    class Replayer extends Thread {
        /**
         * Matches the facility prefix, a dash, six digits, a dash, nine digits and a txl suffix.
         * The prefix is quoted so regex characters in the facility name match literally, and group
         * 1 captures the six digits used for date filtering.
         */
        private final String TX_FILE_PATTERN = Pattern.quote(mTxLogNamePrefix) + "-(\\d{6})-\\d{9}.txl";

        private Date mDate;
        private boolean mInitialized = false;
        private long mMsgsReplayed = 0;
        private List<File> mTxLogFiles;
        private TxLoggerReplayCallbackInterface mCallback;
        private DIRECTION mDirection;
        private String mCurrentFilename;
        private int mPayloadSelected = WriteBuffer.FLAG_USER_PAYLOAD;

        /**
         * mIn is null between files; mFileIndex is the next file to open and is -1 when no file
         * matched.
         */
        private RandomAccessFile mIn = null;
        private int mFileIndex = -1;



        Replayer( TxLoggerReplayCallbackInterface pCallback, DIRECTION pDirection, Date pDate, int pPayloadSelected) {
            mDate = pDate;
            mPayloadSelected = pPayloadSelected;
            mCallback = pCallback;
            mDirection = pDirection;
            // mDate must be assigned before this call because listTxFiles filters on it.
            listTxFiles();

            if (mTxLogFiles.isEmpty()) {
                mFileIndex = -1;
            } else {
                // Forward starts at the first name in sorted order and moves up; Backward starts
                // at the last and moves down.
                if (mDirection == DIRECTION.Forward) {
                    mFileIndex = 0;
                } else {
                    mFileIndex = mTxLogFiles.size() - 1;
                }
            }
        }

        Replayer() {
            this( null, DIRECTION.Forward, null, WriteBuffer.FLAG_USER_PAYLOAD);
        }


        public void run() {
            setName("TxLoggerReplayTead");
            // Needs a non-null callback, which only the callback-driven replay methods supply.
            mCallback.txlReplayStart();
            while (true) {
                TxLoggerReplayEntry tReplayEntry;


                try {
                    // Each entry is counted before it is delivered, and the total goes to
                    // txlReplayComplete once nextMessage reports no more files.
                    while ((tReplayEntry = nextMessage()) != null) {
                        mMsgsReplayed++;
                        mCallback.txlReplay(tReplayEntry);
                    }
                    mCallback.txlReplayComplete(mMsgsReplayed);
                    if (mIn != null) {
                        try {
                            mIn.close();
                        } catch (IOException e) {
                        }
                    }
                    return;
                } catch (IOException e) {
                    mCallback.txlReplayError(mCurrentFilename,e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs once, at construction, so files created afterwards are not part of this pass.
         */
        private void listTxFiles() {
            File tFolder = new File( TxlReplay.this.mTxLogDir);

            File[] tListOfFiles = tFolder.listFiles( new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.matches( TX_FILE_PATTERN );
                }
            });

            // listFiles returns null when the path is not a readable directory, and that case
            // becomes an empty list. Sorting File objects orders them by path name; since all
            // share one directory and prefix, the order follows the six date digits and then the
            // nine-digit field.
            if (tListOfFiles != null) {
                Arrays.sort(tListOfFiles);
            }

            if (mDate == null) {
                mTxLogFiles = (tListOfFiles == null) ? new ArrayList<>() : Arrays.asList(tListOfFiles);
            } else {
                mTxLogFiles = new ArrayList<>();

                // Keeps only files whose captured digits equal the formatted date exactly, so a
                // date selects a single day's files.
                String tFilterDate = SDF_DATE.format( mDate );
                Pattern tTxFilePattern = Pattern.compile( TX_FILE_PATTERN );
                Matcher m;
                if (tListOfFiles != null) {
                    for ( int i = 0; i < tListOfFiles.length; i ++) {
                        m = tTxFilePattern.matcher(tListOfFiles[i].getName());
                        // Each listed name already passed the same pattern in the filter, so
                        // reaching this throw would mean the two matches disagree.
                        if (! m.matches()) {
                            throw new RuntimeException("Invalid regexp matchin of TX logfile name");
                        }
                        if (m.group(1).compareTo(tFilterDate) == 0) {
                            mTxLogFiles.add( tListOfFiles[i]);
                        }
                    }
                }
            }
        }

        /**
         * Returns the next selected record across all files, or null once every file is exhausted.
         * A null from the per-file reader means the current file has no further complete selected
         * record, so the file is closed and the loop opens the next one; files without selected
         * records are passed over silently.
         */
        TxLoggerReplayEntry nextMessage() throws IOException {
            TxLoggerReplayEntry tReplyEntry = null;

            while ( tReplyEntry == null) {
                if (mIn == null) {
                    mIn = openNextTxFile();
                    if (mIn == null) {
                        // no more files to open
                        return null;
                    }
                }
                tReplyEntry = (mDirection == DIRECTION.Forward) ? oneForwardFromFile() : oneBackwardFromFile();
                if (tReplyEntry != null) {
                    return tReplyEntry;
                } else {
                    try {
                        mIn.close();
                        mIn = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Reads the record that ends at the current position and leaves the position at that
         * record's start. Example with a 10-byte payload and the position at 26: move back to 18
         * and read the flag-and-size word and END marker, return to 18, move back to 8 and read
         * the payload, return to 8, move back to 0 and read the START marker and flag-and-size
         * word, and finish at 0, which is where the previous record ends.
         */
        private TxLoggerReplayEntry oneBackwardFromFile() throws IOException {
            int tStartMarker , tEndMarker, tStartPayloadSize, tEndPayloadSize, tFlagAndSize;
            byte[] tData;

            do {


                // In Backward mode bytesLeft counts the bytes before the position, so too few for
                // a record ends the file instead of failing.
                if (bytesLeft(mIn) < 8) {
                    return null; // need more bytes to continue
                }
                mIn.getChannel().position(mIn.getChannel().position() - 8);
                tFlagAndSize = mIn.readInt();
                tEndPayloadSize = WriteBuffer.PAYLOAD_LENGTH_MASK & tFlagAndSize;
                tEndMarker = mIn.readInt();
                if (tEndMarker != WriteBuffer.END_MARKER) {
                    throw new RuntimeException("Header Invalid END marker, marker read " + Integer.toHexString(tEndMarker));
                }
                mIn.getChannel().position(mIn.getChannel().position() - 8);

                if (bytesLeft(mIn) < tEndPayloadSize) {
                    return null; // need more bytes to continue
                }
                tData = new byte[tEndPayloadSize];
                mIn.getChannel().position(mIn.getChannel().position() - tEndPayloadSize);
                int tSize = mIn.read(tData);
                if (tSize != tEndPayloadSize) {
                    throw new RuntimeException("Failed to read payload data, read (" + String.valueOf(tSize) + ") out of (" + String.valueOf(tEndPayloadSize) + ")");
                }
                mIn.getChannel().position(mIn.getChannel().position() - tEndPayloadSize);


                if (bytesLeft(mIn) < 8) {
                    return null; // need more bytes to continue
                }
                mIn.getChannel().position(mIn.getChannel().position() - 8);
                tStartMarker = mIn.readInt();
                tFlagAndSize = mIn.readInt();
                tStartPayloadSize = WriteBuffer.PAYLOAD_LENGTH_MASK & tFlagAndSize;


                // A wrong marker, or a header length that differs from the trailer length, means
                // the framing is broken, and the replay aborts with a RuntimeException.
                if (tStartMarker != WriteBuffer.START_MARKER) {
                    throw new RuntimeException("Header Invalid START marker, marker read " + Integer.toHexString(tStartMarker));
                }

                if (tStartPayloadSize != tEndPayloadSize) {
                    throw new RuntimeException("Invalid payload length start length : " + String.valueOf(tStartPayloadSize) + "end payload length: " + String.valueOf(tEndPayloadSize));
                }

                // tFlagAndSize now holds the header word, so the header's flag bits decide whether
                // this record is returned or skipped.
                mIn.getChannel().position(mIn.getChannel().position() - 8);
            } while (( tFlagAndSize & mPayloadSelected) == 0) ;

            return new TxlReplyEntry( tData);
        }

        /**
         * Reads the record starting at the current position and leaves the position just past its
         * END marker. A 10-byte payload takes 26 bytes: 4 for the START marker, 4 for the
         * flag-and-size word, 10 of payload, 4 for the flag-and-size word and 4 for the END
         * marker.
         */
        private TxLoggerReplayEntry oneForwardFromFile() throws IOException {
            int tStartMarker , tEndMarker, tPayloadStartSize, tPayloadEndSize, tFlagAndSize;
            byte[] tData;
            do {

                // A trailing record cut short at its header, payload or trailer yields null, which
                // ends the file as if it were complete.
                if (bytesLeft(mIn) < 8) {
                    return null; // need more bytes to continue
                }
                tStartMarker = mIn.readInt();
                tFlagAndSize = mIn.readInt(); // The flag and user payload size
                // The mask removes the flag bits and leaves only the payload length; the flags
                // stay in tFlagAndSize for the selection test.
                tPayloadStartSize = WriteBuffer.PAYLOAD_LENGTH_MASK & tFlagAndSize; // extract payload length

                if (tStartMarker != WriteBuffer.START_MARKER) {
                    throw new RuntimeException("Header Invalid START marker, marker read " + Integer.toHexString(tStartMarker));
                }

                if (bytesLeft(mIn) < tPayloadStartSize) {
                    return null; // need more bytes to continue
                }

                tData = new byte[tPayloadStartSize];
                int tSize = mIn.read(tData);
                if (tSize != tPayloadStartSize) {
                    throw new RuntimeException("Failed to replay user data, read (" + String.valueOf(tSize) + ") out of (" + String.valueOf(tPayloadStartSize) + ")");
                }
                if (bytesLeft(mIn) < 8) {
                    return null; // need more bytes to continue
                }
                // The loop condition tests this trailer word; a record without the selected flag
                // bit is read in full and then discarded.
                tFlagAndSize = mIn.readInt(); // The flag and user payload size
                tEndMarker = mIn.readInt();
                tPayloadEndSize = WriteBuffer.PAYLOAD_LENGTH_MASK & tFlagAndSize; // extract payload length

                if (tEndMarker != WriteBuffer.END_MARKER) {
                    throw new RuntimeException("Header Invalid END marker, marker read " + Integer.toHexString(tEndMarker));
                }

                if (tPayloadEndSize != tPayloadStartSize) {
                    throw new RuntimeException("Invalid payload length start length : " + String.valueOf(tPayloadStartSize) + "end length: " + String.valueOf(tPayloadEndSize));
                }
            } while (( tFlagAndSize & mPayloadSelected) == 0);

            return new TxlReplyEntry( tData);
        }

        /**
         * Forward gives the bytes after the position; the Backward expression reduces to the
         * position itself, the bytes before it. With size 100 and position 40 this gives 60
         * forward and 40 backward.
         */
        private long bytesLeft(RandomAccessFile pTxFile) throws IOException {
            if (mDirection == DIRECTION.Forward) {
                return pTxFile.getChannel().size() - pTxFile.getChannel().position();
            } else {
                return pTxFile.getChannel().size() - (pTxFile.getChannel().size() - pTxFile.getChannel().position());
            }
        }

        /**
         * Backward probes from the last four bytes toward the start, one byte at a time, for an
         * END marker; a match leaves the position right after it, at the end of the last record.
         * Forward probes from offset 0 for a START marker and steps back over it, so the position
         * rests on the record's first byte.
         */
        private void locateStartOfReplay(RandomAccessFile pRaf) throws IOException {
            int tMarker;

            if (mDirection == DIRECTION.Backward) {
                // Scan backwards for the last END marker, leaving the position just after it
                for (long tOffset = (pRaf.getChannel().size() - 4); tOffset > 0; tOffset--) {
                    pRaf.getChannel().position(tOffset);
                    tMarker = pRaf.readInt();
                    if (tMarker == WriteBuffer.END_MARKER) {
                        return;
                    }
                }
            }
            if (mDirection == DIRECTION.Forward) {
                pRaf.getChannel().position(0);
                // Probing stops once fewer than 4 bytes remain. If no START marker was found the
                // position is left three bytes before the end, and the first bytesLeft check then
                // returns null.
                while (pRaf.getChannel().position() <= (pRaf.getChannel().size() - 4) ) {
                    tMarker = pRaf.readInt();
                    if (tMarker == WriteBuffer.START_MARKER) {
                        pRaf.getChannel().position( pRaf.getChannel().position() -4);
                        return;
                    } else {
                        // Stepping back 3 after a 4-byte read moves the probe on by one byte, so a
                        // marker at any byte offset is found.
                        pRaf.getChannel().position(pRaf.getChannel().position() - 3);
                    }
                }
            }
        }

        /**
         * Returns null once the index has left the list in either direction, which nextMessage
         * takes as the end of the replay. The index moves only after the file is chosen, so the
         * next call takes the neighbouring file in the direction of travel.
         */
        private RandomAccessFile openNextTxFile() throws IOException {
            if ((mFileIndex < 0) || ((mFileIndex + 1) > mTxLogFiles.size())) {
                return null;
            }
            mCurrentFilename =  mTxLogFiles.get( mFileIndex).getAbsolutePath();
            File tFile = (mDirection == DIRECTION.Forward) ? mTxLogFiles.get(mFileIndex++) : mTxLogFiles.get(mFileIndex--);
            RandomAccessFile raf = null;

            raf = new RandomAccessFile(tFile, "r");
            if (mDirection == DIRECTION.Forward) {
                raf.getChannel().position( raf.getChannel().size());
            }

            // because the WrittenBlock are variable length we need to locate the first start written block
            locateStartOfReplay( raf );
            // Only callback-driven replays get this notice; the synchronous iterator passes a null
            // callback.
            if (mCallback != null) {
                mCallback.txlReplayStartNewFile( mCurrentFilename );
            }
            return raf;
        }
    }
}
