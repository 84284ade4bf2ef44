package se.torrolia.pos.peripheralservice.core.models;

/**
 * Barcode returned from scanner.
 */
public interface Barcode {

    /**
     * Raw decoded content as reported by the scanner.
     */
    public String getData();

    public DefaultBarcode.CodeType getType();

}
