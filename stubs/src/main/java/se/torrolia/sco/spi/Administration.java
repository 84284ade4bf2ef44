// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi;

import java.util.List;
import java.util.ResourceBundle;

import se.torrolia.sco.spi.admin.AdminCommand;
import se.torrolia.sco.spi.type.SelfCheckoutStatus;

/**
 * The unit's service commands and status, for the POS's administration screens.
 */
public interface Administration {

    List<AdminCommand> getCommands(ResourceBundle resourceBundle);

    SelfCheckoutStatus getSelfCheckoutStatus();
}
