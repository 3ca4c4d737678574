/*
 * Holds factory parameters as a Properties table whose subclasses name the required keys;
 * checkParameter must pass before the values are trusted to be present. The typed getters read a
 * stored value, parse it, and fall back to Utils.toBoolean or the caller's default instead of
 * failing unless throwException is set. The static extract helpers do the same parsing on any
 * plain Properties object, and toString lists every entry plus the separately held info block.
 */
package com.id.shared;

import com.id.shared.app.InfoBlock;
import com.id.shared.app.util.TextUtils;

import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>Titel: Parameter</p>
 * 
 * <p>Beschreibung: Parameter-Beinhalter für Factory</p>
 * 
 */
public abstract class Parameter extends java.util.Properties {

    /**
     * Kept outside the key/value table, so it is not a property, is skipped by Java serialization,
     * and appears in toString only through the INFO_BLOCK line.
     */
    private transient InfoBlock infoBlock;

    public InfoBlock getInfoBlock() {
        return infoBlock;
    }

    public void setInfoBlock(InfoBlock infoBlock) {
        this.infoBlock = infoBlock;
    }

    public Parameter() {
        super();
    }

    /**
     * Uses getProperty, so a key found only in the defaults set by setDefaults counts as present,
     * while a key whose value is not a String counts as missing; the first missing key in array
     * order is reported.
     */
    public void checkParameter() throws MissingRequiredParameter {

        String[] requiredKeys = getRequiredParameter();

        for (int i = 0; i < requiredKeys.length; i++) {

            if (getProperty(requiredKeys[i]) == null) {
                throw new MissingRequiredParameter(requiredKeys[i]);
            }

        }
    }


    public abstract String[] getRequiredParameter();

    public Object setIntProperty(String key, int property) {
        return setProperty(key, String.valueOf(property));
    }

    public int getIntProperty(String key, int defaultValue) {
        return getIntProperty(key, defaultValue, false);
    }

    /**
     * Bounds are inclusive; an out-of-range value yields defaultValue unchecked, e.g. min 1, max
     * 10, stored "20" returns defaultValue even if it is 0.
     */
    public int getIntProperty(String key, int defaultValue, int min, int max) {

        int value = getIntProperty(key, defaultValue, false);

        if (value < min || value > max) {
            value = defaultValue; // out of range
        }

        return value;

    }


    /**
     * Reads with get(), so keys that exist only in the defaults table are ignored; a value such as
     * "1.5" fails parseInt and then goes through Utils.toBoolean, mapping true/false to 1/0.
     */
    public int getIntProperty(String key, int defaultValue, boolean throwException) {

        Object obj = null;
        int result;

        try {
           obj = get(key);

           if (obj == null) {
              return defaultValue;
           }

           result = Integer.parseInt(obj.toString());
        } catch (Exception e) {

            if (throwException) {
                // Only runtime exceptions can arise here, e.g. NumberFormatException from parseInt
                // or a NullPointerException from get(null), so the cast holds.
                throw (RuntimeException) e;
            }

            Boolean b = Utils.toBoolean(obj);

            if (b != null) {
               result = b.booleanValue() ? 1 : 0;
            } else {
                result = defaultValue;    
            }


        }

        return result;
    }


    /**
     * Wandelt Properties in Integer-Wert um
     *
     * @param key Schlüssel, dessen Wert als Integer gewandelt werden soll
     * @return int, -1 wenn Key nicht existiert
     */
    public int getIntProperty(String key) {
        return getIntProperty(key, -1, false);
    }

    public int getIntProperty(String key, boolean throwException) {
        return getIntProperty(key, -1, throwException);
    }



    /**
     * Schreibt Double-Wert
     *
     * @param key Schlüssel
     * @param property double
     * @return Object
     */
    public Object setDoubleProperty(String key, double property) {
        return setProperty(key, Double.toString(property));
    }

    /**
     * Liest Double-Wert
     *
     * @param key Schlüssel
     * @return double, 0.0 falls Key nicht existiert
     *
     * Beispiel:
     *
     * <code>
     * parameterObject.getDoubleProperty("Key");
     * </code>
     */
    public double getDoubleProperty(String key) {
        return getDoubleProperty(key, false);
    }


    public double getDoubleProperty(String key, boolean throwException) {
        return getDoubleProperty(key, 0, throwException);
    }

    public double getDoubleProperty(String key, double defaultValue) {
        return getDoubleProperty(key, defaultValue, false);
    }

    public double getDoubleProperty(String key, double defaultValue, boolean throwException) {

        // Checked first because Hashtable.get(null) throws a NullPointerException.
        if (key == null) {
            if (throwException) {
                throw new IllegalArgumentException("Key == null");
            } else {
                return defaultValue;
            }
        }

        Object obj = get(key);

        if (obj == null) {
            return defaultValue;
        }

        String strResult;

        try {
            strResult = obj.toString();
        } catch (RuntimeException e) {
            if (throwException) {
                throw e;
            }

            return defaultValue;
        }

        if (strResult == null) {
           return defaultValue;
        }

        try {
            return Double.parseDouble(strResult);
        } catch (NumberFormatException e1) {

          // Retries with commas as decimal separators, so "3,5" becomes 3.5; "1,234,5" becomes
          // "1.234.5" and still fails.
          try {
            strResult = strResult.replaceAll(",",".");
            return Double.parseDouble(strResult);
          } catch (Exception e) {

            if (throwException) {
              // Rethrows the exception from the first parse, not the one from the comma retry.
              throw e1;
            }

            Boolean b = Utils.toBoolean(obj);

            if (b != null) {
               return b.booleanValue() ? 1 : 0;
            }

            return defaultValue;
          }
        }
    }

  /**
   * @param key String
   * @param property boolean
   * @return Object
   */

   public Object setBoolProperty(String key, boolean property) {
      // Stores "1" or "0", which the static toBoolean below accepts as true and false.
      return setProperty(key, property ? "1" : "0");
   }

   /**
    * def is used only when Utils.toBoolean gives null for the stored value.
    */
   public boolean getBoolProperty(String key, boolean def) {
       Boolean result = getBoolProperty(key);

       if (result != null) {
           return result.booleanValue();
       } else {
           return def;
       }
   }

   public Boolean getBoolProperty(String key) {
      return Utils.toBoolean(get(key));
   }

    public long getLongProperty(String key, long defaultValue) {
        return getLongProperty(key, defaultValue, false);
    }

    /**
     * Same flow as the int reader: null value gives defaultValue, unparsable text tries
     * Utils.toBoolean, and throwException rethrows instead.
     */
    public long getLongProperty(String key, long defaultValue, boolean throwException) {
        Object obj = null;
        long result;

        try {
           obj = get(key);

           if (obj == null) {
              return defaultValue;
           }

           result = Long.parseLong(obj.toString());
        } catch (Exception e) {

            if (throwException) {
                throw (RuntimeException) e;
            }

            Boolean b = Utils.toBoolean(obj);

            if (b != null) {
               result = b.booleanValue() ? 1 : 0;
            } else {
                result = defaultValue;
            }
        }

        return result;
    }

    public Object setLongProperty(String key, long l) {
        return setProperty(key, Long.toString(l));
    }

    public String toString() {
       StringBuilder stringBuilder = new StringBuilder();
       appendTo(stringBuilder);
       return stringBuilder.toString();
   }

   /**
    * propertyNames also lists keys from the defaults table, but get() looks only at this table, so
    * default-only entries come back null and are left out; non-String values get an extra marker
    * line naming their class.
    */
   protected void appendTo(StringBuilder stringBuilder) {

       Enumeration enumeration = propertyNames();

       while (enumeration.hasMoreElements()) {

           String key = (String) enumeration.nextElement();

           Object value = get(key);

           if (value != null) {
               stringBuilder.append(key).append("=").append(value);

               if (!(value instanceof String)) {
                  stringBuilder.append("\n# instanceof ").
                        append(value.getClass().getSimpleName());
               }

               stringBuilder.append("\n");
           }
       }

       if (infoBlock != null) {
           stringBuilder.append("INFO_BLOCK").append("=").
               append(infoBlock);
           stringBuilder.append("\n# instanceof ").
               append(InfoBlock.class.getSimpleName()).append("\n");
       }

   }
   
   public static String extractStringProperty(Properties pp, String key, String defaultValue) {
       
       if (pp == null) {
           return defaultValue;
       }
       
       // The catch turns any failure of the lookup, such as a null key, into defaultValue.
       try {
           return pp.getProperty(key, defaultValue);
       } catch (Exception ex) {
           return defaultValue;
       }
   }
   
   public static int extractIntegerProperty(Properties pp, String key, int defaultValue) {

      if (pp == null) {
          return defaultValue;
      }
      
      String stringProp = pp.getProperty(key);

      // No trimming is done, so " 5" fails parseInt and yields defaultValue.
      if (stringProp == null || TextUtils.isEmpty(stringProp)) {
        return defaultValue;
      }

      try {
         return Integer.parseInt(stringProp);
      }
      catch (NumberFormatException ex) {
         return defaultValue;
      }
   }
   
   public static float extractRatioFromPercentage(Properties pp, String key, float defaultValue) {
       
       if (pp == null) {
           return defaultValue;
       }
       String prop = pp.getProperty(key);
       if (TextUtils.isEmpty(prop)) {
           return defaultValue;
       }
       
       // The text is trimmed and divided by 100, e.g. "25" gives 0.25 and "150" gives 1.5; no
       // range is enforced.
       try {
           return Float.parseFloat(prop.trim()) / 100f;
       } catch (NumberFormatException ex) {
           return defaultValue;
       }
   }
   

   /**
    * Only "true" or "1", in any case, count as true; every other string, e.g. "yes", gives false.
    */
   private static boolean toBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
   }

   public static boolean extractBoolProperty(Properties pp, String key,
                                             boolean defaultValue) {

      if (pp == null) {
          return defaultValue;
      }

      String s = pp.getProperty(key);

      if (s == null || TextUtils.isEmpty(s)) {
         return defaultValue;
      }

      // A present but unrecognised value gives false rather than defaultValue.
      return toBoolean(s);

   }

   public static long extractLongProperty(Properties pp, String key, long defaultValue) {

      if (pp == null) {
          return defaultValue;
      }

      String s = pp.getProperty(key);

      if (s == null || TextUtils.isEmpty(s)) {
         return defaultValue;
      }

      try {
         return Long.parseLong(s);
      }
      catch (NumberFormatException ex) {
         return defaultValue;
      }
   }

   public void setBoolDefault(String key, boolean defaultValue) {
       // containsKey checks only this table, so a key set just in the defaults table is still
       // written here.
       if (!containsKey(key)) {
           setBoolProperty(key, defaultValue);
       }
   }

   public void setDefault(String key, Object obj) {

       if (!containsKey(key)) {
            // A null obj is skipped because a Hashtable rejects null values.
            if (obj != null) {
                put(key, obj);
            }
       }
   }

   public void setIntDefault(String key, int defaultValue) {
       if (!containsKey(key)) {
           setIntProperty(key, defaultValue);
       }
   }

   public void setDefaults(Properties parameter) {
       // Replaces the inherited defaults table, which getProperty and propertyNames consult but
       // the typed getters, which use get(), do not.
       this.defaults = parameter;
   }

   public Properties getDefaults() {
       return this.defaults;
   }

}
