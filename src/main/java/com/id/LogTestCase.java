/*
 * Base class for JUnit 3 tests that routes standard output and test start and end markers through
 * one shared log4j logger. When the class first loads, staticSetUp reads a properties file. It
 * then either applies a named log4j configuration or builds console appenders at DEBUG or INFO,
 * and it records the unresolved-test flag. Each instance builds a PrintStream that forwards print
 * calls to the logger; setUp swaps it into System.out and tearDown puts back the stream captured
 * at class load, so the two must run as a pair. Extra assertion helpers check several conditions
 * at once or expect an exception.
 */
package com.id;

import com.id.shared.FileProperties;
import com.id.shared.HealthUtils;
import com.id.shared.Log4jUtils;
import com.id.shared.app.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class LogTestCase extends TestCase {

  /**
   * Default resource name for test settings; the same string is also read as a system property,
   * and a non-empty value there names a different file.
   */
  protected static final String DIACOS_PROPERTIES = "diacos.properties";

  private static final String PROPERTY_INCLUDE_UNRESOLVED = "junit.include.unresolved";
  private static final String PROPERTY_VERBOSE_LOGGING = "junit.log4j.verbose";
  private static final String PROPERTY_LOGGING_CONFIGURATION = "junit.log4j.configuration";
  /**
   * Captured once when the class initializes, before any setUp redirects output, so restoreStdOut
   * returns to the stream that was current at class load rather than to another test's logger
   * stream.
   */
  private final static PrintStream streamOutOld = System.out;
  protected static final Logger logger = Logger.getLogger(LogTestCase.class);
  /**
   * These flags are static and shared by every subclass and instance; each call to staticSetUp
   * overwrites both from the properties file.
   */
  private static boolean includeUnresolved = false;
  protected static boolean verboseLogging = false;
  static {
    // Runs when the class is first initialized, so logging is configured before any test instance
    // is constructed.
    staticSetUp();
  }

  /**
   * Protected, so subclasses may call it again to reread the properties; each call reassigns
   * verboseLogging and includeUnresolved.
   */
  protected static void staticSetUp() {
    // get configuration from file
    final String propertiesResource =
        System.getProperty(DIACOS_PROPERTIES);
    // When TextUtils.isEmpty reports the system property as empty, the default name is used;
    // otherwise, for example, -Ddiacos.properties=ci.properties loads ci.properties instead.
    final Properties props =
        LogTestCase
            .getFileProperties(TextUtils.isEmpty(propertiesResource) ? DIACOS_PROPERTIES
                : propertiesResource);
    // are we logging verbose mode?
    verboseLogging =
        Boolean.parseBoolean(props.getProperty(PROPERTY_VERBOSE_LOGGING,
                                               String.valueOf(false)));

    // is there a separate log4j configuration?
    final String log4jConfigurationResource =
        props.getProperty(PROPERTY_LOGGING_CONFIGURATION);
    // A configured log4j resource takes precedence, and all the hand-built appenders below are
    // skipped, including the Hibernate and javaflow levels.
    if (log4jConfigurationResource != null) {
      Log4jUtils.configure(log4jConfigurationResource);
    } else {
      // After the reset, the verbose flag chooses DEBUG with the long pattern or INFO with the
      // medium pattern, for both the root logger and the com.id category.
      Log4jUtils.reset();
      if (verboseLogging) {
        Log4jUtils.addRootConsoleAppender(Level.DEBUG, Log4jUtils.LONG_LOG_PATTERN);
        Log4jUtils.addConsoleAppender("com.id", "DEBUG", Log4jUtils.LONG_LOG_PATTERN);
      } else {
        Log4jUtils.addRootConsoleAppender(Level.INFO, Log4jUtils.MEDIUM_LOG_PATTERN);
        Log4jUtils.addConsoleAppender("com.id", "INFO", Log4jUtils.MEDIUM_LOG_PATTERN);
      }
      // These categories get fixed levels whatever the verbose flag says: Hibernate and its SQL
      // category are OFF, and javaflow stays at INFO.
      Log4jUtils.addConsoleAppender("org.hibernate", "OFF",
                                    Log4jUtils.LONG_LOG_PATTERN);
      Log4jUtils.addConsoleAppender("org.hibernate.SQL", "OFF", Log4jUtils.MEDIUM_LOG_PATTERN);
      Log4jUtils.addConsoleAppender("org.apache.commons.javaflow", "INFO",
                                    Log4jUtils.MEDIUM_LOG_PATTERN);
    }

    // A missing or unparsable value counts as false, since Boolean.parseBoolean returns true only
    // for the text true, ignoring case.
    LogTestCase.includeUnresolved =
        Boolean.parseBoolean(props.getProperty(PROPERTY_INCLUDE_UNRESOLVED,
                                               String.valueOf(false)));

  }

  // Every test instance has its own print stream redirected to the logger
  private final PrintStream loggerPrintStream;

  /**
   * The stream comes from the overridable createLoggerPrintStream, so a subclass override applies
   * to every test that subclass runs.
   */
  public LogTestCase() {

    loggerPrintStream = createLoggerPrintStream();
  }

  @Override
  protected void setUp() throws Exception {

    super.setUp();

    // From here until tearDown, anything the test prints to System.out goes to the logger at INFO.
    System.setOut(loggerPrintStream);

    // Called for its effect on FileProperties, which then points at the file named by
    // getProperties(); subclasses can choose another file by overriding getProperties.
    getFileProperties();

    // Memory figures are shifted right by 20 bits to turn bytes into whole megabytes, e.g.
    // 536870912 >> 20 = 512; the heap usage is multiplied by 100 and printed with two decimals, so
    // 0.4567 shows as 45.67%, and Locale.ENGLISH keeps the decimal point a dot.
    logger.info(String.format(Locale.ENGLISH,
                              "START Test %s.%s(): %d/%d MB free [%.2f%% HeapUsage]",
                              getClass().getName(), getName(),
                              Runtime.getRuntime().freeMemory() >> 20,
                              Runtime.getRuntime().maxMemory() >> 20,
                              HealthUtils.getHeapUsage() * 100));
  }

  /**
   * The underlying OutputStream drops every byte written to it, so output comes only from the
   * overridden print and println methods below; each converts its value with String.valueOf and
   * passes it to log as one INFO message.
   */
  protected PrintStream createLoggerPrintStream() {
    return new PrintStream(new OutputStream() {
      @Override
      public void write(final int i) throws IOException {}
    }) {

      @Override
      public void print(final boolean value) {
        // print and println behave the same and nothing is buffered into lines, so print("a")
        // followed by print("b") gives two log entries, not one entry "ab".
        log(String.valueOf(value));
      };

      @Override
      public void print(final char value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final char[] value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final double value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final float value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final int value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final long value) {
        log(String.valueOf(value));
      };

      @Override
      public void print(final Object value) {
        // String.valueOf turns a null object into the text null rather than throwing.
        log(String.valueOf(value));
      };

      @Override
      public void print(final String value) {
        log(String.valueOf(value));
      };

      @Override
      public void println() {
        // A bare println has no value, so the marker text <newline> is logged in its place.
        log("<newline>");
      };

      @Override
      public void println(final boolean value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final char value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final char[] value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final double value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final float value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final int value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final long value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final Object value) {
        log(String.valueOf(value));
      };

      @Override
      public void println(final String value) {
        log(String.valueOf(value));
      };

      // Goes through getLogger, so overriding getLogger changes where printed output goes, while
      // the START and END lines in setUp and tearDown still use the static logger.
      public void log(final Object message) {
        getLogger().info(message);
      };
    };
  }

  @Override
  protected void tearDown() throws Exception {
    // The END line is written before standard output is restored, and restoreStdOut runs before
    // super.tearDown.
    logger.info("END Test " + getClass().getName() + "." + getName()
                + "()");
    restoreStdOut();
    super.tearDown();
  }

  /**
   * Returns the static logger shared by all instances and subclasses.
   */
  public Logger getLogger() {
    return LogTestCase.logger;
  }

  public void restoreStdOut() {
    System.setOut(LogTestCase.streamOutOld);
  }

  /**
   * @return flag to determine if testcases that are marked as unresolved
   *         should be executed or not. The flag is true only if the property
   *         {@value LogTestCase#PROPERTY_INCLUDE_UNRESOLVED} is set to true in
   *         the properties file.
   */
  public boolean isIncludeUnresolved() {
    // The setting is logged each time it is queried, as a warning when unresolved tests will run.
    if (includeUnresolved) {
      LogTestCase.logger
          .warn("includeUnresolved=true >>> unresolved testcase will be executed.");
    } else {
      LogTestCase.logger
          .info("includeUnresolved=false >>> unresolved testcase will be skipped. ");
    }
    return includeUnresolved;
  }

  /**
   * Asserts that all conditions are true. If any isn't, the test fails with a
   * message listing the indices of the failed conditions.
   */
  public void assertTrue(final boolean... conditions) {
    // Indices count from zero in argument order, e.g. assertTrue(true, false, true, false) fails
    // with Assertions 1,3 failed.; with no arguments, or with all true, nothing happens.
    StringBuilder sb = null;
    int i = 0;
    for (final boolean condition : conditions) {
      if (!condition) {
        if (sb == null) {
          sb = new StringBuilder("Assertions ");
        } else {
          sb.append(",");
        }
        sb.append(i);
      }
      ++i;
    }
    if (sb != null) {
      sb.append(" failed.");
      fail(sb.toString());
    }
  }

  /**
   * Asserts, that is thrown an expected exception. If it isn't it throws an
   * {@link AssertionFailedError} or the thrown exception.
   */
  public <E extends Exception> E assertException(final Class<E> expectedExceptionType,
                                                 final Runnable code) {
    return assertException(null, expectedExceptionType, code);
  }

  /**
   * Asserts, that is thrown an expected exception. If it isn't it throws an
   * {@link AssertionFailedError} with the given message or the thrown
   * exception.
   */
  public <E extends Exception> E assertException(final String message,
                                                 final Class<E> expectedExceptionType,
                                                 final Runnable code) {
    // Only exceptions thrown from run are checked: an instance of the expected type or a subclass
    // is returned for further inspection, and anything else propagates unchanged.
    try {
      code.run();
    } catch (final Exception e) {
      if (expectedExceptionType.isInstance(e)) {
        return (E) e;
      } else {
        throw e;
      }
    }

    // Reached only if run completed normally; the default message uses the simple class name, e.g.
    // no IllegalStateException was thrown!, and because fail throws, the null return is never
    // reached.
    if (message == null) {
      fail(String.format("no %s was thrown!",
                         expectedExceptionType.getSimpleName()));
    } else {
      fail(message);
    }
    return null;
  }

  public String getProperties() {
    return DIACOS_PROPERTIES;
  }

  public Properties getFileProperties() throws IOException {
    return getFileProperties(getProperties());
  }

  /**
   * FileProperties keeps one current file name, which is replaced only when the absolute paths
   * differ, so a relative and an absolute spelling of the same file leave it as is; the result is
   * whatever FileProperties.current() returns afterwards.
   */
  private static Properties getFileProperties(final String fileName) {

    final String lastFileName = FileProperties.getFileName();
    if (lastFileName == null) {
      FileProperties.setFileName(fileName);
    } else {
      final String abs =
          new File(lastFileName).getAbsolutePath();
      if (!new File(fileName).getAbsolutePath().equals(abs)) {
        FileProperties.setFileName(fileName);
      }
    }
    return FileProperties.current();
  }
}
