/*
 * Tests Parameter through Sample, whose required keys are host and port. It covers typed setters
 * and getters, including conversion between boolean text and numbers; checkParameter against
 * required keys and defaults; the static extract helpers on Properties with null, empty and
 * unparsable values; and the toString format with type notes and the InfoBlock entry.
 */
package com.id.shared;

import com.id.shared.app.InfoBlock;

import java.util.Properties;

import junit.framework.TestCase;

public class ParameterTest extends TestCase {

    private static class Sample extends Parameter {
        @Override
        public String[] getRequiredParameter() {
            return new String[] {"host", "port"};
        }
    }

    /**
     * JUnit 3 creates a new test object for each test method, so every test starts with an empty
     * Sample.
     */
    private final Sample parameter = new Sample();

    public void testTypedProperties() {
        parameter.setIntProperty("int", 42);
        parameter.setLongProperty("long", 12345678901L);
        parameter.setDoubleProperty("double", 2.5);
        parameter.setBoolProperty("on", true);
        parameter.setBoolProperty("off", false);
        parameter.setProperty("text", "TRUE");
        parameter.setProperty("comma", "3,5");
        parameter.setProperty("word", "abc");

        assertEquals(42, parameter.getIntProperty("int"));
        assertEquals(12345678901L, parameter.getLongProperty("long", 0));
        assertEquals(2.5, parameter.getDoubleProperty("double"), 0);
        assertTrue(parameter.getBoolProperty("on", false));
        assertFalse(parameter.getBoolProperty("off", true));
        // The one-argument form yields a Boolean object, null for text that is neither a boolean
        // word nor 1 or 0.
        assertNull(parameter.getBoolProperty("word"));
        // boolean text gives 1 or 0, anything else the default
        assertEquals(1, parameter.getIntProperty("text"));
        // "off" was stored as false, so it reads as 0 rather than the default 7.
        assertEquals(0L, parameter.getLongProperty("off", 7));
        assertEquals(1.0, parameter.getDoubleProperty("text"), 0);
        assertEquals(7, parameter.getIntProperty("word", 7));
        // "3,5" reads as 3.5, so a comma is accepted as the decimal separator.
        assertEquals(3.5, parameter.getDoubleProperty("comma"), 0);
        // The stored 42 lies outside the range 1 to 10, and the result is the default 5, not a
        // value clamped to 10.
        assertEquals(5, parameter.getIntProperty("int", 5, 1, 10));
        // A missing key read without a default gives -1.
        assertEquals(-1, parameter.getIntProperty("missing"));
        try {
            // With the extra true flag, unparsable text throws NumberFormatException instead of
            // giving a default.
            parameter.getIntProperty("word", true);
            fail();
        } catch (NumberFormatException expected) {
        }
        try {
            parameter.getDoubleProperty("word", true);
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    /**
     * With only host set the error message must name port; once a default for port exists,
     * checkParameter passes, so defaults count as present.
     */
    public void testCheckParameter() throws MissingRequiredParameter {
        parameter.setProperty("host", "localhost");
        try {
            parameter.checkParameter();
            fail();
        } catch (MissingRequiredParameter e) {
            assertTrue(e.getMessage().contains("port"));
        }
        Properties defaults = new Properties();
        defaults.setProperty("port", "80");
        parameter.setDefaults(defaults);
        parameter.checkParameter();
    }

    public void testExtractProperties() {
        Properties pp = new Properties();
        pp.setProperty("int", "12");
        pp.setProperty("long", "12345678901");
        // The value is trimmed and divided by 100, so " 25 " gives 0.25f.
        pp.setProperty("percent", " 25 ");
        pp.setProperty("bool", "1");
        pp.setProperty("empty", "");
        pp.setProperty("bad", "x");

        assertEquals("12", Parameter.extractStringProperty(pp, "int", "d"));
        assertEquals(12, Parameter.extractIntegerProperty(pp, "int", 0));
        assertEquals(12345678901L, Parameter.extractLongProperty(pp, "long", 0));
        assertEquals(0.25f, Parameter.extractRatioFromPercentage(pp, "percent", 0), 0);
        assertTrue(Parameter.extractBoolProperty(pp, "bool", false));
        // Unparsable text gives false, not the default true, while an empty value further down
        // gives the default.
        assertFalse(Parameter.extractBoolProperty(pp, "bad", true));

        // A null Properties object gives the default for every lookup.
        assertEquals("d", Parameter.extractStringProperty(null, "int", "d"));
        assertEquals(7, Parameter.extractIntegerProperty(null, "int", 7));
        assertEquals(7, Parameter.extractIntegerProperty(pp, "empty", 7));
        assertTrue(Parameter.extractBoolProperty(pp, "empty", true));
        assertEquals(0.5f, Parameter.extractRatioFromPercentage(pp, "empty", 0.5f), 0);
        assertEquals(7, Parameter.extractIntegerProperty(pp, "bad", 7));
        assertEquals(7L, Parameter.extractLongProperty(pp, "bad", 7));
        assertEquals(0.5f, Parameter.extractRatioFromPercentage(pp, "bad", 0.5f), 0);
    }

    /**
     * Explicit values win over defaults, so "int" stays 1 despite the defaults 2 and "x"; a key
     * known only as a default, such as "count", reads as 3.
     */
    public void testDefaultsAndToString() {
        parameter.setIntProperty("int", 1);
        parameter.setIntDefault("int", 2);
        parameter.setIntDefault("count", 3);
        parameter.setBoolDefault("bool", true);
        parameter.setDefault("int", "x");
        parameter.setDefault("number", Integer.valueOf(4));
        InfoBlock infoBlock = new InfoBlock();
        parameter.setInfoBlock(infoBlock);

        assertEquals(1, parameter.getIntProperty("int"));
        assertEquals(3, parameter.getIntProperty("count"));
        assertTrue(parameter.getBoolProperty("bool", false));
        String text = parameter.toString();
        // Each entry is written as "key=value" plus a newline; a non-String value such as the
        // Integer 4 is followed by "# instanceof" and its simple class name, and the InfoBlock
        // comes last under INFO_BLOCK.
        assertTrue(text, text.contains("int=1\n"));
        assertTrue(text, text.contains("number=4\n# instanceof Integer\n"));
        assertTrue(text, text.endsWith("INFO_BLOCK=" + infoBlock + "\n# instanceof InfoBlock\n"));
    }

}
