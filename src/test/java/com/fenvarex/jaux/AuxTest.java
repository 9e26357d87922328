/*
 * Exercises jaux utility classes through their public calls: file create, append and read helpers,
 * log4j setup with a dated file name and a level change at runtime, a map keyed by two keys,
 * command-line argument lookup by name, a regular expression wrapper with typed group getters, and
 * time-difference formatting. Files go into a temporary JUnit directory.
 */
package com.fenvarex.jaux;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuxTest {
    /**
     * JUnit injects a fresh temporary directory for each test.
     */
    @TempDir
    Path mDir;

    @Test
    void fileWrittenAndReadBack() throws Exception {
        String tName = mDir.resolve("a.txt").toString();
        assertFalse(AuxFile.exits(tName));
        PrintWriter tPw = AuxFile.createFilePW(tName);
        tPw.println("one");
        tPw.close();
        assertTrue(AuxFile.exits(tName));
        // With true the file is appended to, so it now holds both lines; the one-argument
        // createFile below replaces the content.
        DataOutputStream tOut = AuxFile.createFile(tName, true);
        tOut.writeBytes("two\n");
        tOut.close();
        List<String> tLines = new ArrayList<>();
        AuxFile.readFile(tName, tLines::add);
        // The line callback is called once more with null after the last line.
        assertEquals(Arrays.asList("one", "two", null), tLines);
        assertEquals("one\ntwo\n", AuxFile.fileToString(tName));

        tOut = AuxFile.createFile(tName);
        tOut.writeBytes("three\n");
        tOut.close();
        assertEquals(List.of("three"), AuxFile.readFile(tName));

        // The cast works only on a Unix-like platform. The count of open descriptors shows whether
        // readFile closes its file, including when the line callback throws.
        UnixOperatingSystemMXBean tOs = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long tOpen = tOs.getOpenFileDescriptorCount();
        for (int i = 0; i < 50; i++) {
            AuxFile.readFile(tName);
            assertThrows(IllegalStateException.class, () -> AuxFile.readFile(tName, tLine -> { throw new IllegalStateException(); }));
        }
        // The loop makes 100 reads. A descriptor leaked on each would raise the count by about
        // 100, so staying under 50 more leaves room for unrelated descriptors but not for one leak
        // per call.
        assertTrue(tOs.getOpenFileDescriptorCount() < tOpen + 50);
    }

    @Test
    void log4jWritesDateStampedFileAtItsLevel() throws Exception {
        // The #datetime# marker becomes the current date and a six-digit time, as the file name
        // check below expects.
        AuxLog4J.initialize("%-5level %m%n", mDir + "/log-#datetime#.log");
        Logger tLogger = LogManager.getLogger("aux.test");
        tLogger.info("first");
        AuxLog4J.setLogLevel(tLogger, Level.WARN);
        // INFO is below the new WARN level, so this line is not written.
        tLogger.info("dropped");
        tLogger.warn("second");
        File[] tFiles = mDir.toFile().listFiles();
        // Exactly one file exists, so the level change did not start a new file.
        assertEquals(1, tFiles.length);
        assertTrue(tFiles[0].getName().matches("log-" + AuxTime.SDF_DATE.format(new Date()) + "_\\d{6}\\.log"));
        assertEquals("INFO  first\nWARN  second\n", AuxFile.fileToString(tFiles[0].getPath()));
    }

    @Test
    void mapMapKeepsValuesUnderTwoKeys() {
        AuxMapMap<String, String, Integer> tMap = new AuxMapMap<>();
        tMap.put("a", "y", 1);
        tMap.put("a", "x", 2);
        tMap.put("b", "x", 3);
        assertEquals(1, tMap.get("a", "y"));
        assertNull(tMap.get("c", "x"));
        assertTrue(tMap.containsKey("b"));
        assertTrue(tMap.containsKey("a", "x"));
        assertFalse(tMap.containsKey("b", "y"));
        assertFalse(tMap.containsKey("c", "x"));
        assertEquals(2, tMap.size("a"));
        assertEquals(0, tMap.size("c"));
        // Second keys come back in insertion order, y before x.
        assertEquals("[y, x]", tMap.keySet("a").toString());
        assertEquals("[y=1, x=2]", tMap.entrySet("a").toString());
        // An unknown first key gives null from keySet but 0 from size.
        assertNull(tMap.keySet("c"));
        assertEquals(1, tMap.remove("a", "y"));
        assertNull(tMap.remove("c", "y"));
        // Clearing one first key leaves the others untouched.
        tMap.clear("a");
        assertEquals(0, tMap.size("a"));
        assertEquals(1, tMap.size("b"));
    }

    @Test
    void argumentsParsedByNameWithDefaults() {
        // Names match without regard to case and with or without a leading dash; the value is the
        // next element. The trailing -last has no value, so looking it up gives an empty result.
        String[] tArgs = { "-Name", "jaux", "flag", "true", "-count", "7", "-big", "8000000000", "-ratio", "0.5", "-last" };
        assertEquals("jaux", AuxParseArguments.parse(tArgs, "name", "none"));
        assertEquals("jaux", AuxParseArguments.parse(tArgs, "-NAME").get());
        assertEquals("none", AuxParseArguments.parse(tArgs, "missing", "none"));
        assertTrue(AuxParseArguments.parse(tArgs, "missing").isEmpty());
        assertTrue(AuxParseArguments.parse(tArgs, "last").isEmpty());
        // A null argument array gives an empty result instead of throwing.
        assertTrue(AuxParseArguments.parse(null, "name").isEmpty());
        assertTrue(AuxParseArguments.parseBoolean(tArgs, "-flag", false));
        assertTrue(AuxParseArguments.parseBoolean(tArgs, "flag").get());
        assertTrue(AuxParseArguments.parseBoolean(tArgs, "missing", true));
        assertEquals(7, AuxParseArguments.parseInt(tArgs, "count", 1));
        assertEquals(7, AuxParseArguments.parseInt(tArgs, "count").get());
        assertEquals(3, AuxParseArguments.parseInt(tArgs, "missing", 3));
        // 8000000000 is beyond int range, so it checks that parseLong keeps the full value.
        assertEquals(8000000000L, AuxParseArguments.parseLong(tArgs, "big", 1L));
        assertEquals(8000000000L, AuxParseArguments.parseLong(tArgs, "big").get());
        assertEquals(2L, AuxParseArguments.parseLong(tArgs, "missing", 2L));
        assertTrue(AuxParseArguments.parseLong(tArgs, "missing").isEmpty());
        assertEquals(0.5, AuxParseArguments.parseDouble(tArgs, "ratio", 1.0));
        assertEquals(0.5, AuxParseArguments.parseDouble(tArgs, "ratio").get());
        assertEquals(1.0, AuxParseArguments.parseDouble(tArgs, "missing", 1.0));
    }

    @Test
    void regExMatchesAndFindsTypedGroups() {
        AuxRegEx tRegEx = new AuxRegEx("(\\w+) (\\d+) (\\d+\\.\\d+) (true|false)");
        // Before any input is given, match and find return false and getGroup returns null.
        assertFalse(tRegEx.match());
        assertFalse(tRegEx.find());
        assertNull(tRegEx.getGroup(1));
        assertTrue(tRegEx.match("id 42 1.5 true"));
        assertEquals("id", tRegEx.getGroupString(1).get());
        assertEquals(42, tRegEx.getGroupInteger(2).get());
        assertEquals(42L, tRegEx.getGroupLong(2).get());
        assertEquals(1.5, tRegEx.getGroupDouble(3).get());
        assertTrue(tRegEx.getGroupBoolean(4).get());
        // A group index past the pattern's four groups gives null, and the typed getters give an
        // empty Optional.
        assertNull(tRegEx.getGroup(5));
        assertTrue(tRegEx.getGroupInteger(5).isEmpty());

        AuxRegEx tNumbers = new AuxRegEx("\\d+");
        // match needs the whole input to fit. find then walks the successive matches in that
        // input: 1, then 22, then false.
        assertFalse(tNumbers.match("a1b22"));
        assertTrue(tNumbers.find());
        assertEquals("1", tNumbers.getGroup(0));
        assertTrue(tNumbers.find());
        assertEquals("22", tNumbers.getGroup(0));
        assertFalse(tNumbers.find());

        assertTrue(AuxRegEx.match("\\d+", "123"));
        assertFalse(AuxRegEx.match("\\d+", "a123"));
        assertTrue(AuxRegEx.find("\\d+", "a123"));
        assertFalse(AuxRegEx.find("\\d+", "abc"));
    }

    @Test
    void timeDiffFormatted() {
        assertEquals("00:00", AuxTime.formatTimeDiffMs(0));
        assertEquals("02:05", AuxTime.formatTimeDiffSec(125));
        assertEquals("01:01:01", AuxTime.formatTimeDiffSec(3661));
        // 360001 s is 100 h 0 min 1 s; hours of three digits come out with a leading space.
        assertEquals(" 100:00:01", AuxTime.formatTimeDiffSec(360001));
    }
}
