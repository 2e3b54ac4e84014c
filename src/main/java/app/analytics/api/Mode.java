/*
 * Two constants carrying int values 0 and 1, equal to their ordinals.
 */
package app.analytics.api;

public enum Mode {
    L0(0),
    L1(1);

    /**
     * get enum-int value
     */
    public int getValue() {
        return value;
    }

    public final int value;

    Mode(int value) {
        this.value = value;
    }
}
