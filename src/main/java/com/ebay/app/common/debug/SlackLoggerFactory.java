package com.ebay.app.common.debug;

import java.util.EnumMap;
import java.util.Map;

/**
 * One debug logger per kind of log (analytics hits, external ad requests), each with the channel
 * chosen for it in the debug dialog.
 */
public final class SlackLoggerFactory {

    public enum Type {
        ANALYTIC,
        EXTERNAL_ADS
    }

    private static final Map<Type, SlackDebugLogger> loggers = new EnumMap<>(Type.class);

    private SlackLoggerFactory() {
    }

    public static synchronized SlackDebugLogger getLogger(Type type) {
        SlackDebugLogger logger = loggers.get(type);
        if (logger == null) {
            logger = new SlackDebugLogger();
            loggers.put(type, logger);
        }
        return logger;
    }

    /** The logger of external ad requests. */
    public static SlackDebugLogger getLogger() {
        return getLogger(Type.EXTERNAL_ADS);
    }
}
