/* Stand-in for the Fabric loader API: one loaded mod (see standin.Loader.Mod). */
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
