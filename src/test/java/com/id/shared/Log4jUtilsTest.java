/*
 * Tests the Log4jUtils helpers against real log4j loggers whose names start with "shop.", with a
 * new temporary file for each test. Because these tests add appenders and change levels, tearDown
 * runs the inherited tear-down first, then staticSetUp to rebuild the usual logging set-up, and
 * only then deletes the file.
 */
package com.id.shared;

import com.id.LogTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jUtilsTest extends LogTestCase {

    private File file;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        file = File.createTempFile("log4jutils", ".tmp");
    }

    @Override
    protected void tearDown() throws Exception {
        // System.out is the console again before the usual set-up is put back
        super.tearDown();
        staticSetUp();
        // File.delete reports failure only by returning false, which is ignored here; files from
        // createTempFile are not removed on their own.
        file.delete();
    }

    /**
     * With threshold WARN the INFO line is dropped; the second call, under the same appender name
     * with two extra boolean arguments, must leave "WARN first" in the file, so it ends with both
     * lines.
     */
    public void testAddFileAppender() throws IOException {
        Logger shop = Logger.getLogger("shop.file");
        Log4jUtils.addFileAppender("file", "shop.file", "WARN", "%p %m%n", file.getPath());
        shop.info("dropped");
        shop.warn("first");
        Log4jUtils.addFileAppender("file", "shop.file", "WARN", "%p %m%n", file.getPath(), false, true);
        shop.error("second");
        assertEquals(Arrays.asList("WARN first", "ERROR second"), Files.readAllLines(file.toPath()));
    }

    public void testSetThreshold() {
        // The console appender is created while System.out points at the buffer, so its lines land
        // there; the finally block puts the real stream back.
        PrintStream previous = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Log4jUtils.addConsoleAppender("con", "shop.console", "INFO", "[%p] %m%n");
            Logger shop = Logger.getLogger("shop.console");
            shop.info("before");
            // Raising the threshold of the appender named "con" filters the later INFO line while
            // ERROR still passes; %n in the expected text matches the platform line separator the
            // layout writes.
            Log4jUtils.setThreshold("con", "ERROR");
            shop.info("after");
            shop.error("error");
        } finally {
            System.setOut(previous);
        }
        assertEquals(String.format("[INFO] before%n[ERROR] error%n"), out.toString());
    }

    public void testAddRootFileAppender() {
        // The helper returns the error instead of throwing: null on success, and an IOException
        // when the target lies under a regular file and cannot be created.
        assertNull(Log4jUtils.addRootFileAppender("INFO", "%m%n", file.getPath()));
        File underFile = new File(file, "root.log");
        assertTrue(Log4jUtils.addRootFileAppender("INFO", "%m%n", underFile.getPath()) instanceof IOException);
    }

    /**
     * After reset neither the named logger nor the root logger may have any appender left.
     */
    public void testReset() {
        Log4jUtils.addConsoleAppender("con", "shop.reset", "INFO", "%m%n");
        Log4jUtils.reset();
        assertFalse(Logger.getLogger("shop.reset").getAllAppenders().hasMoreElements());
        assertFalse(Logger.getRootLogger().getAllAppenders().hasMoreElements());
    }

    /**
     * A one-line log4j properties file is enough to mark the library configured and give
     * shop.configured the level WARN.
     */
    public void testConfigure() throws IOException {
        Files.write(file.toPath(), Collections.singletonList("log4j.logger.shop.configured=WARN"));
        Log4jUtils.configure(file.getPath());
        assertTrue(Log4jUtils.isConfigured());
        assertEquals(Level.WARN, Log4jUtils.getLogLevel("shop.configured"));
    }

    /**
     * Without an appender on "shop.unnamed" the logger of the given class comes back; once
     * "shop.named" has an appender, that named logger is returned.
     */
    public void testGetNamedLogger() {
        assertSame(Logger.getLogger(Log4jUtilsTest.class),
                Log4jUtils.getNamedLogger("shop.unnamed", Log4jUtilsTest.class));
        Log4jUtils.addConsoleAppender("con", "shop.named", "INFO", "%m%n");
        assertSame(Logger.getLogger("shop.named"),
                Log4jUtils.getNamedLogger("shop.named", Log4jUtilsTest.class));
    }

    public void testSetLogLevel() {
        Log4jUtils.setLogLevel("shop.level", Level.ERROR);
        assertEquals(Level.ERROR, Log4jUtils.getLogLevel("shop.level"));
    }

}
