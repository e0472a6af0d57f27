/*
 * One method receives the newly computed NetworkType each time connectivity changes.
 */
package net.ixrino;

/**
 * Hears the network type after each connectivity change.
 */
public interface NetworkTypeListener {
    void onNetworkTypeChanged(NetworkType networkType);
}
