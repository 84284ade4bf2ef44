package se.torrolia.sco.adapter.itab;

import static se.torrolia.sco.adapter.itab.RemoveItemHandler.RemoveState.*;
import static se.torrolia.sco.spi.ItemValidationState.DISABLED;
import static se.torrolia.sco.spi.ItemValidationState.ENABLED;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.type.StoredItemWeightV3Dot8;
import se.torrolia.pos.sco.adapter.type.Weight;
import se.torrolia.pos.sco.adapter.type.WeightRange;
import se.torrolia.sco.spi.ItemValidationState;
import se.torrolia.sco.spi.ItemValidator;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.event.AutoResumeEvent;
import se.torrolia.sco.spi.event.ItemRemovalEvent;
import se.torrolia.sco.spi.event.SelfCheckoutEvent;
import se.torrolia.sco.spi.event.SelfCheckoutEventListener;
import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.Barcode;
import se.torrolia.sco.spi.type.WeightValidationRule;

/**
 * Holds methods related to when customer starts remove items after weight has changed. While a removal is in progress,
 * item validation is turned off and the scale is inspected to check what actions the customer performs. These
 * flows are managed from here:
 * <p>
 * onBeginRemoveWeight <p>
 * - remembers the weight before removal and the stored weight data of the selected barcode <p>
 * - changes state to CONFIRM_REMOVAL_ITEM_STATE <p>
 * <p>
 * onConfirmRemoveWeight <p>
 * - determine current weight <p>
 * - if weight1 (before) == weight (current) => handled by onSameWeightAfterRemoval <p>
 * - if weight1 > weight (current) =>         handled by onLessWeightThanBeforeRemoval <p>
 * - else                                    handled by onMoreWeightThanBeforeRemoval <p>
 * <p>
 * onSameWeightAfterRemoval <p>
 * - sends itemRemoved for a low weight rule item, otherwise itemRemovalTimeout <p>
 * - changes state to NORMAL_VALIDATION_STATE <p>
 * <p>
 * onLessWeightThanBeforeRemoval <p>
 * - if the removed weight matches the selected barcode <p>
 * - sends itemRemoved (ITEM_REMOVED) <p>
 * - changes state to NORMAL_VALIDATION_STATE <p>
 * - else <p>
 * - sends itemRemovalWrongAction (ITEM_REMOVAL_WRONG_ACTION) <p>
 * - changes state CONFIRM_RETURN_LAST_ITEM_STATE state  <p>
 * <p>
 * onMoreWeightThanBeforeRemoval <p>
 * - send itemRemovalWrongAction(ITEM_REMOVAL_WRONG_ACTION) indicating that unexpected weight increased
 * - changes state to CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT <p>
 * <p>
 * onUnexpectedWeightIncrease <p>
 * - sends ITEM_REMOVAL_WRONG_ACTION, same as onMoreWeightThanBeforeRemoval <p>
 * - CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT state  <p>
 * <p>
 * onReturnToNormalValidationState <p>
 * - Sets state to RemoveState.NORMAL_VALIDATION_STATE <p>
 * <p>
 * onConfirmRemovalOfUnexpectedWeight / onConfirmReturnLastItem <p>
 * - check if scale weight has gone back to previous weight <p>
 * - if ok: <p>
 * - sends AutoResumeEvent  <p>
 * - changes state to NORMAL_VALIDATION_STATE <p>
 * - if not ok: <p>
 * - sends itemRemovalAborted(ITEM_REMOVAL_ABORTED)  <p>
 */
public class RemoveItemHandler {

    private final static Logger log = LoggerFactory.getLogger(RemoveItemHandler.class);

    public enum RemoveState {
        START_REMOVE_ITEM_STATE,
        CONFIRM_REMOVAL_ITEM_STATE,
        NORMAL_VALIDATION_STATE,
        SAME_WEIGHT_AFTER_REMOVAL_STATE,
        LESS_WEIGHT_THAN_BEFORE_REMOVAL_STATE,
        MORE_WEIGHT_THAN_BEFORE_REMOVAL_STATE,
        CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT,
        REMOVAL_ABORTED,
        REMOVAL_SUCCEEDED,
        OTHER_WEIGHT_REMOVED_THAN_EXPECTED,
        CONFIRM_RETURN_LAST_ITEM_STATE
    }

    /**
     * States where the loop in removeItemInternal stops and waits for the next call, either
     * because the flow is done or because the customer has to act on the scale first.
     */
    private static final List<RemoveState> breakableStates = Arrays.asList(
            NORMAL_VALIDATION_STATE,
            CONFIRM_REMOVAL_ITEM_STATE,
            CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT,
            CONFIRM_RETURN_LAST_ITEM_STATE);

    /**
     * Extra tolerance in grams added to the range maximum for items with the low weight validation
     * rule.
     */
    private final static Integer LOW_WEIGHT_ADDITIONAL_GRAMS = 20;

    /**
     * Accessed from the executor thread of runAsync and read by the getters, without
     * synchronization.
     */
    private RemoveState currentRemovalState = NORMAL_VALIDATION_STATE;
    /**
     * Created for each handler and not used by the code shown here.
     */
    final ScheduledExecutorService threadScheduler = Executors.newSingleThreadScheduledExecutor();

    private static final long READ_WEIGHT_DELAY = 500L;
    private static final int GET_WEIGHT_MAX_TRIES = 15;

    private final SelfCheckoutEventListener selfCheckoutEventListener;
    private final ItabApi api;

    private AtomicReference<Barcode> selectedBarcodeForRemoval = new AtomicReference<>();

    private Weight weightBeforeRemoval = null;
    private int combinedWeightBeforeRemoval;
    private int weightDiff;
    private StoredItemWeightV3Dot8 removedItemWeightData = null;

    @SuppressWarnings("squid:S1450")
    private CompletableFuture<Void> completableFuture = null;
    /**
     * Set once at the start of a flow and cleared when it returns to normal validation.
     */
    private AtomicBoolean isSelectedItemOfTypeLowValidationRule = new AtomicBoolean();

    // Handles all the states defined in RemoveState above. Each states are associated with a function
    // (added to stateMap).
    private final Map<RemoveState, ThrowingSupplier<RemoveState, SelfCheckoutException>> stateMap = new EnumMap<>(RemoveState.class);

    public RemoveItemHandler(SelfCheckoutEventListener selfCheckoutEventListener, ItabApi api) {

        this.selfCheckoutEventListener = selfCheckoutEventListener;
        this.api = api;

        // Initialise stateMap with states to be handled
        this.stateMap.put(START_REMOVE_ITEM_STATE, this::onBeginRemoveWeight);
        this.stateMap.put(CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT, this::onConfirmRemovalOfUnexpectedWeight);
        this.stateMap.put(CONFIRM_RETURN_LAST_ITEM_STATE, this::onConfirmReturnLastItem);
        this.stateMap.put(CONFIRM_REMOVAL_ITEM_STATE, this::onConfirmRemoveWeight);
        this.stateMap.put(NORMAL_VALIDATION_STATE, this::onReturnToNormalValidationState);
        this.stateMap.put(SAME_WEIGHT_AFTER_REMOVAL_STATE, this::onSameWeightAfterRemoval);
        this.stateMap.put(LESS_WEIGHT_THAN_BEFORE_REMOVAL_STATE, this::onLessWeightThanBeforeRemoval);
        this.stateMap.put(MORE_WEIGHT_THAN_BEFORE_REMOVAL_STATE, this::onMoreWeightThanBeforeRemoval);
        this.stateMap.put(REMOVAL_ABORTED, this::onRemovalAborted);
        this.stateMap.put(REMOVAL_SUCCEEDED, this::onRemovalSucceed);
        this.stateMap.put(OTHER_WEIGHT_REMOVED_THAN_EXPECTED, this::onOtherWeightRemovedThanExpected);
    }

    private void fireSelfCheckoutEvent(SelfCheckoutEvent event) {
        this.selfCheckoutEventListener.onSelfCheckoutEvent(event);
    }

    public void removeItem(Barcode barcode, ItemValidator itemValidator) throws SelfCheckoutException {
        removeItem(barcode, itemValidator, WeightValidationRule.NORMAL);
    }

    private boolean isThreadRunningCancelledOrDone() {
        return completableFuture == null ||
                completableFuture.isCancelled() ||
                completableFuture.isDone();
    }

    public void removeItem(Barcode barcode, ItemValidator itemValidator, WeightValidationRule rule) throws SelfCheckoutException {
        //	When leaving the function the state is one of the breakable states:
        //		NORMAL_VALIDATION_STATE
        //		or CONFIRM_REMOVAL_ITEM_STATE
        //		or CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT
        //		or CONFIRM_RETURN_LAST_ITEM_STATE

        if (isThreadRunningCancelledOrDone()) {
            try {
                completableFuture = CompletableFuture.runAsync(() -> removeItemInternal(barcode, itemValidator, rule))
                                                     .whenComplete((task, error) -> {
                                                         if (error != null) {
                                                             if (error.getCause() != null) {
                                                                 // Rewraps the cause so the catch below can find a
                                                                 // SelfCheckoutException two levels down:
                                                                 // CompletionException, then RuntimeException, then
                                                                 // SelfCheckoutException.
                                                                 throw new RuntimeException(error.getCause());
                                                             }
                                                             log.error("Exception in removeItem CompletableFuture.", error);
                                                         }
                                                     });

                // Blocks the caller until the state machine reaches a breakable state, so
                // removeItem is effectively synchronous.
                completableFuture.join();
            } catch (CompletionException e) {
                log.error("Exception with CompletableFuture.", e);
                // A SelfCheckoutException is rethrown as it is.
                if (e.getCause() instanceof RuntimeException) {
                    if (e.getCause().getCause() != null && e.getCause().getCause() instanceof SelfCheckoutException) {
                        throw (SelfCheckoutException) e.getCause().getCause();
                    }
                }
                // Any other failure ends the flow, so the next call starts a new one: validation
                // goes back on and the caller is told.
                currentRemovalState = NORMAL_VALIDATION_STATE;
                itemValidator.setItemValidationState(ENABLED);
                throw new SelfCheckoutException("remove item failed", e.getCause());
            }
        }
    }

    private Callable<Void> removeItemInternal(Barcode barcode, ItemValidator itemValidator, WeightValidationRule rule) {

        // Only a call made in normal validation starts a new flow and captures barcode and rule; a
        // call in any other breakable state resumes the existing flow, ignoring the barcode and
        // rule passed in.
        if (currentRemovalState.equals(NORMAL_VALIDATION_STATE)) {
            log.debug("Entering removalItem with state: " + currentRemovalState + " (and turning item validation off)");

            currentRemovalState = START_REMOVE_ITEM_STATE; //NB! only start if we're not already in a flow

            // turn item validation off while waiting for the removal process triggered from here
            setItemValidationState(itemValidator, DISABLED);

            selectedBarcodeForRemoval.set(barcode);
            isSelectedItemOfTypeLowValidationRule.set(rule.equals(WeightValidationRule.LOW));
        }

        // Runs state handlers back to back until a breakable state is reached. Each handler must
        // return a state present in stateMap, otherwise get returns null and the loop fails with a
        // NullPointerException.
        do {
            log.debug("Switching state to: " + currentRemovalState);
            try {
                currentRemovalState = stateMap.get(currentRemovalState)
                                              .get();
                log.debug("Switch to state: " + currentRemovalState);
            }
            catch (SelfCheckoutException e) {
                // Wrapped because the task runs in runAsync, which takes no checked exceptions;
                // removeItem unwraps it again.
                throw new RuntimeException(e);
            }

            // continue until we hit a break point and need new weight reading/user input
        } while (!breakableStates.contains(currentRemovalState));

        // Validation is re-enabled and selection cleared only when the flow finished; in the other
        // breakable states it stays disabled until a later call completes the flow.
        if (currentRemovalState.equals(NORMAL_VALIDATION_STATE)) {
            log.debug("Leaving removalItem with state: " + currentRemovalState + " (and turning item validation back on)");

            // turn item validation back on, ready for new products
            setItemValidationState(itemValidator, ENABLED);
            selectedBarcodeForRemoval.set(null);
            isSelectedItemOfTypeLowValidationRule.set(false);
        }

        log.debug("Leaving removalItem with state: " + currentRemovalState);

        return null;
    }

    void setItemValidationState(ItemValidator itemValidator, ItemValidationState state) {
        try {
            itemValidator.setItemValidationState(state);
        }
        catch (SelfCheckoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Weight and stored item data captured here are the reference for every later comparison in
     * the flow, so this must run before any confirm state.
     */
    public RemoveState onBeginRemoveWeight() {
        try {
            log.debug("onBeginRemoveWeight() ");
            // 1. Remember weight before removal
            weightBeforeRemoval = getWeight();
            // 2. Retrieve the stored weight data for the selected barcode
            removedItemWeightData = api.getStoredItemWeightV51(selectedBarcodeForRemoval.get());

            // The resume event is sent before the removal instruction.
            fireSelfCheckoutEvent(new AutoResumeEvent());
            fireSelfCheckoutEvent(ItemRemovalEvent.itemConfirmedRemovalInstruction(selectedBarcodeForRemoval.get(),
                    new LanguageResourceKey("itab.removal.reminder")));
        }
        catch (ScoTimeOutException | ScoNAKException e) {
            log.error("Exception during remove weight for an item.", e);
            // The abort is told here, so the flow ends without the aborted state's own abort.
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalAborted(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.admin.error.communication.message")));
            return NORMAL_VALIDATION_STATE;
        }

        return CONFIRM_REMOVAL_ITEM_STATE;
    }

    /**
     * compares the current weight with the weight before removal and decides the next state
     */
    public RemoveState onConfirmRemoveWeight() {

        log.debug("Entering confirm weight state");

        Weight weightAfterRemoval;

        try {
            weightAfterRemoval = getWeight();
        }
        catch (ScoTimeOutException | ScoNAKException e) {
            log.error("Exception on weight removal confirmation.", e);
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalAborted(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.admin.error.communication.message")));
            return NORMAL_VALIDATION_STATE;
        }

        // Both scales are summed so an item moved from one scale to the other does not count as
        // removed. The stored value is reused later as the reference for the confirm states.
        combinedWeightBeforeRemoval = weightBeforeRemoval.getWeightScale1() + weightBeforeRemoval.getWeightScale2();
        int combinedWeightAfterRemoval = weightAfterRemoval.getWeightScale1() + weightAfterRemoval.getWeightScale2();

        // Positive means weight left the scale; this value is what is matched against the stored
        // ranges.
        weightDiff = combinedWeightBeforeRemoval - combinedWeightAfterRemoval;

        // Exact equality, so any change, even a single gram of scale noise, leads to one of the
        // other branches.
        if (combinedWeightBeforeRemoval == combinedWeightAfterRemoval) {
            // Item not removed
            return SAME_WEIGHT_AFTER_REMOVAL_STATE;
        }
        else if (combinedWeightAfterRemoval < combinedWeightBeforeRemoval) {
            return LESS_WEIGHT_THAN_BEFORE_REMOVAL_STATE;
        }
        else {
            return MORE_WEIGHT_THAN_BEFORE_REMOVAL_STATE;
        }
    }

    /**
     * checks whether the weight removed from the scale matches the selected item
     */
    public RemoveState onLessWeightThanBeforeRemoval() {

        log.debug("onLessWeightThanBeforeRemoval() ");

        boolean isCorrectWeightRemoved = isWeightMatchingTray(this.weightDiff);

        // A match only counts when a barcode is still selected; otherwise the flow goes to the
        // wrong action path.
        if (isCorrectWeightRemoved && selectedBarcodeForRemoval.get() != null) {
            return REMOVAL_SUCCEEDED;
        } else {
            // A weight removed from scale, but not the expected weight...
            return OTHER_WEIGHT_REMOVED_THAN_EXPECTED;
        }
    }

    private boolean isWeightMatchingTray(int weight) {
        log.debug("Check if weight is within weight range.");
        return removedItemWeightData.getWeightRanges()
                                    .stream()
                                    .anyMatch(range -> isWithinWeightRange(weight, range));
    }

    private boolean isWithinWeightRange(int weight, WeightRange range) {
        if (isSelectedItemOfTypeLowValidationRule.get()) {
            // For low weight rule items the lower bound is zero and the upper bound is widened by
            // LOW_WEIGHT_ADDITIONAL_GRAMS, so a removed 0 g reading still counts as a match; e.g.
            // max 15 accepts 0..35.
            return weight >= 0 && weight <= range.getMax() + LOW_WEIGHT_ADDITIONAL_GRAMS;
        } else {
            // Both bounds inclusive for normal items.
            return weight >= range.getMin() && weight <= range.getMax();
        }
    }

    public RemoveState onRemovalSucceed() {

        log.debug("onRemovalSucceed() ");

        //fire ITEM_REMOVED/productId,
        fireSelfCheckoutEvent(ItemRemovalEvent.itemRemoved(selectedBarcodeForRemoval.get()));

        return NORMAL_VALIDATION_STATE;
    }

    public RemoveState onOtherWeightRemovedThanExpected() {

        log.debug("onOtherWeightRemovedThanExpected() ");

        fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalWrongAction(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.returnitem")));

        return CONFIRM_RETURN_LAST_ITEM_STATE;
    }

    /**
     * creates event that indicates that more weight is put on scale then expected
     */
    public RemoveState onMoreWeightThanBeforeRemoval() {

        log.debug("onMoreWeightThanBeforeRemoval() ");

        fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalWrongAction(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.removeitem")));

        return CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT;
    }

    public RemoveState onUnexpectedWeightIncrease() {

        log.debug("onUnexpectedWeightIncrease() ");

        //fire ITEM_REMOVAL_WRONG_ACTION/productId,
        fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalWrongAction(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.removeitem")));

        return CONFIRM_REMOVAL_OF_UNEXPECTED_WEIGHT;
    }

    public RemoveState onSameWeightAfterRemoval() {

        // A low weight item may not register on the scale, so unchanged weight is accepted as a
        // removal for it.
        if (isSelectedItemOfTypeLowValidationRule.get()) {
            //case: The user has removed a low weight rule item from the scale. Send ITEM_REMOVED to ScoCore.
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemoved(selectedBarcodeForRemoval.get()));
        }
        else {
            // No item has been removed.
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalTimeout(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.noitemremoved")));
        }

        return NORMAL_VALIDATION_STATE;
    }

    public RemoveState onReturnToNormalValidationState() {

        return NORMAL_VALIDATION_STATE; // no event fired
    }

    public RemoveState onRemovalAborted() {

        //fire (ITEM_REMOVAL_ABORTED)
        fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalAborted(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.wrongoperation")));

        return NORMAL_VALIDATION_STATE;
    }

    /**
     * Both confirm states compare against the weight captured before removal, not against the
     * weight after the wrong action.
     */
    public RemoveState onConfirmRemovalOfUnexpectedWeight() {
        return decideStateDependingOnCurrentWeightAndPreviousWeight(combinedWeightBeforeRemoval);
    }

    public RemoveState onConfirmReturnLastItem() {
        return decideStateDependingOnCurrentWeightAndPreviousWeight(combinedWeightBeforeRemoval);
    }

    private RemoveState decideStateDependingOnCurrentWeightAndPreviousWeight(int previousWeight) {

        log.debug("isScaleWeightBackToPreviousWeight(" + previousWeight + ")");
        try {
            // Back in balance only resumes; no ITEM_REMOVED is sent, so the item stays in the
            // basket.
            if (isWeightBackAt(previousWeight)) {
                fireSelfCheckoutEvent(new AutoResumeEvent());

                return NORMAL_VALIDATION_STATE;
            }
            // remove not in balance... the abort is told here, so the flow ends without the
            // aborted state's own abort.
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalAborted(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.wrongoperation")));

            return NORMAL_VALIDATION_STATE;
        }
        catch (ScoTimeOutException | ScoNAKException e) {
            log.error("Exception during tray check for weight. ", e);
            fireSelfCheckoutEvent(ItemRemovalEvent.itemRemovalAborted(selectedBarcodeForRemoval.get(), new LanguageResourceKey("itab.removal.error")));

            return NORMAL_VALIDATION_STATE;
        }
    }

    private boolean isWeightBackAt(int previousWeight) throws ScoTimeOutException, ScoNAKException {

        log.debug("isWeightBackAt(" + previousWeight + ")");
        Weight weight = getWeight();
        int currentWeight = weight.getWeightScale1() + weight.getWeightScale2();

        // Signed difference relative to the weight before removal, overwriting the value set in
        // onConfirmRemoveWeight. Example: before 1200 g, now 1190 g gives -10, and only its
        // absolute value is checked against the ranges.
        this.weightDiff = currentWeight - previousWeight;
        log.debug("Weight difference: " + this.weightDiff);

        boolean allowedWeightFluctuation;
        if (this.weightDiff != 0) {
            int weightDiffAbs = Math.abs(this.weightDiff);
            allowedWeightFluctuation = isSelectedItemOfTypeLowValidationRule.get() ? checkLowWeightRanges(weightDiffAbs) : checkNormalWeightRanges(weightDiffAbs);

            if (allowedWeightFluctuation) {
                //Debugging
                String minMax = removedItemWeightData.getWeightRanges()
                        .stream()
                        .map(x -> x.getMax() - x.getMin())
                        .map(x -> Integer.toString(x))
                        .collect(Collectors.joining(","));

                log.debug("Current weight within allowed weight fluctuation (" + minMax + "). Approved removal. ");
            }

            return allowedWeightFluctuation;
        } else {
            log.debug("Exact weight in comparison with previous weight. Approved removal");
            // Always true here, since weightDiff is zero.
            return (currentWeight == previousWeight);
        }
    }

    private boolean checkNormalWeightRanges(int weightDiffAbs) {
        return removedItemWeightData.getWeightRanges()
                .stream()
                .anyMatch(range -> {
                    int allowedWeightFluctuation = (range.getMax() - range.getMin());
                    // Strictly less than the width of a range: with min 300 and max 340 a
                    // deviation of 39 g passes, 40 g does not. A range with max equal to min never
                    // accepts a nonzero deviation.
                    return (0 <= weightDiffAbs && weightDiffAbs < allowedWeightFluctuation);
                });
    }

    private boolean checkLowWeightRanges(int weightDiffAbs) {

        return removedItemWeightData.getWeightRanges()
                .stream()
                .anyMatch(
                        range -> {
                            // Low weight items accept any deviation below max plus 20 g, ignoring
                            // the minimum. Example: max 15 g accepts deviations up to 34 g.
                            int allowedWeightFluctuation = range.getMax() + LOW_WEIGHT_ADDITIONAL_GRAMS;
                            return (weightDiffAbs < allowedWeightFluctuation);
                        }
                );
    }

    // Retries on NAK from the scale, pausing between attempts
    private synchronized Weight getWeight() throws ScoTimeOutException, ScoNAKException {
        int attempts = 0;

        // Runs at most GET_WEIGHT_MAX_TRIES attempts: on the 15th consecutive NAK attempts reaches
        // the limit and the NAK is rethrown, so the final ScoTimeOutException is reached only if
        // the loop exits without any call being made, which the counter logic does not allow in
        // practice.
        while (attempts++ <= GET_WEIGHT_MAX_TRIES) {
            try {
                return api.getWeight();

            } catch (ScoNAKException e) {
                // Each NAK before the limit sleeps READ_WEIGHT_DELAY, so a scale that keeps
                // answering NAK blocks the caller for roughly 14 x 500 ms = 7 s before the
                // exception surfaces.
                if (attempts >= GET_WEIGHT_MAX_TRIES) {
                    log.error("A maximum of " + (attempts) + " has been tried to retrieve the weight from the scale. Aborting with exception: ");
                    throw e;
                } else {
                    try {
                        log.info("Idle " + READ_WEIGHT_DELAY + ", before calling getWeight() again");
                        Thread.sleep(READ_WEIGHT_DELAY);
                    } catch (InterruptedException e2) {
                        log.error("Exception during Thread interruption for getWeight.", e2);
                        // Restores the interrupt flag so callers can see it; the loop then keeps
                        // retrying without the pause.
                        Thread.currentThread().interrupt();
                    }
                }
            }

        }

        throw new ScoTimeOutException();
    }

    public boolean isInNormalValidation() {
        return this.currentRemovalState == NORMAL_VALIDATION_STATE;
    }

    public RemoveState getCurrentRemoveState() {
        return currentRemovalState;
    }
}
