package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Service command for moving divider arm.
 */
public class MoveDividerArm extends ItabAdminCommand {

    private static final LanguageResourceKey ITAB_MOVING_DIVIDER_ARM = new LanguageResourceKey("itab.moving.divider.arm");

    private static final LanguageResourceKey ITAB_UNABLE_TO_MOVE_DIVIDER_ARM = new LanguageResourceKey("itab.unable.to.move.divider.arm");

    private static final LanguageResourceKey RESULT_KEY = new LanguageResourceKey("itab.result");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public MoveDividerArm(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.movedividerarm");
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    /**
     * Move the divider arm.
     * <p>
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        // The message is resolved from the bundle here, at execute time, and getResult only prints
        // the stored text.
        if (sco.getItabApi().moveDividerArm()) {
            this.result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_MOVING_DIVIDER_ARM));
        } else {
            this.result.put(RESULT_KEY, LanguageUtil.getString(getResourceBundle(), ITAB_UNABLE_TO_MOVE_DIVIDER_ARM));
        }
    }

    /**
     * Formats a string whether the divider arm was moved successfully.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();
        // Before execute, the stored result is null and this appends the text "null".
        sb.append(result.get(RESULT_KEY)).append(LanguageUtil.newLine());
        return sb.toString();
    }
}
