package com.id.shared;

/**
 *
 * <p>Titel: MissingRequiredParameter</p>
 * <p>Beschreibung: Ein benötigter Parameter fehlt</p>
 *
 */
public class MissingRequiredParameter extends Exception {

    /**
     *
     * @param key Schlüssel des fehlenden Parameters
     */
    public MissingRequiredParameter(String key) {
        super("Missing required parameter: " + key);
    }

}
