/* Stand-in for the game's EntityRenderState: what a renderer extracted from an entity for one frame. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public int id;
    public float ageInTicks;
    public boolean isInvisible;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int outlineColor;
}
