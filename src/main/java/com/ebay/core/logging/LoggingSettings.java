package com.ebay.core.logging;

/**
 * Maintains logger settings.
 * Use {@link #setEnabled(boolean)} to change logging configuration.
 * Can be accessed through {@link #getInstance()}.
 */
public class LoggingSettings {
    private static LoggingSettings instance;
    /**
     * Logging starts enabled, so debug and verbose output appear until setEnabled(false) is
     * called.
     */
    private boolean enabled = true;

    private LoggingSettings() {
    }

    /**
     * @return an instance of this class.
     */
    public static LoggingSettings getInstance() {
        // The instance is created on first use, and later calls return the same one.
        if (instance == null) {
            instance = new LoggingSettings();
        }
        return instance;
    }

    /**
     * Returns whether logging is enabled.
     * @return true when it's enabled, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether logging is enabled or not.
     * @param enabled set to true to enable, false to disable.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
