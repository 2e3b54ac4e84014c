/*
 * Two encryption choices, each paired with an int. fromValue finds a constant by scanning values()
 * for that int, so 1 gives DEFAULT and an int no constant holds gives null.
 */
package app.analytics.api;

/**
 * Taken by AppLogConfig.setEncryptType, as an int through fromValue or as the constant itself.
 */
public enum EncryptType {
    NONE(0),
    DEFAULT(1);

    public int getValue() {
        return value;
    }

    public final int value;

    EncryptType(int value) {
        this.value = value;
    }

    /**
     * The constant with the given value, or null when none has it.
     */
    public static EncryptType fromValue(int value) {
        for (EncryptType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
