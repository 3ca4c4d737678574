package com.id;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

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
}
