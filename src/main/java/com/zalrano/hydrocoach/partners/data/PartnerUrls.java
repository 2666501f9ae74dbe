/*
 * Fills the pattern's %s with the language, e.g. "partners_%s.json" and "de" give
 * "partners_de.json".
 */
package com.zalrano.hydrocoach.partners.data;

/**
 * The address of a recommendations file in the given language (the pattern's %s).
 */
public class PartnerUrls {

    public static String getUrl(String pattern, String language) {
        return String.format(pattern, language);
    }
}
