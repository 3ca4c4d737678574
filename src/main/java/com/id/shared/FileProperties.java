package com.id.shared;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 *
 * <p>Titel: FileProperties</p>
 * <p>Beschreibung: Hält die Properties der aktuell gewählten Datei</p>
 *
 */
public class FileProperties {

    /**
     * Pfad der aktuellen Datei, null solange keine gesetzt wurde.
     */
    private static String fileName;

    private static Properties properties = new Properties();

    /**
     *
     * @return Pfad der aktuellen Datei oder null
     */
    public static String getFileName() {
        return fileName;
    }

    /**
     * Wechselt zur angegebenen Datei und liest sie ein. Fehlt die Datei, sind
     * die Properties leer.
     *
     * @param name Pfad der Datei, relativ zum Arbeitsverzeichnis
     */
    public static void setFileName(String name) {
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(name)) {
            loaded.load(in);
        } catch (FileNotFoundException ex) {
            // keine Datei: leere Properties
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        fileName = name;
        properties = loaded;
    }

    /**
     *
     * @return Properties der aktuellen Datei
     */
    public static Properties current() {
        return properties;
    }

}
