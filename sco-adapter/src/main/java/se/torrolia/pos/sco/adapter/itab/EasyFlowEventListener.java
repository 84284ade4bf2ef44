package se.torrolia.pos.sco.adapter.itab;

import java.util.List;

import se.torrolia.pos.sco.adapter.type.ArticleInfo;
import se.torrolia.sco.spi.type.SelfCheckoutRole;
import se.torrolia.sco.spi.type.Weight;

/**
 * EasyFlow interface listener.
 */
public interface EasyFlowEventListener {

    /**
     * An article has been identified from given barcode data.
     *
     * @param id assigned by SCS
     * @param sku
     * @param itemCount
     */
    void itemIdentified(int id, se.torrolia.sco.spi.type.Barcode sku, Integer itemCount);

    /**
     * A list of articles for manual selection is received.
     *
     * @param id
     * @param role
     * @param urlVideoStream
     * @param articles
     */
    void manualSelectionNeeded(int id, SelfCheckoutRole role, String urlVideoStream,
            List<ArticleInfo> articles);

    /**
     * A weight-priced article is scanned, waiting for confirmation from attendant.
     *
     * @param sku
     * @param urlVideoStream
     * @param thumbnail
     * @param scoId
     */
    void manualWeightPriceConfirmation(int scoId, se.torrolia.sco.spi.type.Barcode sku, String urlVideoStream, String thumbnail);

    /**
     * The article has been weighed properly. Weight in grams.
     *
     * @param id
     * @param sku
     * @param actualWeight
     * @param expectedWeight
     */
    void attendantWeightVerification(int id, se.torrolia.sco.spi.type.Barcode sku, Weight actualWeight, Weight expectedWeight);

    /**
     * Remote accept of the weight for a article with Variable amount.
     * 
     * @param id
     * @param operatorId
     * @param skuCode
     * @param weightAccepted
     */
    void remoteAcceptWeight(int id, Integer operatorId, se.torrolia.sco.spi.type.Barcode skuCode, boolean weightAccepted);

    /**
     * Processing of items in the tunnel has been paused.
     */
    void tunnelProcessingPaused();

    /**
     * Used when a POS canceled an article after ITAB identified an article.
     */
    void articleCanceled();
}
