package com.bea.netuix.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the portal's logging factory, which no registry serves: task failures go to
 * java.util.logging.
 */
public class NetUIxLoggerFactory {

    private static final NetUIxLogger LOGGER = new NetUIxLogger();

    public static NetUIxLogger getLogger() {
        return LOGGER;
    }

    public static class NetUIxLogger {
        public void logTaskException(String task, String source, Throwable t) {
            Logger.getLogger(source).log(Level.WARNING, "Failed to " + task, t);
        }
    }
}
