/* Stand-in for the game's LivingEntityRenderState: facing, walking, gliding, crouching and worn items. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head yaw relative to the body, and pitch, in degrees. */
    public float yRot;
    public float xRot;
    public float walkAnimationSpeed;
    public boolean isFallFlying;
    public boolean isCrouching;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
}
