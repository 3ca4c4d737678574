package com.id.shared.app.util;

/**
 *
 * <p>Titel: TextUtils</p>
 * <p>Beschreibung: Hilfsmethoden für Texte</p>
 *
 */
public class TextUtils {

    /**
     *
     * @param text String
     * @return true, wenn der Text null oder leer ist
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

}
