/*
 * Runs a control-scale reset (tare) on a self-checkout device and reports the outcome as localized
 * text. The constructor declares no input parameters and picks a display name by device model;
 * execute calls the device API's tare and stores a success or failure message under one result
 * key; getResult returns that stored message plus a newline. execute should run before getResult,
 * since only execute writes the entry getResult reads.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Reset the control scale.
 */
public class Tare extends ItabAdminCommand {

    /**
     * Key of the result entry.
     */
    private static final LanguageResourceKey RESULT_KEY = new LanguageResourceKey("itab.result");

    /**
     * Control scale reset.
     */
    private static final LanguageResourceKey ITAB_CONTROL_SCALE_RESET = new LanguageResourceKey("itab.control.scale.reset");

    /**
     * Unable to reset control scale.
     */
    private static final LanguageResourceKey ITAB_UNABLE_TO_RESET_CONTROL_SCALE = new LanguageResourceKey("itab.unable.to.reset.control.scale");

    /**
     * Creates a new instance of this service command type.
     *
     * @param sco            the SCO device
     * @param resourceBundle the current resource bundle
     */
    public Tare(final ItabSelfCheckout sco, final ResourceBundle resourceBundle) {

        super(sco, resourceBundle);

        // The command takes no input from the operator, so an empty map is set.
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();

        switch (sco.getItabModel()) {

            case TWINFLOW:
                name = new LanguageResourceKey("itab.servicecommand.resetcontrolscale.tf");
                break;
            case EASYFLOW:
                name = new LanguageResourceKey("itab.servicecommand.resetcontrolscale.ef");
                break;
            case MOVEFLOW:
                name = new LanguageResourceKey("itab.servicecommand.resetcontrolscale.mf");
                break;
            // Any other model gets no name assigned here, so name keeps whatever value the
            // superclass left.
            default:
                break;
        }
    }

    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {

        // A false return selects the failure message; a timeout or NAK propagates as an exception
        // and writes no result entry.
        if (sco.getItabApi().tare()) {
            result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_CONTROL_SCALE_RESET));
        } else {
            result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_UNABLE_TO_RESET_CONTROL_SCALE));
        }
    }

    @Override
    public String getResult() {

        StringBuilder sb = new StringBuilder();

        // Only the single entry stored by execute is shown, on its own line.
        sb.append(result.get(RESULT_KEY)).append(LanguageUtil.newLine());

        return sb.toString();
    }
}
