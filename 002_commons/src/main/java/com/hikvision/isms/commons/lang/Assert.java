package com.hikvision.isms.commons.lang;

/**
 * Argument checks.
 */
public class Assert {

    private Assert() {
    }

    /**
     * @param object the argument to check
     * @throws IllegalArgumentException when the object is null
     */
    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("The argument must not be null.");
        }
    }
}
