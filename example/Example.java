/*
 * Each argument is written as one UTF-8 record, and the writer is closed with closeSync. Only then
 * is a replayer opened on the same directory and log name, and it prints the records back in the
 * order they were written.
 */
import com.fenvarex.jaux.txlogger.TxLoggerFactory;
import com.fenvarex.jaux.txlogger.TxLoggerReplayInterface;
import com.fenvarex.jaux.txlogger.TxLoggerReplayIterator;
import com.fenvarex.jaux.txlogger.TxLoggerWriterInterface;

/**
 * Writes its arguments to a transaction log under target/example-txlog, then replays the log forward.
 */
public class Example {
    public static void main(String[] pArgs) throws Exception {
        String tLogDir = "target/example-txlog";
        TxLoggerWriterInterface tWriter = TxLoggerFactory.getWriter(tLogDir, "example");
        for (String tMessage : pArgs) {
            tWriter.write(tMessage.getBytes("UTF-8"));
        }
        tWriter.closeSync();

        // The directory and the "example" name must match the writer's, or a different log would
        // be replayed.
        TxLoggerReplayIterator tItr = TxLoggerFactory.getReplayer(tLogDir, "example").replaySync(TxLoggerReplayInterface.DIRECTION.Forward);
        while (tItr.hasMore()) {
            System.out.println(new String(tItr.next().getData(), "UTF-8"));
        }
    }
}
