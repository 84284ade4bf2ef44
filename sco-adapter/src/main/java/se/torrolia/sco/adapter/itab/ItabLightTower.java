/*
 * Drives the Itab light tower for attendant notifications through ItabApi. on maps a severity
 * level to a single tower color and a pulsating notification to flashing, while off switches the
 * tower off. Device timeouts surface as AttendantException. The lifecycle callbacks do nothing,
 * and the notifier reports no name.
 */
package se.torrolia.sco.adapter.itab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.attendant.spi.AttendantNotifier;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.util.Util;

public class ItabLightTower implements AttendantNotifier {

  private static final Logger log = LoggerFactory.getLogger(ItabLightTower.class);

  private final ItabApi api;

  public ItabLightTower(ItabApi api) {
    this.api = api;
  }

  @Override
  public String getAttendantNotifierName() {
    return null;
  }

  @Override
  public void onAttendantNotifierCreated() {}

  @Override
  public void onAttendantNotifierOpened() {}

  @Override
  public void off() throws AttendantException {
    try {
      boolean lightOff = api.lightOff();
      log.debug("Light tower turned off:" + !lightOff);
    } catch (ScoTimeOutException e) {
      // The converted exception is thrown here, so a timeout aborts the caller's notification
      // step.
      throw Util.toAttendantException("light tower off failed", e);
    }
  }

  @Override
  public void on(Level level, NotificationType notificationType) throws AttendantException {

    try {
      ItabApi.Color lightColor = null;
      // OK, WARNING and ERROR map to green, yellow and red; any other level leaves lightColor null
      // when it is passed to lightOn.
      switch (level) {
        case OK:
          lightColor = ItabApi.Color.GREEN;
          break;
        case WARNING:
          lightColor = ItabApi.Color.YELLOW;
          break;
        case ERROR:
          lightColor = ItabApi.Color.RED;
          break;
      }
      boolean flash = false;
      // Only PULSATING flashes; every other notification type gives a steady light.
      if (notificationType == NotificationType.PULSATING) {
        flash = true;
      }
      // The device's boolean reply is only logged, so a refused light-on does not raise an error.
      boolean on = api.lightOn(lightColor, flash);

      log.debug("Light tower turned on:" + on + " color:" + lightColor + " flash" + flash);

    } catch (ScoTimeOutException e) {
      throw Util.toAttendantException("light tower on failed", e);
    }
  }
}
