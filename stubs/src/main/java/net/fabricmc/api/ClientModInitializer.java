/*
 * Stand-in for the Fabric loader API: a mod's "client" entrypoint, constructed and called once by
 * standin.Loader.invokeClientEntrypoints().
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
