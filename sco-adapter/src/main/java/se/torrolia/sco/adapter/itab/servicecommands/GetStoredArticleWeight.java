/*
 * Looks up the stored weight record for one entered barcode on the self-checkout and formats it as
 * text. execute reads the barcode from inputValues under the name declared in the constructor and
 * branches on whether the device API version is below 5.1. On older versions it copies barcode,
 * mean weight and standard deviation into the result map as strings; on 5.1 or later it keeps the
 * returned object in a field. getResult repeats the same version test to pick the matching
 * formatter, so execute must run before it and both calls rely on the version staying the same.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.pos.sco.adapter.type.StoredItemWeight;
import se.torrolia.pos.sco.adapter.type.StoredItemWeightV3Dot8;
import se.torrolia.pos.sco.adapter.type.WeightRange;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.Barcode;

/**
 * Service command for getting weight for a stored article.
 */
public class GetStoredArticleWeight extends ItabAdminCommand {

    /**
     * Input parameter name; the same string declares the input in the constructor and reads the
     * entered value back from inputValues in both execute paths.
     */
    private static final String BARCODE = "barcode";

    private static final LanguageResourceKey ITAB_MEAN_WEIGHT = new LanguageResourceKey("itab.mean.weight");

    private static final LanguageResourceKey ITAB_BARCODE = new LanguageResourceKey("itab.barcode");

    private static final LanguageResourceKey ITAB_RESULT_MEAN_WEIGHT = new LanguageResourceKey("itab.result.mean.weight");

    private static final LanguageResourceKey ITAB_RESULT_BARCODE = new LanguageResourceKey("itab.result.barcode");

    /**
     * Serves both as the result map key for the standard deviation and as the text key that
     * formats that value in getLegacyResult.
     */
    private static final LanguageResourceKey ITAB_RESULT_STANDARD_DEVIATION = new LanguageResourceKey("itab.result.standard.deviation");

    private static final LanguageResourceKey ITAB_RESULT_WEIGHT_RANGE = new LanguageResourceKey("itab.result.weight.range");

    private static final LanguageResourceKey ITAB_RESULT_WEIGHT_RANGE_MIN = new LanguageResourceKey("itab.result.weight.range.min");

    private static final LanguageResourceKey ITAB_RESULT_WEIGHT_RANGE_MAX = new LanguageResourceKey("itab.result.weight.range.max");

    private static final LanguageResourceKey ITAB_RESULT_NO_RANGES_AVAILABLE = new LanguageResourceKey("itab.result.no.ranges.available");

    /**
     * Set only by the 5.1-or-later path of execute and read only by getV51OrGreaterResult; on
     * older API versions it stays null and the result map is used instead.
     */
    private StoredItemWeightV3Dot8 storedItemWeightV51;

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public GetStoredArticleWeight(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.getstoredarticleweight");
        // Declares a single input, the barcode, whose entered value execute later reads under the
        // same BARCODE name.
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().with(BARCODE, new LanguageResourceKey("itab.servicecommand.barcode")).build();
    }

    /**
     * Get the stored weight by barcode for an article.
     * <p>
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        // Backwards compatibility for up to (but not including) v5.1
        if (sco.getItabApi().getItabApiVersion().compareTo(ItabApiVersion.INTERFACEVERSION_5_1) < 0) {
            executeLegacyCommand();
        } else {
            executeV51OrGreaterCommand();
        }

    }

    private void executeLegacyCommand() throws ScoTimeOutException, ScoNAKException {
        // Wraps the entered barcode text and asks the device API for its stored weight; a timeout
        // or NAK from the device propagates out of execute and leaves the result map without these
        // entries.
        StoredItemWeight storedItemWeight = sco.getItabApi().getStoredItemWeight(new Barcode(inputValues.get(BARCODE)));
        result.put(ITAB_RESULT_BARCODE, storedItemWeight.getBarcode());
        // Numbers are stored as strings because the result map holds string values, which
        // getLegacyResult passes straight into the text templates.
        result.put(ITAB_RESULT_MEAN_WEIGHT, String.valueOf(storedItemWeight.getMeanWeight()));
        result.put(ITAB_RESULT_STANDARD_DEVIATION, String.valueOf(storedItemWeight.getStandardDeviation()));
    }

    private void executeV51OrGreaterCommand() throws ScoTimeOutException, ScoNAKException {
        storedItemWeightV51 = sco.getItabApi().getStoredItemWeightV51(new Barcode(inputValues.get(BARCODE)));
    }

    /**
     * Formats the stored weight of an article into a string.
     */
    @Override
    public String getResult() {

        // Backwards compatibility for up to (but not including) v5.1
        if (sco.getItabApi().getItabApiVersion().compareTo(ItabApiVersion.INTERFACEVERSION_5_1) < 0) {
            // Same version test as in execute, so the formatter reads from whichever store execute
            // filled: the result map or the storedItemWeightV51 field.
            return this.getLegacyResult();
        } else {
            return this.getV51OrGreaterResult();
        }
    }

    private String getLegacyResult() {
        StringBuilder sb = new StringBuilder();
        sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_BARCODE, result.get(ITAB_RESULT_BARCODE))).append(LanguageUtil.newLine())
                .append(LanguageUtil.getString(getResourceBundle(), ITAB_MEAN_WEIGHT, result.get(ITAB_RESULT_MEAN_WEIGHT))).append(LanguageUtil.newLine())
                .append(LanguageUtil.getString(getResourceBundle(), ITAB_RESULT_STANDARD_DEVIATION, result.get(ITAB_RESULT_STANDARD_DEVIATION)));
        return sb.toString();
    }

    private String getV51OrGreaterResult() {
        StringBuilder sb = new StringBuilder();
        // The barcode line is followed by one extra empty line that separates it from the range
        // blocks below.
        sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_BARCODE, storedItemWeightV51.getBarcode())).append(LanguageUtil.newLine());

        sb.append(LanguageUtil.newLine());
        // Ranges are numbered from 1 for display: with two ranges the blocks are headed 1 and 2,
        // each followed by its min line, its max line and a blank line.
        int counter = 1;
        // A null range list prints the no-ranges text instead; an empty list prints nothing after
        // the barcode and blank line.
        if (storedItemWeightV51.getWeightRanges() != null) {
            for (WeightRange r : storedItemWeightV51.getWeightRanges()) {
                sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_RESULT_WEIGHT_RANGE, counter)).append(LanguageUtil.newLine());
                sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_RESULT_WEIGHT_RANGE_MIN, r.getMin())).append(LanguageUtil.newLine());
                sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_RESULT_WEIGHT_RANGE_MAX, r.getMax())).append(LanguageUtil.newLine());
                sb.append(LanguageUtil.newLine());
                counter++;
            }
        } else {
            sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_RESULT_NO_RANGES_AVAILABLE));
        }
        return sb.toString();
    }
}
