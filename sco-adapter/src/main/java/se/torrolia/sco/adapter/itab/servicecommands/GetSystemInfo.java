/*
 * Collects descriptive data about the self-checkout and formats it as an aligned text report.
 * execute stores the system type, driver version and database, plus mode and session state when a
 * state object is returned, in the result map keyed by text keys. getResult prints every stored
 * entry as a label and value row, then a row telling whether the system is blocked, then the
 * values of the device's status map one per line.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.util.Map;
import java.util.ResourceBundle;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SystemInfo;
import se.torrolia.sco.adapter.itab.ItabAdminCommand;
import se.torrolia.sco.adapter.itab.ItabSelfCheckout;
import se.torrolia.sco.adapter.itab.LanguageUtil;
import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * Service command for getting the system info.
 */
public class GetSystemInfo extends ItabAdminCommand {

    /**
     * Left-justifies the localized label in a 20-character column before the value; a label "Mode"
     * becomes "Mode" plus 16 spaces, a separating space, then the value, while labels longer than
     * 20 are not cut and push the value right.
     */
    private static final String COLUMN_FORMAT = "%-20s %s";

    private static final LanguageResourceKey ITAB_SYSTEM_TYPE = new LanguageResourceKey("itab.system.type");

    private static final LanguageResourceKey ITAB_DRIVER_VERSION = new LanguageResourceKey("itab.driver.version");

    private static final LanguageResourceKey ITAB_DATABASE = new LanguageResourceKey("itab.database");

    private static final LanguageResourceKey ITAB_MODE = new LanguageResourceKey("itab.mode");

    private static final LanguageResourceKey ITAB_SESSION_STATE = new LanguageResourceKey("itab.session.state");

    private static final LanguageResourceKey ITAB_SYSTEM_BLOCKED = new LanguageResourceKey("itab.system.blocked");

    /**
     * Default constructor.
     *
     * @param sco
     *            the sco
     * @param bundle
     *            the language resource bundle
     */
    public GetSystemInfo(ItabSelfCheckout sco, ResourceBundle bundle) {
        super(sco, bundle);
        name = new LanguageResourceKey("itab.servicecommand.getsysteminfo");
        inputParameters = ItabSelfCheckout.MapBuilder.newHashMap().build();
    }

    /**
     * Get the system info.
     * <p>
     * Service command ends after execution.
     */
    @Override
    public void execute() throws ScoTimeOutException, ScoNAKException {
        SystemInfo systemInfo = sco.getItabApi().getSystemInfo();
        result.put(ITAB_SYSTEM_TYPE, systemInfo.getSystemType());
        result.put(ITAB_DRIVER_VERSION, systemInfo.getDriverVersion());
        result.put(ITAB_DATABASE, systemInfo.getDatabase());
        ScoState scoState = sco.getItabApi().getScoState();
        // Mode and session state are added only when a state is available, so otherwise the report
        // simply has no rows for them.
        if (scoState != null) {
            result.put(ITAB_MODE, scoState.getScoMode().toString());
            result.put(ITAB_SESSION_STATE, scoState.getSessionState().toString());
        }
    }

    /**
     * Formats the system information into a string.
     */
    @Override
    public String getResult() {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<LanguageResourceKey, String> entry : result.entrySet()) {
            // Each map key doubles as the text key for its label; rows appear in the result map's
            // iteration order.
            String row = String.format(COLUMN_FORMAT, LanguageUtil.getString(getResourceBundle(), entry.getKey()), entry.getValue());
            sb.append(row).append(LanguageUtil.newLine());
        }
        sb.append(LanguageUtil.newLine());
        // The boolean becomes the key "true" or "false", so the bundle needs entries under those
        // names to show the blocked state as text.
        String row = String.format(COLUMN_FORMAT, LanguageUtil.getString(getResourceBundle(), ITAB_SYSTEM_BLOCKED), LanguageUtil
                .getString(getResourceBundle(), new LanguageResourceKey(String.valueOf(sco.isSystemBlocked()))));
        sb.append(row).append(LanguageUtil.newLine())
                .append(LanguageUtil.newLine());

        // Together with the two newlines after the blocked row, these leave three empty lines
        // before the status section.
        sb.append(LanguageUtil.newLine())
                .append(LanguageUtil.newLine());
        Map<String, String> systemStatus = sco.getSystemStatus();
        // Only the status values are printed; the map keys are not shown.
        for (Map.Entry<String, String> entry : systemStatus.entrySet()) {
            sb.append(entry.getValue()).append(LanguageUtil.newLine());
        }
        return sb.toString();
    }

}
