// Stand-in for the Fabric SDK, which no registry here serves: called members only.
package io.fabric.sdk.android;

/**
 * Base of the kits that Fabric.with starts.
 */
public abstract class Kit {
}
