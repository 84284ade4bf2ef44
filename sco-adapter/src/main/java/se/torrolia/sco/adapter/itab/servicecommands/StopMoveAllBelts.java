package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Stop all belts command.
 */
public class StopMoveAllBelts extends ItabAdminCommand {

    /**
     * Key of the result entry.
     */
    private static final LanguageResourceKey RESULT_KEY = new LanguageResourceKey("itab.result");

    /**
     * The belts are stopped.
     */
    private static final LanguageResourceKey ITAB_BELTS_ARE_STOPPED = new LanguageResourceKey("itab.belts.are.stopped");

    /**
     * Unable to stop all belts.
     */
    private static final LanguageResourceKey ITAB_UNABLE_TO_STOP_BELTS = new LanguageResourceKey("itab.unable.to.stop.belts");

    /**
     * Creates a new instance of this service command type.
     *
     * @param sco            the SCO device to execute on
     * @param resourceBundle the current resource bundle
     */
    public StopMoveAllBelts(final ItabSelfCheckout sco, final ResourceBundle resourceBundle) {
        super(sco, resourceBundle);

        // The display name and parameters are inherited fields, so they are set only after the
        // superclass constructor has run.
        name = new LanguageResourceKey("itab.servicecommand.stopallbelts");

        // An empty map means the command asks the operator for no input before it runs.
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {

        // A false return stores the failure text. A timeout or NAK propagates instead and writes
        // no entry under RESULT_KEY.
        if (sco.getItabApi().stopMoveAllBelts()) {
            result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_BELTS_ARE_STOPPED));
        } else {
            result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(),ITAB_UNABLE_TO_STOP_BELTS));
        }
    }

    @Override
    public String getResult() {

        StringBuilder sb = new StringBuilder();

        // Only the single entry under RESULT_KEY is reported, followed by one line break.
        sb.append(result.get(RESULT_KEY)).append(LanguageUtil.newLine());

        return sb.toString();
    }
}
