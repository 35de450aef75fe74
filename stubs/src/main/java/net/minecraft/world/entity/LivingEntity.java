/*
 * Stand-in for the game's LivingEntity: an entity with equipment, effects, a hurt shake that
 * counts down (hurtTime) and a crouching flag.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public int hurtTime;
    protected boolean crouching;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(UUID uuid) {
        super(uuid);
    }

    /** Takes damage: the hurt shake starts at 10 ticks. */
    public void hurt(float amount) {
        hurtTime = 10;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** The stand-in has no flight, so nothing glides. */
    public boolean isFallFlying() {
        return false;
    }

    public boolean isCrouching() {
        return crouching;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void addEffect(MobEffectInstance effect) {
        effects.put(effect.getName(), effect);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        effects.values().removeIf(e -> !e.tick());
    }
}
