package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Service command for getting last error and last abuse.
 */
public class GetLastErrorAndAbuse extends ItabAdminCommand {

    private static final LanguageResourceKey ITAB_LAST_ERROR_EVENT = new LanguageResourceKey("itab.last.error.event");

    private static final LanguageResourceKey ITAB_LAST_ABUSE_EVENT = new LanguageResourceKey("itab.last.abuse.event");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public GetLastErrorAndAbuse(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.getlasterror");
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    /**
     * Nothing is fetched here; getResult reads the last error and abuse events straight from the
     * sco when it is called.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        // No implementation needed
    }

    /**
     * Formats the information for last error and last abuse to a string.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();
        // The two entries are separated by two platform line separators, leaving one blank line
        // between them.
        sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_LAST_ERROR_EVENT, sco.getLastErrorEvent()))
                .append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
        sb.append(LanguageUtil.getString(getResourceBundle(), ITAB_LAST_ABUSE_EVENT, sco.getLastAbuseEvent()));
        return sb.toString();
    }

}
