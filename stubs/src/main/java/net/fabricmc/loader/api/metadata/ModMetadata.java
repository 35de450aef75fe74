/* Stand-in for the Fabric loader API: what a mod's fabric.mod.json says (only the version is asked). */
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
