/*
 * Checks MetaTestCase, which scans the packages returned by getPackageNames and fails with "Found
 * coverage warnings." when main classes there have no test classes. UntestedPackage points it at
 * com.id.shared.app, which has none. One test runs the scan directly, one runs it from a copy of
 * the build output under a directory whose name contains a space, through an isolated class
 * loader, and one turns on verbose logging to check that nested and anonymous classes are not
 * listed.
 */
package com.id;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

public class MetaTestCaseTest extends TestCase {

  /** Checks a package whose main classes have no test classes. */
  public static class UntestedPackage extends MetaTestCase {
    @Override
    public String[] getPackageNames() {
      return new String[] {"com.id.shared.app"};
    }
  }

  public void testMissingTestClassesFail() throws Exception {
    try {
      new UntestedPackage().test();
      fail();
    } catch (final AssertionFailedError e) {
      assertEquals("Found coverage warnings.", e.getMessage());
    }
  }

  public void testMissingTestClassesFailInDirectoryWithSpace() throws Exception {
    // The code source of this test class is the test-classes directory, so its parent is the build
    // output directory that holds classes and test-classes side by side.
    final Path target = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    // createTempDirectory adds a random suffix to the "with space" prefix, so every copied class
    // path contains a space, which a file URL encodes as %20.
    final Path copy = Files.createTempDirectory(target, "with space");
    copy(target.resolve("classes"), copy.resolve("classes"));
    copy(target.resolve("test-classes"), copy.resolve("test-classes"));
    // With a null parent only these four locations and the bootstrap classes are searched, so
    // UntestedPackage and MetaTestCase come from the copy; the JUnit and log4j locations are
    // listed because the bootstrap loader does not supply them.
    final URLClassLoader loader =
        new URLClassLoader(new URL[] {copy.resolve("test-classes").toUri().toURL(),
                                      copy.resolve("classes").toUri().toURL(),
                                      TestCase.class.getProtectionDomain().getCodeSource().getLocation(),
                                      Logger.class.getProtectionDomain().getCodeSource().getLocation()},
                           null);
    final Class<?> untested = loader.loadClass(UntestedPackage.class.getName());
    try {
      // Reflection is needed because the loaded class differs from UntestedPackage in this loader;
      // for the same reason its AssertionFailedError cannot be caught directly and arrives wrapped
      // in InvocationTargetException, hence getCause.
      untested.getMethod("test").invoke(untested.newInstance());
      fail();
    } catch (final InvocationTargetException e) {
      assertEquals("Found coverage warnings.", e.getCause().getMessage());
    } finally {
      loader.close();
    }
  }

  /**
   * Files.walk yields each directory before its contents, so Files.copy creates every directory
   * before the files inside it are copied; the try block closes the stream, which holds open
   * directory handles.
   */
  private static void copy(final Path from, final Path to) throws IOException {
    try (Stream<Path> paths = Files.walk(from)) {
      for (final Path path : (Iterable<Path>) paths::iterator) {
        Files.copy(path, to.resolve(from.relativize(path).toString()));
      }
    }
  }

  public void testNestedClassesNeedNoTestClass() throws Exception {
    // the scan initializes LogTestCase, whose set-up would drop the appender below
    Class.forName(LogTestCase.class.getName());
    final StringWriter log = new StringWriter();
    final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger.getLogger(MetaTestCase.class).addAppender(appender);
    // Scanning com.id also meets this package's test classes with their nested and anonymous
    // classes, such as UntestedPackage and the subclasses built in these tests.
    final MetaTestCase metaTestCase = new MetaTestCase() {
      @Override
      public String[] getPackageNames() {
        return new String[] {"com.id"};
      }
    };
    // Verbose mode makes the scan write the checked class names to the MetaTestCase logger, which
    // is what the assertions below read.
    metaTestCase.verbose = true;
    try {
      metaTestCase.test();
    } catch (final AssertionFailedError e) {
      // the classes of the subpackages have no test classes
    } finally {
      Logger.getLogger(MetaTestCase.class).removeAppender(appender);
    }
    // The log must name LogTestCase, showing the package was scanned, and contain no "$", so no
    // nested or anonymous class was listed.
    assertTrue(log.toString(), log.toString().contains("com.id.LogTestCase"));
    assertFalse(log.toString(), log.toString().contains("$"));
  }
}
