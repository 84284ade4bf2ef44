/*
 * Checks that version strings parse to the enum constants and that the constants are declared in
 * numeric order of major number, then minor number.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ItabApiVersionTest {

    @Test
    void parsesVersions() {
        assertEquals(ItabApiVersion.INTERFACEVERSION_4_0, ItabApiVersion.fromString("4.0"));
        assertEquals(ItabApiVersion.INTERFACEVERSION_1_10, ItabApiVersion.fromString(" 1.10 "));
        // The decimal keeps its trailing zero, so 1.10 stays distinct in scale from 1.1.
        assertEquals("1.10", ItabApiVersion.INTERFACEVERSION_1_10.getVersionBigDecimal().toPlainString());
        assertThrows(IllegalArgumentException.class, () -> ItabApiVersion.fromString("9.9"));
        // A bare major number such as 4 matches no constant and is rejected, just like the unknown
        // 9.9.
        assertThrows(IllegalArgumentException.class, () -> ItabApiVersion.fromString("4"));
    }

    @Test
    void ordersByVersion() {
        // Enum compareTo follows declaration order, so 1.10 sorts after 1.9 here even though 1.10
        // is the smaller decimal.
        assertTrue(ItabApiVersion.INTERFACEVERSION_1_10.compareTo(ItabApiVersion.INTERFACEVERSION_1_9) > 0);
        assertTrue(ItabApiVersion.INTERFACEVERSION_5_0.compareTo(ItabApiVersion.INTERFACEVERSION_5_1) < 0);
        ItabApiVersion[] versions = ItabApiVersion.values();
        // Walks the declaration order pair by pair, comparing the parts as integers; for example
        // 1.9 followed by 1.10 passes because 9 is less than 10.
        for (int i = 1; i < versions.length; i++) {
            String[] before = versions[i - 1].getVersionString().split("\\.");
            String[] after = versions[i].getVersionString().split("\\.");
            int major = Integer.compare(Integer.parseInt(before[0]), Integer.parseInt(after[0]));
            int minor = Integer.compare(Integer.parseInt(before[1]), Integer.parseInt(after[1]));
            assertTrue(major < 0 || major == 0 && minor < 0, versions[i - 1] + " before " + versions[i]);
        }
    }
}
