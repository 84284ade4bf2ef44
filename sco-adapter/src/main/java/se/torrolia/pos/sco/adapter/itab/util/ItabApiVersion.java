package se.torrolia.pos.sco.adapter.itab.util;

import java.math.BigDecimal;

/**
 * The ITAB interface versions the adapter knows. The constants are declared in version order, so compareTo
 * orders them by version: 1.10 comes after 1.9, although 1.10 is less than 1.9 as a decimal number.
 */
public enum ItabApiVersion {
    /**
     * New constants must be inserted at their place in version order, not appended at the end, or
     * compareTo will order them wrongly.
     */
    INTERFACEVERSION_1_8("1.8"),
    INTERFACEVERSION_1_9("1.9"),
    INTERFACEVERSION_1_10("1.10"),
    INTERFACEVERSION_2_0("2.0"),
    INTERFACEVERSION_3_0("3.0"),
    INTERFACEVERSION_3_1("3.1"),
    INTERFACEVERSION_3_3("3.3"),
    INTERFACEVERSION_3_5("3.5"),
    INTERFACEVERSION_3_6("3.6"),
    INTERFACEVERSION_3_7("3.7"),
    INTERFACEVERSION_3_8("3.8"),
    INTERFACEVERSION_4_0("4.0"),
    INTERFACEVERSION_5_0("5.0"),
    INTERFACEVERSION_5_1("5.1"),
    INTERFACEVERSION_8_6("8.6");

    private final String versionString;

    ItabApiVersion(String versionString) {
        this.versionString = versionString;
    }

    /**
     * The version as written, e.g. "1.10".
     */
    public String getVersionString() {
        return versionString;
    }

    /**
     * The version for the interface_version element; it keeps its scale, so 1.10 is written as 1.10.
     */
    public BigDecimal getVersionBigDecimal() {
        // The scale matters for equals: new BigDecimal("1.10") is not equal to new
        // BigDecimal("1.1"), although compareTo gives 0.
        return new BigDecimal(versionString);
    }

    /**
     * The version written as the text, e.g. "4.0".
     *
     * @throws IllegalArgumentException if the text names no known version
     */
    public static ItabApiVersion fromString(String version) {
        // Surrounding spaces are ignored, so " 4.0 " finds 4.0. But "1.1" does not find 1.10, and
        // null throws NullPointerException.
        for (ItabApiVersion apiVersion : values()) {
            if (apiVersion.versionString.equals(version.trim())) {
                return apiVersion;
            }
        }
        throw new IllegalArgumentException("Unknown ITAB interface version: " + version);
    }
}
