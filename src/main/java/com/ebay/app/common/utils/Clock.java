package com.ebay.app.common.utils;

import java.util.Date;

/**
 * The current time, replaceable where code must be run at a chosen time.
 */
public interface Clock {

    Date now();

    /**
     * The device's clock.
     */
    class SystemClock implements Clock {

        private static final SystemClock INSTANCE = new SystemClock();

        public static SystemClock getInstance() {
            return INSTANCE;
        }

        public static SystemClock create() {
            return new SystemClock();
        }

        @Override
        public Date now() {
            return new Date();
        }
    }
}
