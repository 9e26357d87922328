/*
 * Writes messages through TxLoggerFactory writers into a temporary directory and checks replay:
 * order forward and backward, the event sequence of callback replay, rotation across small files
 * with date filters, and the error that releases writeSync when the log directory is a plain file.
 * A last test checks that fill and statistics records stay out of normal replay, while a separate
 * call returns the statistics.
 */
package com.fenvarex.jaux.txlogger;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvarex.jaux.txlogger.TxLoggerReplayInterface.DIRECTION;
import com.fenvarex.jaux.txlogger.impl.TxlReplay;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TxLoggerTest {
    @TempDir
    Path mDir;

    /**
     * Drains a replay iterator into strings in the order the iterator gives them.
     */
    private static List<String> read(TxLoggerReplayIterator pItr) throws IOException {
        List<String> tList = new ArrayList<>();
        while (pItr.hasMore()) {
            tList.add(new String(pItr.next().getData()));
        }
        return tList;
    }

    @Test
    void writtenMessagesReplayForwardAndBackward() throws Exception {
        TxLoggerWriterInterface<String> tWriter = TxLoggerFactory.getWriter(mDir.toString(), "fac");
        List<Object> tCompleted = Collections.synchronizedList(new ArrayList<>());
        // The returned value is the queued length; the callback later receives obj-a.
        assertEquals(1, tWriter.write("a".getBytes(), tCompleted::add, "obj-a"));
        assertEquals(2, tWriter.writeSync("bc".getBytes()));
        // Offset 1 and length 3 of xdefx log only def.
        assertEquals(3, tWriter.write("xdefx".getBytes(), 1, 3));
        tWriter.closeSync();
        // Only the first write had a callback. The list is synchronized because callbacks run on
        // the writer thread.
        assertEquals(List.of("obj-a"), tCompleted);
        // A second facility in the same directory must not show up in replay of fac.
        TxLoggerWriterInterface<String> tOther = TxLoggerFactory.getWriter(mDir.toString(), "other");
        tOther.writeSync("o".getBytes());
        tOther.closeSync();

        TxLoggerReplayInterface tReplay = TxLoggerFactory.getReplayer(mDir.toString(), "fac");
        assertEquals(List.of("a", "bc", "def"), read(tReplay.replaySync(DIRECTION.Forward)));
        assertEquals(List.of("def", "bc", "a"), read(tReplay.replaySync(DIRECTION.Backward)));

        BlockingQueue<String> tEvents = new LinkedBlockingQueue<>();
        tReplay.replay(new TxLoggerReplayCallbackInterface() {
            public void txlReplayStart() {
                tEvents.add("start");
            }

            public void txlReplayStartNewFile(String pCurrentFileName) {
                // Records the parent directory, which shows the callback receives a path inside
                // the log directory.
                tEvents.add(new File(pCurrentFileName).getParent());
            }

            public void txlReplayComplete(long pEntriesReplayed) {
                tEvents.add("complete " + pEntriesReplayed);
            }

            public void txlReplay(TxLoggerReplayEntry pReplyEntry) {
                tEvents.add(new String(pReplyEntry.getData()));
            }

            public void txlReplayError(String pFileName, Throwable pError) {
                tEvents.add("error");
            }
        }, DIRECTION.Backward);
        List<String> tSeen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            tSeen.add(tEvents.poll(5, TimeUnit.SECONDS));
        }
        // Six events: start, one new file, the three entries newest first, and a completion count
        // of 3.
        assertEquals(List.of("start", mDir.toString(), "def", "bc", "a", "complete 3"), tSeen);
    }

    @Test
    void failedWriteReleasesWriteSyncWithError() throws Exception {
        // A plain file used as the log directory makes opening a log file fail, so the batch error
        // path has to release writeSync with a RuntimeException; the timeout catches a writeSync
        // that never returns.
        File tNotADir = mDir.resolve("file").toFile();
        assertTrue(tNotADir.createNewFile());
        TxLoggerWriterInterface<String> tWriter = TxLoggerFactory.getWriter(tNotADir.getPath(), "fac");
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(RuntimeException.class, () -> tWriter.writeSync("a".getBytes())));
        tWriter.closeSync();
    }

    @Test
    void smallLogfilesReplayInOrderAndByDate() throws Exception {
        TxLoggerConfigInterface tConfig = TxLoggerFactory.getConfiguration();
        // Each of the 20 writeSync calls is written as its own buffer, and ten files result, so
        // with default alignment two buffers fit under the 1024-byte limit.
        tConfig.setLogfileMaxSize(1024);
        tConfig.setSyncDisabled(true);
        TxLoggerWriterInterface<String> tWriter = TxLoggerFactory.getWriter(mDir.toString(), "fac", tConfig);
        List<String> tWritten = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            tWritten.add("m" + i);
            tWriter.writeSync(("m" + i).getBytes());
        }
        tWriter.closeSync();
        assertEquals(10, mDir.toFile().list().length);

        TxLoggerReplayInterface tReplay = TxLoggerFactory.getReplayer(mDir.toString(), "fac");
        assertEquals(tWritten, read(tReplay.replaySync(DIRECTION.Forward)));
        List<String> tBackward = read(tReplay.replaySync(DIRECTION.Backward));
        Collections.reverse(tBackward);
        assertEquals(tWritten, tBackward);

        // Today's date selects all files, an earlier date selects none, and malformed text throws
        // for both synchronous and callback replay.
        assertEquals(tWritten, read(tReplay.replaySync(DIRECTION.Forward, new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
        assertEquals(List.of(), read(tReplay.replaySync(DIRECTION.Forward, "2020-01-01")));
        assertThrows(RuntimeException.class, () -> tReplay.replaySync(DIRECTION.Forward, "not a date"));
        assertThrows(RuntimeException.class, () -> tReplay.replay(null, DIRECTION.Forward, "not a date"));
    }

    @Test
    void fillAndStatisticsRecordsSkippedByReplay() throws Exception {
        TxLoggerConfigInterface tConfig = TxLoggerFactory.getConfiguration();
        tConfig.setWriteStatistics(true);
        TxLoggerWriterInterface<String> tWriter = TxLoggerFactory.getWriter(mDir.toString(), "fac", tConfig);
        tWriter.write("s1".getBytes());
        tWriter.writeSync("s2".getBytes());
        tWriter.closeSync();
        String tStatistics = tWriter.getWriteStatistics();
        // Counts are of payload only: two messages of 2 bytes each give 4 bytes.
        assertTrue(tStatistics.startsWith("messages: 2, bytes: 4, buffer writes: "));

        File[] tFiles = mDir.toFile().listFiles();
        assertEquals(1, tFiles.length);
        // Fill records pad every buffer, so the file length is a multiple of the align size.
        assertEquals(0, tFiles[0].length() % tConfig.getWriteBufferAlignSize());
        // Cast to reach replayWriteStatisticsSync.
        TxlReplay tReplay = (TxlReplay) TxLoggerFactory.getReplayer(mDir.toString(), "fac");
        assertEquals(List.of("s1", "s2"), read(tReplay.replaySync(DIRECTION.Forward)));
        assertEquals(List.of("s2", "s1"), read(tReplay.replaySync(DIRECTION.Backward)));
        // The statistics record is written after the last entry, so it matches getWriteStatistics
        // read after closeSync.
        assertEquals(List.of(tStatistics), read(tReplay.replayWriteStatisticsSync(DIRECTION.Forward, null)));
        assertEquals(List.of(tStatistics), read(tReplay.replayWriteStatisticsSync(DIRECTION.Backward, null)));
    }
}
