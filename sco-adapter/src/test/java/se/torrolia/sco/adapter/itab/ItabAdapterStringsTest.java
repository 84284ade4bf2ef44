/*
 * Checks, for each ItabModel, that every language key the adapter can build is present in the root
 * resource bundle, so no model, error, abuse type or POS state leads to a missing text. The keys
 * come from every ClientMessages method, from the abuse and error helpers for every combination of
 * inputs, and from the packing-area and model-suffix key builders.
 */
package se.torrolia.sco.adapter.itab;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.type.AbuseType;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.sco.spi.ClientMessages;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.type.PosState;

class ItabAdapterStringsTest {

    @Test
    void everyBuiltKeyIsInTheBundle() throws ReflectiveOperationException {
        ResourceBundle bundle =
                ResourceBundle.getBundle(ItabSelfCheckout.RESOURCE_BUNDLE_BASE_NAME, Locale.ROOT);
        for (ItabModel model : ItabModel.values()) {
            ItabLanguageHelper helper = new ItabLanguageHelper(model);
            List<LanguageResourceKey> keys = new ArrayList<>();
            // Every public method of the ClientMessages interface is called by reflection with no
            // arguments and its result is cast to LanguageResourceKey, so a method with parameters
            // or another return type would make the test fail with an exception.
            for (Method method : ClientMessages.class.getMethods()) {
                keys.add((LanguageResourceKey) method.invoke(new ItabClientMessages(helper)));
            }
            for (AbuseType abuseType : AbuseType.values()) {
                keys.add(helper.getLanguageResourceKeyForAbuse(abuseType));
            }
            for (ScoError error : ScoError.values()) {
                for (PosState posState : PosState.values()) {
                    // Both values of the boolean flag are covered for each pair of error and POS
                    // state.
                    keys.add(helper.getLanguageResourceKeyForError(error, posState, true));
                    keys.add(helper.getLanguageResourceKeyForError(error, posState, false));
                }
            }
            keys.add(helper.keyWithPackingArea("itab.validation.timeout"));
            keys.add(helper.keyWithPackingArea("itab.validation.reminder"));
            keys.add(helper.keyWithPackingArea("itab.message.weightnotzerowhenstarting"));
            keys.add(new LanguageResourceKey("itab.message.unknownnakwhenstarting" + helper.getModelSuffix()));
            for (LanguageResourceKey key : keys) {
                // The model and the key form the failure message, so a failure names the exact
                // gap.
                assertTrue(bundle.containsKey(key.toString()), model + ": " + key);
            }
        }
    }
}
