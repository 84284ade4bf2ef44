// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.admin;

import java.util.Map;

import se.torrolia.sco.spi.LanguageResourceKey;

/**
 * A service command the POS offers on its administration screen.
 */
public interface AdminCommand {

    LanguageResourceKey getName();

    /**
     * The inputs the command asks for: input name to its label.
     */
    Map<String, LanguageResourceKey> getInputParameters();

    AdminCommandResult execute(Map<String, String> inputParameters);
}
