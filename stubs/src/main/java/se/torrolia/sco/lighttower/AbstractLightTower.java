// Stand-in for the self-checkout POS's API (a host program, not rebuilt here): only what the ITAB adapter uses.
package se.torrolia.sco.lighttower;

import se.torrolia.attendant.spi.exception.AttendantException;

/**
 * A light tower that the POS drives from the unit's state. A plug-in builds the {@link Lights}; the tower
 * builds them once, when the notifier is created, and keeps them for the POS.
 */
public abstract class AbstractLightTower {

    private Lights towerLights;
    private LightStrategy lightStrategy = LightStrategy.MULTIPLE_LIGHT;

    protected abstract Lights createLights() throws AttendantException;

    protected abstract String getLightTowerName();

    public void onScoStateAttendantNotifierCreated() throws AttendantException {
        towerLights = createLights();
    }

    /**
     * What the POS does with the lights once the notifier is open is its own business, not recreated here.
     */
    public void onScoStateAttendantNotifierOpened() throws AttendantException {
    }

    /**
     * The lights built when the notifier was created, or null before that.
     */
    public Lights getLights() {
        return towerLights;
    }

    public LightStrategy getLightStrategy() {
        return lightStrategy;
    }

    protected void setLightStrategy(LightStrategy lightStrategy) {
        this.lightStrategy = lightStrategy;
    }
}
