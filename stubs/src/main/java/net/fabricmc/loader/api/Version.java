/* Stand-in for the Fabric loader API: a mod version, as written in its fabric.mod.json. */
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
