package com.id.shared;

/**
 *
 * <p>Titel: HealthUtils</p>
 * <p>Beschreibung: Kennzahlen zum Zustand der laufenden JVM</p>
 *
 */
public class HealthUtils {

    /**
     *
     * @return belegter Heap als Anteil am maximalen Heap (0.0 bis 1.0)
     */
    public static double getHeapUsage() {
        Runtime runtime = Runtime.getRuntime();
        return (double) (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
    }

}
