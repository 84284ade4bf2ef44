/*
 * Wraps an ItemLearned outcome in an event of type ITEM_LEARNED, so listeners can pick it out by
 * type and read it through getItemLearned.
 */
package se.torrolia.pos.sco.adapter.type;

import se.torrolia.sco.spi.event.SelfCheckoutEvent;

/**
 * The unit has learned an article.
 */
public class ItemLearnedEvent extends SelfCheckoutEvent {

    private final ItemLearned itemLearned;

    public ItemLearnedEvent(ItemLearned itemLearned) {
        super(ItabSelfCheckoutEventType.ITEM_LEARNED);
        this.itemLearned = itemLearned;
    }

    public ItemLearned getItemLearned() {
        return itemLearned;
    }
}
