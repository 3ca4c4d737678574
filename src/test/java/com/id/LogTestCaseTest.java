/*
 * Exercises the helpers that LogTestCase gives its subclasses: text printed to System.out during a
 * test reaches the inherited logger and tearDown puts the console back; assertTrue and
 * assertException report failures with fixed messages; and the properties file is chosen either by
 * the DIACOS_PROPERTIES system property read in staticSetUp or by overriding getProperties. Tests
 * that change global state (system properties, the console stream) restore it in finally blocks
 * and run staticSetUp again, so later tests start from the usual set-up.
 */
package com.id;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;

import junit.framework.AssertionFailedError;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

public class LogTestCaseTest extends LogTestCase {

  /** System.out as it was before any test redirected it. */
  private static final PrintStream CONSOLE = System.out;

  /**
   * The appender is attached before printing so the captured text can be checked afterwards;
   * calling tearDown inside the test must hand back the very stream saved in CONSOLE when the
   * class was loaded.
   */
  public void testSystemOutGoesToLog() throws Exception {
    final StringWriter log = new StringWriter();
    final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
    logger.addAppender(appender);
    try {
      System.out.println("printed by the test");
      tearDown();
      assertSame(CONSOLE, System.out);
    } finally {
      // Removing the appender in finally keeps the StringWriter from collecting output of later
      // tests, even when the assertSame above fails.
      logger.removeAppender(appender);
    }
    assertTrue(log.toString().contains("printed by the test"));
  }

  /**
   * Every argument must be true; with (true, false, false) the expected message "Assertions 1,2
   * failed." lists the zero-based positions of the two false values.
   */
  public void testAssertTrue() {
    assertTrue(true, true);
    try {
      assertTrue(true, false, false);
      fail();
    } catch (final AssertionFailedError e) {
      assertEquals("Assertions 1,2 failed.", e.getMessage());
    }
  }

  /**
   * assertException must return the very exception caught, fail with the shown message when
   * nothing is thrown, and let an exception of another type pass through, so the outer call
   * catches the IllegalArgumentException.
   */
  public void testAssertException() {
    final IllegalStateException expected = new IllegalStateException();
    assertSame(expected, assertException(IllegalStateException.class, () -> {
      throw expected;
    }));
    try {
      assertException(IllegalStateException.class, () -> {});
      fail();
    } catch (final AssertionFailedError e) {
      assertEquals("no IllegalStateException was thrown!", e.getMessage());
    }
    final IllegalArgumentException other = new IllegalArgumentException();
    assertSame(other, assertException(IllegalArgumentException.class,
        () -> assertException(IllegalStateException.class, () -> {
          throw other;
        })));
  }

  public void testStaticSetUpReadsNamedFile() throws IOException {
    final File file = propertiesFile("junit.include.unresolved=true");
    // The old value is kept so the finally block can restore it exactly; an unset property is
    // cleared instead, because System.setProperty rejects a null value.
    final String previous = System.getProperty(DIACOS_PROPERTIES);
    // the console appenders of staticSetUp are built on the console, not on this test's stream
    restoreStdOut();
    System.setProperty(DIACOS_PROPERTIES, file.getPath());
    try {
      staticSetUp();
      assertTrue(isIncludeUnresolved());
    } finally {
      if (previous == null) {
        System.clearProperty(DIACOS_PROPERTIES);
      } else {
        System.setProperty(DIACOS_PROPERTIES, previous);
      }
      // Runs after the property is restored, so the shared set-up is read from the normal
      // properties file again.
      staticSetUp();
    }
  }

  /**
   * The anonymous subclass changes only getProperties, so its getFileProperties must load the
   * temporary file and expose its color=blue line.
   */
  public void testGetPropertiesOverride() throws IOException {
    final File file = propertiesFile("color=blue");
    final LogTestCase test = new LogTestCase() {
      @Override
      public String getProperties() {
        return file.getPath();
      }
    };
    assertEquals("blue", test.getFileProperties().getProperty("color"));
    getFileProperties();
  }

  /**
   * Each file holds the single given line and lies in the system temp directory; deleteOnExit
   * removes it when the JVM ends, so the tests do no cleanup of their own.
   */
  private static File propertiesFile(final String line) throws IOException {
    final File file = File.createTempFile("diacos", ".properties");
    file.deleteOnExit();
    Files.write(file.toPath(), Collections.singletonList(line));
    return file;
  }
}
