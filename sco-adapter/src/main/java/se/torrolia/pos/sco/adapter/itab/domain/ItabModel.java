/*
 * Lists the supported device models, each paired with the short code that is passed as an argument
 * when the simulator is launched.
 */
package se.torrolia.pos.sco.adapter.itab.domain;

public enum ItabModel {
    MOVEFLOW("MF"),

    TWINFLOW("TF"),

    EASYFLOW("EF");

    private final String simulatorName;

    public String getSimulatorName() {
        return simulatorName;
    }

    ItabModel(String simulatorName) {
        this.simulatorName = simulatorName;
    }
}
