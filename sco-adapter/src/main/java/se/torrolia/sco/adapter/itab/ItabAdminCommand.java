/*
 * Base for admin commands run against an Itab self-checkout. execute(Map) stores the input values,
 * starts a fresh result map and calls the no-argument execute() hook, which fills that map.
 * Timeout and NAK exceptions from the hook are logged, and any partial result is replaced by a
 * single localized error entry. The object returns itself as the command result. prettyResult
 * renders either getResult() or each result entry as a localized label, an equals sign and a value
 * on its own line.
 */
package se.torrolia.sco.adapter.itab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.admin.AdminCommand;
import se.torrolia.sco.spi.admin.AdminCommandResult;

/**
 * An {@link AdminCommand} that attempts to fire commands to the Itab SCO. Produces results which
 * maps error messages as a label - error message pair.
 */
public class ItabAdminCommand implements AdminCommand, AdminCommandResult {

  private static final Logger log = LoggerFactory.getLogger(ItabAdminCommand.class);

  /**
   * Used as the only key of the result map when the hook fails; the two message keys below supply
   * its value.
   */
  private static final LanguageResourceKey ERROR_LABEL =
      new LanguageResourceKey("itab.admin.error.label");
  private static final LanguageResourceKey ERROR_COMMUNICATION_MESSAGE =
      new LanguageResourceKey("itab.admin.error.communication.message");
  private static final LanguageResourceKey ERROR_ILLEGAL_STATE_MESSAGE =
      new LanguageResourceKey("itab.admin.error.illegal.state.message");

  protected LanguageResourceKey name;
  protected Map<String, LanguageResourceKey> inputParameters;
  protected Map<String, String> inputValues;
  /**
   * Keys are resource keys resolved through the bundle in prettyResult; values are shown as they
   * stand.
   */
  protected Map<LanguageResourceKey, String> result;

  protected final ItabSelfCheckout sco;
  private final ResourceBundle resourceBundle;

  /**
   * Constructs a new ItabAdminCommand.
   *
   * @param sco The {@link ItabSelfCheckout} which is used to execute commands.
   */
  public ItabAdminCommand(ItabSelfCheckout sco, ResourceBundle resourceBundle) {
    this.sco = sco;
    this.resourceBundle = resourceBundle;
  }

  @Override
  public LanguageResourceKey getName() {
    return name;
  }

  @Override
  public Map<String, LanguageResourceKey> getInputParameters() {
    // Wraps the current map on every call, so a caller cannot add or remove parameters; the field
    // must already hold a map, because unmodifiableMap rejects null.
    inputParameters = Collections.unmodifiableMap(inputParameters);
    return inputParameters;
  }

  @Override
  public AdminCommandResult execute(Map<String, String> inputParameters) {
    try {

      // A new map per call keeps results from an earlier execution out of this one.
      result = new HashMap<>();
      inputValues = inputParameters;

      execute();

    } catch (ScoTimeOutException e) {
      log.error("Communication error executing command", e);
      // Clearing first means the user sees only the error line, never a half-filled result.
      result.clear();
      result.put(ERROR_LABEL, resourceBundle.getString(ERROR_COMMUNICATION_MESSAGE.toString()));
    } catch (ScoNAKException e) {
      log.error("Illegal state error executing command", e);
      result.clear();
      result.put(ERROR_LABEL, resourceBundle.getString(ERROR_ILLEGAL_STATE_MESSAGE.toString()));
    }
    // The command is its own result, so the returned object shares state with this command and
    // changes on the next execute.
    return this;
  }

  @Override
  public String prettyResult() {
    // A non-null getResult() takes precedence over the key/value rendering below.
    String res = getResult();
    if (res != null) {
      return res;
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<LanguageResourceKey, String> entry : result.entrySet()) {
      // Each key is looked up in the bundle, so every key a hook puts in result needs a bundle
      // entry or getString throws MissingResourceException.
      sb.append(resourceBundle.getString(entry.getKey().toString()))
          .append(" = ")
          .append(entry.getValue())
          .append(LanguageUtil.newLine());
    }
    return sb.toString();
  }

  @Override
  public String getResult() {
    return null;
  }

  /**
   * Hook run by execute(Map) after result and inputValues are set; this base version does nothing,
   * which leaves result empty.
   */
  public void execute() throws ScoTimeOutException, ScoNAKException {}

  protected ResourceBundle getResourceBundle() {
    return resourceBundle;
  }
}
