// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.spi.type;

import java.util.List;

/**
 * The unit could not tell the item apart: who should choose, a video of it and the candidates.
 */
public class ManualSelectionInfo {

    private final SelfCheckoutRole role;
    private final String url;
    private final List<ItemSelectionInfo> selections;

    public ManualSelectionInfo(SelfCheckoutRole role, String url, List<ItemSelectionInfo> selections) {
        this.role = role;
        this.url = url;
        this.selections = selections;
    }

    public SelfCheckoutRole getRole() {
        return role;
    }

    public String getUrl() {
        return url;
    }

    public List<ItemSelectionInfo> getSelections() {
        return selections;
    }
}
