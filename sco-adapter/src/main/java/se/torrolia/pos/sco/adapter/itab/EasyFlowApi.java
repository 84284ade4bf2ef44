package se.torrolia.pos.sco.adapter.itab;

import se.torrolia.sco.spi.type.Barcode;

/**
 * EasyFlow API.
 */
public interface EasyFlowApi {

    /**
     * Starts tunnel processing.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void startTunnelProcessing() throws ScoTimeOutException, ScoNAKException;

    /**
     * Tells SCS to pause tunnel processing for some event.
     *
     * @param clearTunnel
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void pauseTunnelProcessing(boolean clearTunnel) throws ScoTimeOutException, ScoNAKException;

    /**
     * Article selected by POS from manual selection list
     *
     * @param sku
     * @param itemCount
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void articleSelected(Barcode sku, int itemCount) throws ScoTimeOutException, ScoNAKException;

    /**
     * The article is invalid.
     *
     * @param sku
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void invalidArticle(Barcode sku) throws ScoTimeOutException, ScoNAKException;

    /**
     * <p>
     * Weight-priced article confirmed by SCO attendant.
     *
     * @param sku
     * @param itemCount
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void weightPricedArticleConfirmed(Barcode sku, int itemCount) throws ScoTimeOutException, ScoNAKException;

    /**
     * Attendant has accepted expected weight from the item that was just scanned.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void attendantWeightAccepted() throws ScoTimeOutException, ScoNAKException;

    /**
     * Aborts the current article/operation.
     *
     * @throws ScoNAKException
     * @throws ScoTimeOutException
     */
    void abort() throws ScoTimeOutException, ScoNAKException;
}
