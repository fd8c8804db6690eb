/*
 * Holds temp, celsius and duration as ints plus a status that starts at 1. The five-argument
 * constructor builds temp and celsius each from a high and a low part, while the setters store
 * values as given.
 */
package io.mega.megablelib.model.bean;

public class MegaLiveTemperature {

    public MegaLiveTemperature() {
    }

    public MegaLiveTemperature(final int tempHi, final int tempLo, final int celsiusHi, final int celsiusLo,final int duration) {
            this.duration = duration;
            // Computes the high part times 256 plus the low part, masked to 16 bits: tempHi 1 and
            // tempLo 44 give 300, while tempHi 300 and tempLo 0 give 76800 & 0xFFFF = 11264.
            this.temp = (( tempHi  * 256 ) + tempLo) & 0xFFFF;
            this.celsius = ((celsiusHi  * 256 ) + celsiusLo) & 0xFFFF;
    }

    public int getCelsius() {
        return celsius;
    }

    public int celsius;

    public int getDuration() {
        return duration;
    }

    public int duration;

    public int getTemp() {
        return temp;
    }

    public int temp;

    public void setCelsius(int celsius) {
        this.celsius = celsius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * No constructor or setter touches status, so it stays 1 unless written directly.
     */
    public int status = 1;
    @Override
    public String toString() {
        return "TMP117{" +
                "Tmp=" + temp +
                ", C=" + celsius +
                ", duration=" + duration +
                '}';
    }

}
