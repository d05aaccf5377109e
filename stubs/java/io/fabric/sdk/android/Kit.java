// Stand-in for the Fabric crash reporting SDK (io.fabric.sdk.android, not served by Maven Central).
// It keeps nothing and sends nothing; only what OMMan calls is here.
package io.fabric.sdk.android;

public abstract class Kit {
}
