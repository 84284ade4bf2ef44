package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Service command for moving all belts.
 */
public class MoveAllBelts extends ItabAdminCommand {

    private static final LanguageResourceKey ITAB_BELTS_ARE_MOVING = new LanguageResourceKey("itab.belts.are.moving");

    private static final LanguageResourceKey RESULT_KEY = new LanguageResourceKey("itab.result");

    private static final LanguageResourceKey ITAB_UNABLE_TO_MOVE_BELTS = new LanguageResourceKey("itab.unable.to.move.belts");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public MoveAllBelts(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.moveallbelts");
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    /**
     * Returns if it was possible to move all belts.
     * <p>
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        // The message is resolved from the bundle here, at execute time, and getResult only prints
        // the stored text.
        if (sco.getItabApi().moveAllBelts()) {
            this.result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_BELTS_ARE_MOVING));
        } else {
            this.result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_UNABLE_TO_MOVE_BELTS));
        }
    }

    /**
     * Formats a string whether it was possible to move all belts.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();
        // Before execute, the stored result is null and this appends the text "null".
        sb.append(result.get(RESULT_KEY)).append(LanguageUtil.newLine());
        return sb.toString();
    }
}
