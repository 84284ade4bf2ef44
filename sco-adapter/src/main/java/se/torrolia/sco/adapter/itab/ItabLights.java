/*
 * Implements the generic lights interface on an Itab light tower. Each switchOn turns the tower
 * off first, then lights every requested color except NONE with one shared flash setting. A call
 * therefore replaces the previous pattern rather than adding to it, and the form without a blink
 * type never flashes. Device timeouts become LightsException.
 */
package se.torrolia.sco.adapter.itab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.sco.lighttower.BlinkType;
import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;

public class ItabLights implements Lights {
  private static final Logger log = LoggerFactory.getLogger(ItabLights.class);

  private ItabApi api;

  public ItabLights(ItabApi scoApi) {
    this.api = scoApi;
  }

  private ItabApi.Color convertLightColorToColor(final LightColor color) {
    // GREEN, YELLOW and RED map one to one; NONE and any other value give null, which is why
    // callers skip NONE first.
    ItabApi.Color itabColor = null;
    switch (color) {
      case GREEN:
        itabColor = ItabApi.Color.GREEN;
        break;
      case YELLOW:
        itabColor = ItabApi.Color.YELLOW;
        break;
      case RED:
        itabColor = ItabApi.Color.RED;
        break;
    }
    return itabColor;
  }

  /**
   * The overload method uses default blink setting (pulsating = false).
   *
   * @param color color to be switched on
   * @throws LightsException
   */
  @Override
  public void switchOn(final LightColor... color) throws LightsException {
    // Switching off first makes the new colors replace the old ones instead of adding to them; if
    // this fails, no color is lit.
    switchOff();
    switchOnInternal(color, false);
  }

  private boolean decideFlash(BlinkType blinkType) {
    // Only PULSATING flashes; blinkType must be non-null, because equals is called on it.
    return blinkType.equals(BlinkType.PULSATING);
  }

  @Override
  public void switchOn(final BlinkType blinkType, final LightColor... color)
      throws LightsException {
    boolean flash = decideFlash(blinkType);
    switchOff();
    switchOnInternal(color, flash);
  }

  private void switchOnInternal(final LightColor[] color, final boolean flash)
      throws LightsException {
    // Colors are lit one by one in argument order. A timeout on one color stops the loop, leaving
    // earlier colors lit and later ones dark. An empty array leaves the tower off.
    for (LightColor signalColor : color) {
      try {
        if (signalColor != LightColor.NONE) {
          api.lightOn(convertLightColorToColor(signalColor), flash);
        }
      } catch (ScoTimeOutException e) {
        throw new LightsException("switchOn failed", e);
      }
    }
  }

  @Override
  public void switchOff() throws LightsException {
    try {
      boolean lightTowerOffSuccessful = api.lightOff();
      log.debug("Light tower turned off:" + !lightTowerOffSuccessful);
    } catch (ScoTimeOutException e) {
      throw new LightsException("switchOff failed", e);
    }
  }

  @Override
  public boolean isActive() {
    // Reports active if either the device connection or the light tower itself is open.
    return api.isOpen() || api.isLightTowerOpen();
  }
}
