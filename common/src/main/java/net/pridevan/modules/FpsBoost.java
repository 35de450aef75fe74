/*
 * FPS Boost: while enabled it caps the render distance and turns entity shadows off. The tick
 * handler calls sync every tick; the first sync after enabling remembers the player's own values
 * and the first one after disabling puts them back.
 */
package net.pridevan.modules;

import net.minecraft.client.Options;
import net.pridevan.module.Module;

public class FpsBoost extends Module {
    /** Render distance in chunks while boosted. */
    private static final int DISTANCE = 6;

    private boolean applied;
    private int ownDistance;
    private boolean ownShadows;

    public FpsBoost() {
        super("fpsboost", "FPS Boost", "Lowers the render distance and turns off entity shadows for more frames.",
              Module.Category.UTILITY, "FPS", false);
    }

    public void sync() {
        Options o = mc.options;
        if (isEnabled()) {
            if (!applied) {
                ownDistance = o.renderDistance().get();
                ownShadows = o.entityShadows().get();
                applied = true;
            }
            if (o.renderDistance().get() > DISTANCE) o.renderDistance().set(DISTANCE);
            o.entityShadows().set(false);
        } else if (applied) {
            o.renderDistance().set(ownDistance);
            o.entityShadows().set(ownShadows);
            applied = false;
        }
    }
}
