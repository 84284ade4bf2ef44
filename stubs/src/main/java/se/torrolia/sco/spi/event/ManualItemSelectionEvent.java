// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.event;

import se.torrolia.sco.spi.type.ManualSelectionInfo;

/**
 * Someone has to choose the item among the unit's candidates.
 */
public class ManualItemSelectionEvent extends SelfCheckoutEvent {

    private final ManualSelectionInfo info;

    public ManualItemSelectionEvent(ManualSelectionInfo info) {
        this.info = info;
    }

    public ManualSelectionInfo getInfo() {
        return info;
    }
}
