/* Stand-in for the game's HumanoidRenderState: the state a HumanoidModel is posed from. */
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
