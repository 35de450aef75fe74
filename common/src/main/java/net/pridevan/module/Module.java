/*
 * Base of every feature the mod menu lists. A module has a fixed id (the key Config saves it
 * under), a name and description for its card, a category for the filter chips, its settings in
 * the order add() registered them, and an enabled state. ModuleManager calls onTick every client
 * tick while the module is enabled; switching it off calls onDisable so it can undo what it holds.
 */
package net.pridevan.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class Module {

    /** Filter chips of the mod menu, in this order. */
    public enum Category {
        VISUAL("Visual"), PVP("PvP"), UTILITY("Utility"), HUD("HUD");

        public final String label;

        Category(String label) { this.label = label; }
    }

    public final String id;
    public final String name;
    public final String description;
    public final Category category;
    public final List<Setting<?>> settings = new ArrayList<>();
    protected final Minecraft mc = Minecraft.getInstance();
    private boolean enabled;

    /** The tag is a short badge of the module that nothing shows, so it is not kept. */
    public Module(String id, String name, String description, Category category, String tag, boolean enabledByDefault) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.enabled = enabledByDefault;
    }

    /** Registers a setting; returns it so subclasses can keep it in a field initialiser. */
    protected <S extends Setting<?>> S add(S s) {
        settings.add(s);
        return s;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (!on) onDisable();
    }

    public void toggle() { setEnabled(!enabled); }

    /** Called every client tick while enabled. */
    public void onTick() {}

    /** Called when the module is switched off. */
    public void onDisable() {}
}
