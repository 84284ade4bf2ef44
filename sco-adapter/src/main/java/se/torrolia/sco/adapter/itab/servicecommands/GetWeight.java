/*
 * Reads the current scale weights from the self-checkout and formats them as text. The constructor
 * picks the command's display name from the device model. execute stores scale 1 and, except on
 * the MOVEFLOW model, scale 2 in the result map. getResult prints one line per scale, using the
 * same model test so that both methods agree on which scales exist.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.type.Weight;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Service command for getting weight.
 */
public class GetWeight extends ItabAdminCommand {

    private static final LanguageResourceKey ITAB_WEIGHT1 = new LanguageResourceKey("itab.weight1");

    private static final LanguageResourceKey ITAB_WEIGHT2 = new LanguageResourceKey("itab.weight2");

    private static final LanguageResourceKey ITAB_CONTROL_SCALE = new LanguageResourceKey("itab.control.scale");

    private static final LanguageResourceKey ITAB_WEIGHT_SCALE2 = new LanguageResourceKey("itab.weight.scale2");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public GetWeight(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        // Each listed model gets its own display name; any other model leaves name as the
        // superclass constructor set it.
        switch (sco.getItabModel()) {
            case TWINFLOW:
                name = new LanguageResourceKey("itab.servicecommand.getscaleweight.tf");
                break;
            case EASYFLOW:
                name = new LanguageResourceKey("itab.servicecommand.getscaleweight.ef");
                break;
            case MOVEFLOW:
                name = new LanguageResourceKey("itab.servicecommand.getscaleweight.mf");
                break;
            default:
                break;
        }
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    /**
     * Get both scale 1 and 2 weights.
     * <p>
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        Weight scaleWeight = sco.getItabApi().getWeight();
        // Weights are stored as strings because getResult reads them back only to place them in
        // text.
        result.put(ITAB_WEIGHT1, String.valueOf(scaleWeight.getWeightScale1()));
        // Moveflow has no second scale weight
        if (!sco.getItabModel().equals(ItabModel.MOVEFLOW)) {
            result.put(ITAB_WEIGHT2, String.valueOf(scaleWeight.getWeightScale2()));
        }
    }

    /**
     * Formats the weight from control scale and packing scale into a string.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();

        String weight1 = result.get(ITAB_WEIGHT1);
        // Shows "-" when no value was stored, for instance when getResult runs before execute or
        // after execute failed.
        weight1 = weight1 != null ? weight1 : "-";
        sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_CONTROL_SCALE, weight1)).append(LanguageUtil.newLine());

        // Moveflow has no second scale weight
        if (!sco.getItabModel().equals(ItabModel.MOVEFLOW)) {
            // Reached under the same MOVEFLOW test as in execute, so the second line appears only
            // for models where a second weight was read.
            String weight2 = result.get(ITAB_WEIGHT2);
            weight2 = weight2 != null ? weight2 : "-";
            sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_WEIGHT_SCALE2, weight2)).append(LanguageUtil.newLine());
        }
        return sb.toString();
    }

}
