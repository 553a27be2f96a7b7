/*
 * Declares SSL certificate authentication modes; fromInt maps 0, 1 and 2 to DEFAULT, DISABLE and
 * FORCE in that order and returns null for any other int.
 */
package com.ebay.core.interfaces;

public interface AppSettingsCoreInterface {
    enum SSLCertAuthenticationMode{
        DEFAULT,
        DISABLE,
        FORCE;

        public static SSLCertAuthenticationMode fromInt(int mode){
            switch(mode){
                case 0:
                    return DEFAULT;
                case 1:
                    return DISABLE;
                case 2:
                    return FORCE;
                default:
                    return null;
            }
        }
    }
}
