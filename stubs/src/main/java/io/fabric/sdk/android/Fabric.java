/*
 * Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): a plain stand-in for
 * the crash-reporting service. with() keeps the kits it is started with; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class Fabric {

    private static volatile Fabric singleton;

    private final Collection<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(kits);
                }
            }
        }
        return singleton;
    }

    public Collection<Kit> getKits() {
        return kits;
    }

    /** True once with() has been called and it was given a kit of this type. */
    public static boolean isInitialized(Class<? extends Kit> type) {
        Fabric fabric = singleton;
        if (fabric == null) {
            return false;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return true;
            }
        }
        return false;
    }
}
