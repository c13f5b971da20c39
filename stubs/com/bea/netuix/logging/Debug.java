package com.bea.netuix.logging;

/**
 * Stand-in for the portal's debug output, which no registry serves. It is on when the system
 * property named after the class with ".debug" appended is "true", and writes to standard error.
 */
public class Debug {

    public final boolean ON;

    public Debug(Class<?> owner) {
        ON = Boolean.getBoolean(owner.getName() + ".debug");
    }

    public boolean isOn() {
        return ON;
    }

    public void out(String message) {
        System.err.println(message);
    }

    public void out(Throwable t) {
        t.printStackTrace();
    }
}
