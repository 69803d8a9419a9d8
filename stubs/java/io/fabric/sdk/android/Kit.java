// Stand-in for Fabric's Kit (io.fabric.sdk.android): a component Fabric.with(..) starts. No network.
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
