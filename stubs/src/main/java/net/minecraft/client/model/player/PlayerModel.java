/* Stand-in for the game's PlayerModel: the humanoid boxes and pivots of a player (wide or slim arms). */
package net.minecraft.client.model.player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public PlayerModel(boolean slim) {
        super(createRoot(slim));
    }

    private static ModelPart createRoot(boolean slim) {
        float arm = slim ? 3f : 4f;
        // Only the six base parts here; the game's player model also has the outer skin layer
        // parts (hat, jacket, sleeves, trousers).
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0f, 0f, 0f, -4f, -8f, -4f, 8f, 8f, 8f));
        parts.put("body", part(0f, 0f, 0f, -4f, 0f, -2f, 8f, 12f, 4f));
        parts.put("right_arm", part(-5f, 2f, 0f, 1f - arm, -2f, -2f, arm, 12f, 4f));
        parts.put("left_arm", part(5f, 2f, 0f, -1f, -2f, -2f, arm, 12f, 4f));
        parts.put("right_leg", part(-1.9f, 12f, 0f, -2f, 0f, -2f, 4f, 12f, 4f));
        parts.put("left_leg", part(1.9f, 12f, 0f, -2f, 0f, -2f, 4f, 12f, 4f));
        return new ModelPart(0f, 0f, 0f, List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, float... box) {
        return new ModelPart(x, y, z, List.<float[]>of(box), Map.of());
    }
}
