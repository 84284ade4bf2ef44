package se.torrolia.pos.sco.adapter.type;

import se.torrolia.sco.spi.type.Barcode;

/**
 * What the unit learned about an article, from a "Learned" message. The barcodes are null when not sent.
 */
public class ItemLearned {

    /**
     * The four flags are primitive and always true or false. Count, weight, picture and both
     * barcodes may be null.
     */
    private final boolean result;
    private final Barcode articleBarcode;
    private final Integer count;
    private final boolean nir;
    private final boolean vis;
    // The host's weight in kilograms; in this package the simple name Weight is the scale reading.
    private final se.torrolia.sco.spi.type.Weight weight;
    private final boolean lightCurtain;
    private final String picture;
    private final Barcode tunnelBarcode;

    /**
     * Four of the arguments are boolean and spread across the list, so swapping result, nir, vis
     * or lightCurtain still compiles.
     */
    public ItemLearned(boolean result, Barcode articleBarcode, Integer count, boolean nir, boolean vis,
            se.torrolia.sco.spi.type.Weight weight, boolean lightCurtain, String picture, Barcode tunnelBarcode) {
        this.result = result;
        this.articleBarcode = articleBarcode;
        this.count = count;
        this.nir = nir;
        this.vis = vis;
        this.weight = weight;
        this.lightCurtain = lightCurtain;
        this.picture = picture;
        this.tunnelBarcode = tunnelBarcode;
    }

    public boolean isResult() {
        return result;
    }

    public Barcode getArticleBarcode() {
        return articleBarcode;
    }

    public Integer getCount() {
        return count;
    }

    public boolean isNir() {
        return nir;
    }

    public boolean isVis() {
        return vis;
    }

    /**
     * Returns the host weight type, not the gram scale reading named Weight in this package.
     */
    public se.torrolia.sco.spi.type.Weight getWeight() {
        return weight;
    }

    public boolean isLightCurtain() {
        return lightCurtain;
    }

    public String getPicture() {
        return picture;
    }

    public Barcode getTunnelBarcode() {
        return tunnelBarcode;
    }

    @Override
    public String toString() {
        // The picture is left out, as it may be large.
        return "ItemLearned [result=" + result + ", articleBarcode=" + articleBarcode + ", count=" + count + ", nir="
                + nir + ", vis=" + vis + ", weight=" + weight + ", lightCurtain=" + lightCurtain + ", tunnelBarcode="
                + tunnelBarcode + "]";
    }
}
