/*
 * Holds the values of one finished calibration as an immutable object: the constructor sets every
 * field once, and the getters return them unchanged, with no checks or conversions.
 * CalibratedEvent carries one of these to listeners, and toString builds a log line from the
 * numeric values only.
 */
package se.torrolia.pos.sco.adapter.type;

/**
 * The outcome of a calibration, from a "Calibrated" message.
 */
public class Calibrated {

    /**
     * Primitive, so it always has a value; the boxed fields below may be null, since the
     * constructor does not check them.
     */
    private final boolean result;
    private final Integer mandatoryScansRemaining;
    /**
     * Both pictures are stored as the strings the caller passes, with no decoding here.
     */
    private final String picture;
    private final String calibrationPicture;
    private final Float angle;
    /**
     * The colour limits come as a low and a high value per channel; toString prints each pair as
     * low..high, e.g. red=0.1..0.9.
     */
    private final Float redLow;
    private final Float redHigh;
    private final Float greenLow;
    private final Float greenHigh;
    private final Float blueLow;
    private final Float blueHigh;

    public Calibrated(boolean result, Integer mandatoryScansRemaining, String picture, String calibrationPicture,
            Float angle, Float redLow, Float redHigh, Float greenLow, Float greenHigh, Float blueLow, Float blueHigh) {
        this.result = result;
        this.mandatoryScansRemaining = mandatoryScansRemaining;
        this.picture = picture;
        this.calibrationPicture = calibrationPicture;
        this.angle = angle;
        this.redLow = redLow;
        this.redHigh = redHigh;
        this.greenLow = greenLow;
        this.greenHigh = greenHigh;
        this.blueLow = blueLow;
        this.blueHigh = blueHigh;
    }

    public boolean isResult() {
        return result;
    }

    public Integer getMandatoryScansRemaining() {
        return mandatoryScansRemaining;
    }

    public String getPicture() {
        return picture;
    }

    public String getCalibrationPicture() {
        return calibrationPicture;
    }

    public Float getAngle() {
        return angle;
    }

    public Float getRedLow() {
        return redLow;
    }

    public Float getRedHigh() {
        return redHigh;
    }

    public Float getGreenLow() {
        return greenLow;
    }

    public Float getGreenHigh() {
        return greenHigh;
    }

    public Float getBlueLow() {
        return blueLow;
    }

    public Float getBlueHigh() {
        return blueHigh;
    }

    @Override
    public String toString() {
        // The pictures are left out, as they may be large.
        return "Calibrated [result=" + result + ", mandatoryScansRemaining=" + mandatoryScansRemaining + ", angle="
                + angle + ", red=" + redLow + ".." + redHigh + ", green=" + greenLow + ".." + greenHigh + ", blue="
                + blueLow + ".." + blueHigh + "]";
    }
}
