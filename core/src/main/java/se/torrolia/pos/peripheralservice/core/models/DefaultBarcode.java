/*
 * Holds one scanned barcode as its data string and a CodeType, a fixed set of named symbologies
 * with numeric indexes that can be looked up by name.
 */
package se.torrolia.pos.peripheralservice.core.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Default barcode for the returned barcodes.
 */
public class DefaultBarcode implements Barcode {

    private String data;
    private CodeType codeType;

    /**
     * Constructor with data and code type.
     * 
     * @param data the data
     * @param codeType the type
     */
    public DefaultBarcode(String data, CodeType codeType) {
        this.data = data;
        this.codeType = codeType;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public CodeType getType() {
        return codeType;
    }

    /**
     * Barcode type.
     */
    public static final class CodeType {

        /**
         * Must be declared before the constants: static initializers run in textual order and each
         * constructor below registers itself here, so a later declaration would leave the map null
         * during registration.
         */
        private static Map<String, CodeType> types = new HashMap<>();

        public static final CodeType UPC_A = new CodeType("UPC_A", 101);
        public static final CodeType UPC_E = new CodeType("UPC_E", 102);
        public static final CodeType EAN_8 = new CodeType("EAN_8", 103);
        public static final CodeType EAN_13 = new CodeType("EAN_13", 104);
        public static final CodeType INTERLEAVED_2_5 = new CodeType("INTERLEAVED_2_5", 106);
        public static final CodeType CODABAR = new CodeType("CODABAR", 107);
        public static final CodeType CODE_39 = new CodeType("CODE_39", 108);
        public static final CodeType CODE_93 = new CodeType("CODE_93", 109);
        public static final CodeType CODE_128 = new CodeType("CODE_128", 110);
        public static final CodeType EAN_128 = new CodeType("EAN_128", 120);
        public static final CodeType RSS_14 = new CodeType("RSS_14", 131);
        public static final CodeType PDF_417 = new CodeType("PDF_417", 201);
        public static final CodeType QR_CODE = new CodeType("QR_CODE", 250);

        private String name;
        /**
         * Indexes are not contiguous (there is no 105) and play no part in lookup; only the name
         * does.
         */
        public final int index;

        private CodeType(String name, int index) {
            this.name = name;
            this.index = index;

            // Registered under the exact upper-case name, which is what fromName looks up after
            // upper-casing its input.
            types.put(name, this);
        }

        /**
         * Case-insensitive because the input is upper-cased first: "qr_code" resolves to QR_CODE.
         * An unknown name throws IllegalArgumentException, and a null name fails on toUpperCase
         * with a NullPointerException.
         */
        public static CodeType fromName(String name) {
            CodeType type = types.get(name.toUpperCase());
            if (type == null) {
                throw new IllegalArgumentException("no such type: " + name);
            }
            return type;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
