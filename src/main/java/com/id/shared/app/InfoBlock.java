package com.id.shared.app;

/**
 *
 * <p>Titel: InfoBlock</p>
 * <p>Beschreibung: Informationsblock, den ein Parameter-Objekt mitführt</p>
 *
 */
public class InfoBlock {

}
