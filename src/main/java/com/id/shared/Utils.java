package com.id.shared;

/**
 *
 * <p>Titel: Utils</p>
 * <p>Beschreibung: Allgemeine Hilfsmethoden</p>
 *
 */
public class Utils {

    /**
     * Wandelt "true"/"1" in TRUE und "false"/"0" in FALSE um (ohne Beachtung
     * der Groß-/Kleinschreibung).
     *
     * @param value Object
     * @return Boolean, null bei null oder einem anderen Wert
     */
    public static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        return null;
    }

}
