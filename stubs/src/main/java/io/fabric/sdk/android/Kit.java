/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, not served by any registry): a plain stand-in
 * for the crash-reporting service, see Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
