// Stand-in for the Fabric SDK (io.fabric.sdk.android), which cannot be had here: the base type of
// the kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * A reporting kit that Fabric.with starts.
 */
public abstract class Kit {
}
