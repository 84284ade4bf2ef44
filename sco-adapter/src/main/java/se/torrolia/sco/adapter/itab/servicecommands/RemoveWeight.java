/*
 * Deletes the stored weight for one entered barcode on the self-checkout and reports the outcome
 * as text. execute records the barcode and, only when the removal succeeds, a marker entry.
 * getResult picks the success or failure message by whether that marker is present, so execute
 * must run first.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.Barcode;

/**
 * Service command for removing weight.
 */
public class RemoveWeight extends ItabAdminCommand {

    /**
     * Input parameter name, used both to declare the input and to read the entered barcode back in
     * execute.
     */
    private static final String BARCODE_PARAM = "barcode";

    private static final LanguageResourceKey REMOVED_KEY = new LanguageResourceKey("itab.removed");

    private static final LanguageResourceKey BARCODE = new LanguageResourceKey("itab.barcode");

    private static final LanguageResourceKey ITAB_ARTICLE_WEIGHT_REMOVED = new LanguageResourceKey("itab.article.weight.removed");

    private static final LanguageResourceKey ITAB_UNABLE_TO_REMOVE_ARTICLE = new LanguageResourceKey("itab.unable.to.remove.article");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public RemoveWeight(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.removeweight");
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().with(BARCODE_PARAM, new LanguageResourceKey("itab.servicecommand.barcode")).build();
    }

    /**
     * Remove weight for an article.
     *
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        boolean removed = sco.getItabApi().removeWeight(new Barcode(inputValues.get(BARCODE_PARAM)));
        // The barcode is recorded whatever the outcome, so both the success and the failure
        // message can name it.
        result.put(BARCODE, inputValues.get(BARCODE_PARAM));
        // A false outcome stores nothing under REMOVED_KEY; getResult treats the missing entry as
        // failure.
        if (removed) {
            result.put(REMOVED_KEY, String.valueOf(removed));
        }
    }

    /**
     * Formats whether barcode was able to be removed into a string.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();
        if (result.get(REMOVED_KEY) != null) {
            // The localized text is used as the format pattern with the barcode as its argument,
            // so the bundle entry needs a matching placeholder to show the barcode.
            sb.append(String.format(LanguageUtil.getString(getResourceBundle(), ITAB_ARTICLE_WEIGHT_REMOVED), result.get(BARCODE)));
        } else {
            sb.append(String.format(LanguageUtil.getString(getResourceBundle(), ITAB_UNABLE_TO_REMOVE_ARTICLE), result.get(BARCODE)));
        }
        return sb.toString();
    }

}
