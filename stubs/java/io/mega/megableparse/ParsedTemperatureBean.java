// Stand-in for the ring maker's parser bean io.mega.megableparse.ParsedTemperatureBean: one processed reading.
package io.mega.megableparse;

public class ParsedTemperatureBean {
    public static final int STATUS_FALLING_DOWN = 1; // the ring came off the finger

    public int temp; // tenths of a degree C
    public int status;

    @Override
    public String toString() {
        return "ParsedTemperatureBean{temp=" + temp + ", status=" + status + '}';
    }
}
