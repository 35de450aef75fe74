/*
 * Draws a player's equipped cosmetics each frame, after looking up what that player has equipped.
 * Each accessory is placed by pushing the pose, moving it onto a model part of the parent player
 * model, drawing, and popping, so no accessory's transform leaks into the next. Animated wings
 * keep a per-entity phase in a shared static map that advancePhase updates on every call. The draw
 * helper picks one of three render paths per item, and equippedFor chooses between the local
 * cosmetics and those fetched per player UUID.
 */
package net.pridevan.cosmetics;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.Items;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;

/** Renders equipped cosmetic accessories on players: hat, wings, pet,
 *  companion, body outfit and shoes. Hats and shoes only show when the
 *  matching armour slot is empty, wings only without real elytra. */
public class AccessoryLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public AccessoryLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) { super(parent); }

    /** Animated wing phase per entity (radians) plus the time of its last
     *  tick, so the wingbeat stays continuous as the flap rate changes. */
    private static final Map<Integer, double[]> PHASES = new HashMap<>();

    /**
     * Advances and returns the wing phase for one entity. The step is elapsed seconds × 2π × rate,
     * so rate is in wingbeats per second: at rate 2 and 0.05 s since the last call the phase grows
     * by 0.2π ≈ 0.63 rad.
     */
    private static double advancePhase(int id, float rate) {
        long now = System.nanoTime();
        // A new entity starts at (id × 0.37) mod 2π, so several players' wings do not beat in
        // step.
        var st = PHASES.computeIfAbsent(id, k -> new double[] { (k * 0.37) % (Math.PI * 2), now });
        // Elapsed time is capped at 0.1 s, so after a pause or a long frame the wing moves on by
        // at most a tenth of a second's worth instead of jumping.
        double dt = Math.min(0.1, (now - st[1]) / 1_000_000_000.0);
        st[1] = now;
        // Wrapping at 2000π, a whole multiple of 2π, keeps the value bounded while leaving sin and
        // cos of the phase unchanged, so the wrap causes no visible jump.
        st[0] = (st[0] + dt * Math.PI * 2 * rate) % (Math.PI * 2000);
        // Cleanup runs only once more than 256 entities are tracked, and drops those whose last
        // update is over 5 s old.
        if (PHASES.size() > 256) PHASES.entrySet().removeIf(e -> now - e.getValue()[1] > 5_000_000_000L);
        return st[0];
    }

    /**
     * Draws the accessories in a fixed order: hat, wings, pet, companion, body outfit, shoes. Each
     * block is independent and must leave the pose stack as it found it.
     */
    @Override
    public void submit(PoseStack pose, SubmitNodeCollector out, int light, AvatarRenderState state,
                       float yRot, float xRot) {
        // When this flag is set, the whole layer is skipped.
        if (PrideVan.benchOff) return;
        if (state.isInvisible) return;
        var eq = equippedFor(state);
        // A null result means no equipment could be resolved for this entity, so nothing is drawn.
        if (eq == null) return;
        PlayerModel model = getParentModel();

        // hat — only without a helmet, optionally bobbing
        var hat = Accessories.find("hat", eq.hat());
        if (hat != null && state.headEquipment.isEmpty()) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            // Bob is ±0.03 blocks on a sine of the age in ticks, one cycle about every 78.5 ticks
            // (2π / 0.08).
            if (hat.bob()) pose.translate(0, (float) Math.sin(state.ageInTicks * 0.08) * 0.03f, 0);
            draw(out, pose, hat, hat.glow() ? 0xF000F0 : light);
            pose.popPose();
        }

        // wings — hidden while real elytra are worn
        var wings = Accessories.find("wings", eq.wings());
        // Wings that carry a rig take this animated path. The else branch handles wings without a
        // rig.
        if (wings != null && wings.wing() != null && !state.chestEquipment.is(Items.ELYTRA)) {
            // wingbeat rate follows movement speed and mode
            // (0 normal, 1 gliding, 2 crouching)
            float motion = Math.min(1f, state.walkAnimationSpeed * 1.4f);
            int mode = state.isFallFlying ? 1 : state.isCrouching ? 2 : 0;
            // Rate comes from WingRig for the clamped motion and mode. Motion reaches 1 once the
            // walk animation speed is about 0.71 (1 / 1.4).
            double phase = advancePhase(state.id, WingRig.rate(motion, mode));
            pose.pushPose();
            model.body.translateAndRotate(pose);
            WingRig.submit(out, pose, wings.wing(),
                    WingRig.pose(phase, motion, mode), light);
            pose.popPose();
        } else if (wings != null && !state.chestEquipment.is(Items.ELYTRA)) {
            // legacy wings: one mirrored copy per side, offset from the body
            // centre and swept with a simple flap (faster while gliding)
            float flap = (float) Math.sin(state.ageInTicks * (state.isFallFlying ? 0.45 : 0.09))
                    * (state.isFallFlying ? 0.35f : 0.12f);
            // The loop runs only for side = -1 and side = 1, giving one wing per side.
            for (int side = -1; side <= 1; side += 2) {
                pose.pushPose();
                model.body.translateAndRotate(pose);
                // Offsets are in blocks: 1.2 pixels sideways, with fixed height and depth relative
                // to the body.
                pose.translate(side * 1.2f / 16f, 0.15625f, 0.1375f);
                if (wings.blender()) {
                    // Blender wings are only scaled, mirrored on the left side
                    float k = wings.scale();
                    // A negative x scale on the left side mirrors the mesh. draw skips its own
                    // scaling for wings, so this is the only scale applied, and the normal light
                    // is used without the glow override.
                    pose.scale(side < 0 ? -k : k, k, k);
                    draw(out, pose, wings, light);
                    pose.popPose();
                } else {
                    // Each wing is swept back 0.42 rad plus the flap, with the sign flipped per
                    // side so both open symmetrically. At full glide flap the sweep ranges from
                    // 0.07 to 0.77 rad.
                    pose.rotate(Axis.YP.rotation(side * -(0.42f + flap)));
                    pose.rotate(Axis.ZP.rotation(side * 0.12f));
                    // The left copy is mirrored after rotation, so one model serves both sides.
                    if (side < 0) pose.scale(-1f, 1f, 1f);
                    draw(out, pose, wings, wings.glow() ? 0xF000F0 : light);
                    pose.popPose();
                }
            }
        }

        // pet — floats beside the right shoulder, bobbing and turning over time
        var pet = Accessories.find("pet", eq.pet());
        if (pet != null) {
            pose.pushPose();
            model.body.translateAndRotate(pose);
            float t = state.ageInTicks / 20f;
            // Position in pixels: 11 to one side and 1 deep, with the height swinging ±0.7 around
            // -3. The yaw sway is ±0.17 rad on a slower sine.
            pose.translate(-11f / 16f, (-3f + (float) Math.sin(t * 2.1f) * 0.7f) / 16f, 1f / 16f);
            pose.rotate(Axis.YP.rotation((float) Math.sin(t * 0.7f) * 0.17f));
            draw(out, pose, pet, light);
            pose.popPose();
        }

        // tiny me — a scaled-down translucent copy of the player's own model
        // bobbing beside them
        if ("tiny_me".equals(eq.companion())) {
            // The copy is placed in the layer's own space, not on a model part, so it does not
            // follow body rotation.
            pose.pushPose();
            float t = state.ageInTicks / 20f;
            pose.translate(-14f / 16f, (24f + (float) Math.sin(t * 1.8f) * 0.6f - 2f) / 16f, 1f / 16f);
            // The second translate runs after the 0.4 scale, so its -1.5 moves the copy only 0.6
            // blocks.
            pose.scale(0.4f, 0.4f, 0.4f);
            pose.translate(0f, -1.5f, 0f);
            // The parent model is submitted again with this state, using the player's own skin
            // texture with a translucent render type.
            out.submitModel(getParentModel(), state, pose,
                    RenderTypes.entityTranslucent(state.skin.body().texturePath()),
                    light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }

        // blender full-body outfit — each {@code @} anchor renders its pieces
        // on the matching body part; "@body" is always drawn
        var body = Accessories.find("body", eq.body());
        if (body != null && body.blender()) {
            // slim arms are narrower, so the arm anchors shift only half as far
            boolean slim = state.skin != null
                    && state.skin.model() == PlayerModelType.SLIM;
            // Each row holds an anchor name, the model part, and a sideways shift in pixels. Slim
            // arms shift ±0.5 pixels instead of ±1.
            Object[][] anchors = {
                    {"@body", model.body, 0f}, {"@head", model.head, 0f},
                    {"@rightArm", model.rightArm, slim ? -0.5f : -1f},
                    {"@leftArm", model.leftArm, slim ? 0.5f : 1f},
                    {"@rightLeg", model.rightLeg, 0f}, {"@leftLeg", model.leftLeg, 0f},
            };
            for (Object[] anchor : anchors) {
                String name = (String) anchor[0];
                // Anchors other than @body are drawn only if the model defines them, so an outfit
                // without arm pieces submits nothing for the arms.
                if (!name.equals("@body") && !BlenderModels.hasAnchor(body.model(), name)) continue;
                pose.pushPose();
                ((ModelPart) anchor[1]).translateAndRotate(pose);
                // The pixel shift is converted to blocks after moving onto the part, so it is
                // along the part's own x axis.
                pose.translate((float) anchor[2] / 16f, 0f, 0f);
                if (body.scale() != 1f) pose.scale(body.scale(), body.scale(), body.scale());
                BlenderModels.render(out, pose, body.model(), light, name);
                pose.popPose();
            }
        }

        // shoes — only without boots
        var shoes = Accessories.find("shoes", eq.shoes());
        if (shoes != null && state.feetEquipment.isEmpty()) {
            // The same shoe item is drawn once on each leg.
            for (ModelPart leg : new ModelPart[] {
                    model.leftLeg, model.rightLeg }) {
                pose.pushPose();
                leg.translateAndRotate(pose);
                draw(out, pose, shoes, light);
                pose.popPose();
            }
        }
    }

    /** Draws one accessory — Blender mesh, VOX pieces, or textured model —
     *  already positioned at its anchor. */
    private static void draw(SubmitNodeCollector out, PoseStack pose, Accessories.Item item, int light) {
        // Blender items are scaled here only when their scale is not 1 and they are not wings. The
        // identical test on the pop line keeps the push and pop paired.
        if (item.blender()) {
            // wings are scaled by the caller, so they render unscaled here
            if (!"wings".equals(item.type()) && item.scale() != 1f) {
                pose.pushPose();
                pose.scale(item.scale(), item.scale(), item.scale());
            }
            BlenderModels.render(out, pose, item.model(), light);
            if (!"wings".equals(item.type()) && item.scale() != 1f) pose.popPose();
            return;
        }
        if (item.vox()) {
            // each piece is animated, then drawn with the shared white
            // texture tinted by the piece's colour
            float secs = ((System.nanoTime() / 1_000_000L) % 3_600_000L) / 1000f;
            RenderType rt = RenderTypes.entityCutout(Accessories.white());
            int glowLight = item.glow() ? 0xF000F0 : light;
            // The clock time is wall milliseconds modulo one hour, in seconds (0 to 3600), so
            // float precision stays fine. Every piece is animated to the same time before it is
            // submitted.
            for (Accessories.Piece piece : Accessories.pieces(item)) {
                Accessories.animate(piece, secs);
                // All pieces share one white cutout texture, and the per-piece colour argument
                // supplies the tint.
                out.submitModelPart(piece.root(), pose, rt, glowLight,
                        OverlayTexture.NO_OVERLAY, null, piece.color(), 0);
            }
            return;
        }
        ModelPart model = Accessories.model(item);
        // Plain items are animated by the same one-hour wall clock, then drawn with their own
        // texture, and take no glow override on this path.
        Accessories.animate(item, model, ((System.nanoTime() / 1_000_000L) % 3_600_000L) / 1000f);
        out.submitModelPart(model, pose,
                RenderTypes.entityCutout(Accessories.texture(item)), light,
                OverlayTexture.NO_OVERLAY, null);
    }

    /**
     * The local player, and the one reserved id, resolve to the local cosmetics. Any other id is
     * looked up in the current level and must be a client player to get equipment by UUID.
     * Otherwise the result is null.
     */
    private static NitroApi.Equipped equippedFor(AvatarRenderState state) {
        var mc = Minecraft.getInstance();
        // this reserved id, like the local player, uses the local cosmetics
        if (state.id == Emotes.PREVIEW_ID
                || (mc.player != null && state.id == mc.player.getId())) {
            return Cosmetics.equipped();
        }
        if (mc.level == null) return null;
        var entity = mc.level.getEntity(state.id);
        return entity instanceof AbstractClientPlayer player
                ? NitroApi.equipped(player.getUUID()) : null;
    }
}
