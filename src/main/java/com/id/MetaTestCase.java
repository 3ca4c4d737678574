/*
 * Checks, by naming convention, that classes in the packages from getPackageNames have tests. For
 * each package it scans the compiled test folder and the matching main folder and pairs each class
 * Foo with FooTest. For every pair it requires that each public method declared in Foo has a test
 * method whose name starts with test plus the capitalized method name. Findings become
 * CoverageWarning objects and are summarized per package in the log. If any package produced one,
 * the single test method fails. Class files are loaded with Class.forName, so the static
 * initializers of scanned classes run.
 */
package com.id;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public abstract class MetaTestCase extends TestCase {

  private static final Logger logger = Logger.getLogger(MetaTestCase.class);
  /**
   * Appended to a full class name to find its test, e.g. com.id.Foo expects com.id.FooTest in the
   * same package.
   */
  private static final String TEST_CLASS_NAME_SUFFIX = "Test";
  /**
   * When true, printSummary also lists each class lacking a test class or test methods; subclasses
   * can set it.
   */
  protected boolean verbose = false;

  /**
   * Dotted package names, e.g. com.id.shared; classes in subpackages below each one are scanned
   * too.
   */
  public abstract String[] getPackageNames();

  public void test() throws IOException, ClassNotFoundException {
    boolean anyErrorOccured = false;
    for (final String packageName : getPackageNames()) {
      // Uses |= rather than || so every package is still checked and summarized after an earlier
      // one has failed.
      anyErrorOccured |= checkClassesInPackageAreTested(packageName);
    }

    if (anyErrorOccured) {
      fail("Found coverage warnings.");
    }
  }

  private boolean checkClassesInPackageAreTested(final String packageName)
      throws IOException,
      ClassNotFoundException {

    final List<CoverageWarning> coverageWarnings =
        new ArrayList<CoverageWarning>();
    // Test names come from the folder the package resource resolves to, and implementation names
    // from its classes counterpart; a set is used for the lookups below.
    final Set<String> testClassNames =
        new HashSet<String>(getTestClassNames(packageName));
    final List<String> implClassNames = getImplClassNames(packageName);

    for (final String implClassName : implClassNames) {
      final String testClassName =
          implClassName + TEST_CLASS_NAME_SUFFIX;
      // Only a test class in the same package matches, since its name is formed by appending the
      // suffix to the full class name.
      if (testClassNames.contains(testClassName)) {
        // if a Test class is available, check if all public methods are covered
        // (existence of appropriate test*() methods)
        coverageWarnings.addAll(testCoverageOfAllPublicMethods(implClassName,
                                                               testClassName));
      } else {
        // if not even a Test class is available
        final String message = "Could not find expected test class: '"
                               + testClassName + "'.";
        coverageWarnings.add(new CoverageWarning(WARNING_TYPE.TOP_LEVEL_CLASS_NOT_COVERED,
                                                 implClassName, message));
      }
    }

    // The count covers every implementation class scanned, not only those with warnings.
    printSummary(packageName, coverageWarnings, implClassNames.size());

    return !coverageWarnings.isEmpty();
  }

  private List<String> getTestClassNames(final String packageName) {
    return getClassNames(packageName, getPackagePath(packageName));
  }

  private List<String> getImplClassNames(final String packageName) {
    // Replaces every test-classes segment in the path with classes, so this expects the package
    // resource to resolve under a test-classes directory with the main classes in a sibling
    // classes directory.
    return getClassNames(packageName,
                         getPackagePath(packageName).replace("test-classes", "classes"));
  }

  /**
   * Return the decoded path of the package's folder, so that %20 becomes a space again.
   */
  private String getPackagePath(final String packageName) {
    // The directory is looked up from the classpath root, so the first classpath entry containing
    // the package folder is used; URI.getPath undoes percent encoding.
    return URI.create(getClass().getResource('/'
                                             + packageName.replace('.', '/')).toString()).getPath();
  }

  /**
   * Return the names of all non-enum classes of the given package whose class
   * files are found below the given path.
   */
  private List<String> getClassNames(final String packageName, final String path) {
    // The scan is recursive, so classes in subpackages are included as well; nested classes
    // (Outer$Inner) are skipped below.
    final List<String> classFiles = getClassFilePaths(new File(path));
    final List<String> classNames = new ArrayList<String>(classFiles.size());

    for (final String fileName : classFiles) {
      // Cuts from the first occurrence of the package path to just before .class and turns
      // separators into dots, e.g. /work/target/classes/com/id/util/Foo.class with package com.id
      // gives com.id.util.Foo.
      final String className =
          fileName.substring(fileName.indexOf(packageName.replace('.', File.separatorChar)),
                             fileName.length() - ".class".length()).replace(File.separatorChar,
                                                                            '.');
      try {
        // Class.forName initializes the class; errors such as NoClassDefFoundError or
        // ExceptionInInitializerError are not caught here and end the test.
        final Class<?> clazz = Class.forName(className);
        // Enums and nested classes are skipped, so they need no test class.
        if (clazz != null && !clazz.isEnum() && className.indexOf('$') < 0) {
          classNames.add(className);
        }
      } catch (final ClassNotFoundException e) {
        // not expected to happen...
        logger.warn("", e);
      }
    }
    return classNames;
  }

  /**
   * Collects absolute paths of all .class files at or below the given file; anything that is
   * neither a directory nor a class file, including a path that does not exist, yields an empty
   * list.
   */
  private List<String> getClassFilePaths(final File directory) {
    if (directory.isDirectory()) {
      final List<String> classFiles = new ArrayList<String>();
      for (final File child : directory.listFiles()) {
        classFiles.addAll(getClassFilePaths(child));
      }
      return classFiles;
    } else if (directory.isFile() && directory.getName().endsWith(".class")) {
      // Absolute paths let the substring step in getClassNames find the package part.
      return Collections.singletonList(directory.getAbsolutePath());
    }

    return Collections.emptyList();
  }

  /**
   * Two kinds of finding: a class with no test class, and a public method with no matching test
   * method.
   */
  private enum WARNING_TYPE {
    TOP_LEVEL_CLASS_NOT_COVERED, PUBLIC_METHOD_NOT_COVERED
  }

  /**
   * One finding. For a missing test class, message holds a full sentence; for an uncovered method,
   * it holds only the method name.
   */
  private static final class CoverageWarning {
    final WARNING_TYPE type;
    final String className;
    final String message;

    public CoverageWarning(final WARNING_TYPE type,
                           final String className,
                           final String message) {
      super();
      this.type = type;
      this.className = className;
      this.message = message;
    }

    @Override
    public String toString() {
      return className + " (" + type + "): " + message;
    }
  }

  /**
   * Print some useful messages to the log.
   */
  private void printSummary(final String packageName,
                            final List<CoverageWarning> coverageWarnings,
                            final int numberOfImplClasses) {
    // Three tallies keyed by class name: the classes lacking a test class, the number of uncovered
    // methods, and the accumulated method names.
    final Set<String> classesWithoutTestClass =
        new HashSet<String>();
    final Map<String, Integer> classesWithoutMethodTest =
        new HashMap<String, Integer>();
    final Map<String, String> noneCoveredMethods =
        new HashMap<String, String>();

    // first: check all warnings - top level classes or not covered methods?
    for (final CoverageWarning warning : coverageWarnings) {
      switch (warning.type) {
      case PUBLIC_METHOD_NOT_COVERED:
        // Counts start at 1 on a class's first warning; each overload yields its own warning, so
        // two uncovered overloads of save count as 2.
        final Integer count =
            classesWithoutMethodTest.get(warning.className);
        if (count == null) {
          classesWithoutMethodTest.put(warning.className, 1);
        } else {
          classesWithoutMethodTest.put(warning.className, count + 1);
        }

        String methods = noneCoveredMethods.get(warning.className);

        if (methods == null) {
          // Names are appended with a trailing semicolon, e.g. Methods : save;load;.
          methods = "Methods : ";
        }
        methods += warning.message + ";";
        noneCoveredMethods.put(warning.className, methods);
        break;
      case TOP_LEVEL_CLASS_NOT_COVERED:
        classesWithoutTestClass.add(warning.className);
        break;
      default:
        break;
      }
    }

    // now print the summary
    logger.info("Package:                              " + packageName);
    // Any warning of either type makes the package report FAILED.
    logger.info("Result:                               "
                + (coverageWarnings.isEmpty() ? "SUCCESS" : "FAILED"));
    logger.info(String.format("Number of top level classes:       %4d",
                              numberOfImplClasses));
    logger.info(String.format("Classes with missing test class:   %4d",
                              classesWithoutTestClass.size()));
    if (verbose) {
      // Set and map iteration here follows hash order, not scan order.
      for (final String className : classesWithoutTestClass) {
        logger.info("    " + className);
      }
    }

    logger.info(String.format("Classes with missing test methods: %4d",
                              classesWithoutMethodTest.size()));
    if (verbose) {
      for (final Map.Entry<String, Integer> entry : classesWithoutMethodTest.entrySet()) {
        logger.info("    " + entry.getKey() + " ("
                    + entry.getValue() + " methods not covert)");
        logger.info(noneCoveredMethods.get(entry.getKey()));
      }
    }
    logger.info("");
  }

  /**
   * Check, that all public methods of the implementation class are covered
   * within the test class.
   * 
   * @return {@link Collection} of {@link CoverageWarning}
   */
  private Collection<CoverageWarning> testCoverageOfAllPublicMethods(final String implClassName,
                                                                     final String testClassName) throws ClassNotFoundException {
    final Collection<CoverageWarning> warnings =
        new ArrayList<CoverageWarning>();

    final Class<?> implClass = Class.forName(implClassName);
    final Class<?> testClass = Class.forName(testClassName);

    // getDeclaredMethods returns only methods declared in this class, so inherited public methods
    // need no tests, and non-public ones are skipped.
    for (final Method method : implClass.getDeclaredMethods()) {
      if (Modifier.isPublic(method.getModifiers())) {
        final String methodName = method.getName();
        if (!methodCoveredByTest(testClass, methodName)) {
          warnings.add(new CoverageWarning(WARNING_TYPE.PUBLIC_METHOD_NOT_COVERED,
                                           implClassName, methodName));
        }
      }
    }
    return warnings;
  }

  private boolean methodCoveredByTest(final Class<?> clazz,
                                      final String methodName) {
    // e.g. getValue becomes testGetValue; matching is by prefix, so testGetValueWithNull also
    // covers it, and only methods declared directly in the test class are searched, not inherited
    // ones.
    final String startsWithName =
        "test" + Character.toUpperCase(methodName.charAt(0))
                + methodName.substring(1);
    boolean found = false;
    for (final Method method : clazz.getDeclaredMethods()) {
      if (method.getName().startsWith(startsWithName)) {
        found = true;
        break;
      }
    }
    return found;
  }

}
