/*
 * Draws a player's equipped cosmetics as a render layer on the player model. Each submit resolves
 * the equipment for the avatar being drawn, either the local set or a lookup by the entity's UUID.
 * It then draws hat, wings, pet, a small companion copy, a body overlay and shoes, each inside its
 * own push/pop and anchored to a model part so it follows the animated pose. draw picks between
 * three ways an item can be built. PHASES is shared by every player drawn and is changed only
 * through advancePhase.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.Items;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;

/**
 * Gear renderers, as a layer hung off the player model — rides the same pose the
 * vanilla armour does.
 */
public class AccessoryLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public AccessoryLayer(RenderLayerParent<AvatarRenderState, PlayerModel> p) { super(p); }

    /** Packed light value for full brightness. */
    private static final int FULL_BRIGHT = 15728880;

    /**
     * Wing-wave phase per render id. Time-integrated, starting from a fixed
     * offset derived from the id (so two wings never start in lockstep) —
     * never derived from ageInTicks.
     */
    private static final Map<Integer, double[]> PHASES = new HashMap<>();

    /** Advance and return this render id's phase for the current frame. */
    private static double advancePhase(int id, float rate) {
        long now = System.nanoTime();
        // New entries start at id * 0.37 wrapped to one turn, and store the current time so the
        // first dt is 0. For id 10 the start is 3.7. Java's % keeps the sign, so id -2 starts at
        // -0.74.
        double[] st = PHASES.computeIfAbsent(id, k -> new double[]{k * 0.37 % (Math.PI * 2), now});
        // Clamp dt so a long frame stall doesn't jump the wave.
        double dt = Math.min(0.1, (now - st[1]) / 1e9);
        st[1] = now;
        // The wrap point is 1000 full turns, a whole multiple of 2π, so the value stays bounded
        // without jumping part of a cycle.
        st[0] = (st[0] + dt * Math.PI * 2 * rate) % (Math.PI * 2 * 1000);
        // Entity ids churn over a play session; drop long-unseen players.
        if (PHASES.size() > 256) PHASES.entrySet().removeIf(e -> now - e.getValue()[1] > 5e9);
        return st[0];
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector out, int light, AvatarRenderState s,
                       float yRot, float xRot) {
        // Benchmark mode: measure the world rendering, not us.
        if (PrideVan.benchOff) return;
        // No gear on invisible players.
        if (s.isInvisible) return;
        NitroApi.Equipped eq = equippedFor(s);
        if (eq == null) return;
        PlayerModel m = getParentModel();

        // Hat on the head box — only when the player has nothing else in the
        // slot, or a helmet gets hidden under it.
        Accessories.Item hat = Accessories.find("hat", eq.hat());
        // The hat is drawn only when the head slot is empty.
        if (hat != null && s.headEquipment.isEmpty()) {
            pose.pushPose();
            m.head.translateAndRotate(pose);
            if (hat.bob())
                pose.translate(0, (float) Math.sin(s.ageInTicks * 0.08) * 0.03f, 0);
            draw(out, pose, hat, hat.glow() ? FULL_BRIGHT : light);
            pose.popPose();
        }

        Accessories.Item wings = Accessories.find("wings", eq.wings());
        // A rigged wing runs on its own per-player phase (advancePhase); flight
        // and crouching change its mode.
        if (wings != null && wings.wing() != null && !s.chestEquipment.is(Items.ELYTRA)) {
            // Walk speed is scaled and capped at 1. For example, 0.5 gives 0.7, and anything from
            // about 0.714 up gives 1.
            float motion = Math.min(1f, s.walkAnimationSpeed * 1.4f);
            // Gliding takes priority over crouching, so a crouching glider is in mode 1.
            int mode = s.isFallFlying ? 1 : (s.isCrouching ? 2 : 0);
            double ph = advancePhase(s.id, WingRig.rate(motion, mode));
            pose.pushPose();
            m.body.translateAndRotate(pose);
            WingRig.submit(out, pose, wings.wing(), WingRig.pose(ph, motion, mode), light);
            pose.popPose();
        } else if (wings != null && !s.chestEquipment.is(Items.ELYTRA)) {
            // Gliding flaps at 0.45 rad per tick with a 0.35 amplitude. Otherwise it flaps at 0.09
            // with 0.12.
            float flap = (float) Math.sin(s.ageInTicks * (s.isFallFlying ? 0.45 : 0.09))
                    * (s.isFallFlying ? 0.35f : 0.12f);

            // Runs twice: side -1 is the left wing, side 1 the right.
            for (int side = -1; side <= 1; side += 2) {
                pose.pushPose();
                m.body.translateAndRotate(pose);
                // Offsets are in model pixels divided by 16, so x is ±0.075.
                pose.translate(side * 1.2f / 16f, 0.15625f, 0.1375f); // shoulders

                // Each branch pops its own push, so any new branch must keep the stack balanced.
                if (wings.blender()) {
                    // Blender wing: the left wing mirrors its X axis; the item
                    // scale is applied here rather than in draw().
                    float k = wings.scale();
                    pose.scale(side < 0 ? -k : k, k, k);
                    draw(out, pose, wings, light);
                    pose.popPose();
                } else {
                    // Swept back by yaw (which carries the flap) plus a small
                    // fixed bank; the left wing is mirrored.
                    pose.mulPose(Axis.YP.rotation(side * -(0.42f + flap)));
                    pose.mulPose(Axis.ZP.rotation(side * 0.12f));
                    // The negative X scale comes after the side-signed rotations, so it mirrors
                    // only the geometry.
                    if (side < 0) pose.scale(-1, 1, 1);
                    // Glow applies only to these wings. Blender wings above always use the
                    // incoming light.
                    draw(out, pose, wings, wings.glow() ? FULL_BRIGHT : light);
                    pose.popPose();
                }
            }
        }

        Accessories.Item pet = Accessories.find("pet", eq.pet());
        if (pet != null) {
            pose.pushPose();
            m.body.translateAndRotate(pose);
            // Pet beside the shoulder, bobbing and swaying.
            float t = s.ageInTicks / 20f;
            // Fixed at x = -11/16 and z = 1/16, while y swings between -3.7/16 and -2.3/16.
            pose.translate(-11f / 16f, (-3.0f + (float) Math.sin(t * 2.1f) * 0.7f) / 16f, 1f / 16f);
            pose.mulPose(Axis.YP.rotation((float) Math.sin(t * 0.7f) * 0.17f));
            draw(out, pose, pet, light);
            pose.popPose();
        }

        // Companion: a shrunken copy of the player's own model floating over
        // the shoulder.
        if ("tiny_me".equals(eq.companion())) {
            pose.pushPose();
            float t = s.ageInTicks / 20f;
            // y is (22 ± 0.6)/16. The later -1.5 translate comes after the 0.4 scale, so it moves
            // only 0.6 units.
            pose.translate(-14f / 16f, (24f + (float) Math.sin(t * 1.8f) * 0.6f - 2f) / 16f, 1f / 16f);
            pose.scale(0.4f, 0.4f, 0.4f);
            pose.translate(0, -1.5f, 0);
            out.submitModel(getParentModel(), s, pose,
                    RenderTypes.entityTranslucent(s.skin.body().texturePath()),
                    light, OverlayTexture.NO_OVERLAY, s.outlineColor, null);
            pose.popPose();
        }

        // Blender body overlay: each anchored part follows its matching model
        // part.
        Accessories.Item body = Accessories.find("body", eq.body());
        if (body != null && body.blender()) {
            // A null skin counts as wide. Slim arm offsets are half the wide ones: ±0.5/16 against
            // ±1/16.
            boolean slim = s.skin != null && s.skin.model() == PlayerModelType.SLIM;
            Object[][] anchors = {
                    {"@body",     m.body,     0f},
                    {"@head",     m.head,     0f},
                    {"@rightArm", m.rightArm, slim ? -0.5f : -1f},
                    {"@leftArm",  m.leftArm,  slim ? 0.5f : 1f},
                    {"@rightLeg", m.rightLeg, 0f},
                    {"@leftLeg",  m.leftLeg,  0f},
            };
            for (Object[] an : anchors) {
                String name = (String) an[0];
                // The body is always drawn; limbs only if the model has that anchor.
                if (name.equals("@body") || BlenderModels.hasAnchor(body.model(), name)) {
                    pose.pushPose();
                    ((ModelPart) an[1]).translateAndRotate(pose);
                    // Each anchor's third value is an X shift in pixels. For example, the wide
                    // right arm moves -1/16.
                    pose.translate(((Float) an[2]) / 16f, 0f, 0f);
                    // The scale comes after the anchor transform, so each part scales around its
                    // own anchor point.
                    if (body.scale() != 1f) pose.scale(body.scale(), body.scale(), body.scale());
                    BlenderModels.render(out, pose, body.model(), light, name);
                    pose.popPose();
                }
            }
        }

        // Shoes on both legs, only when nothing is worn on the feet.
        Accessories.Item shoes = Accessories.find("shoes", eq.shoes());
        // The shoes are drawn only when the feet slot is empty, once per leg, each inside its own
        // push/pop.
        if (shoes != null && s.feetEquipment.isEmpty()) {
            for (ModelPart leg : new ModelPart[]{m.leftLeg, m.rightLeg}) {
                pose.pushPose();
                leg.translateAndRotate(pose);
                draw(out, pose, shoes, light);
                pose.popPose();
            }
        }
    }

    /** Draw one accessory, from whichever authoring it's built from. */
    private static void draw(SubmitNodeCollector out, PoseStack pose, Accessories.Item item, int light) {
        if (item.blender()) {
            // Wings are scaled (and mirrored) by the caller; everything else
            // takes the item scale here.
            boolean scaleHere = !"wings".equals(item.type());
            // The same condition gates the pop below, which keeps the push/pop pair matched.
            if (scaleHere && item.scale() != 1f) {
                pose.pushPose();
                pose.scale(item.scale(), item.scale(), item.scale());
            }
            BlenderModels.render(out, pose, item.model(), light);
            if (scaleHere && item.scale() != 1f) pose.popPose();
            return;
        }
        if (item.vox()) {
            // Milliseconds wrap every hour, so secs stays in 0–3600 and keeps float precision. For
            // example, 3,600,500 ms gives 0.5 s.
            float secs = (System.nanoTime() / 1_000_000 % 3_600_000) / 1000f;
            RenderType rt = RenderTypes.entityCutout(Accessories.white());
            int l = item.glow() ? FULL_BRIGHT : light;
            // Each piece is animated on the shared clock and then drawn with its own colour over
            // the white texture.
            for (Accessories.Piece p : Accessories.pieces(item)) {
                Accessories.animate(p, secs);
                out.submitModelPart(p.root(), pose, rt, l, OverlayTexture.NO_OVERLAY,
                        null, false, false, p.color(), null, 0);
            }
            return;
        }
        ModelPart model = Accessories.model(item);
        Accessories.animate(item, model, (System.nanoTime() / 1_000_000 % 3_600_000) / 1000f);
        out.submitModelPart(model, pose, RenderTypes.entityCutout(Accessories.texture(item)),
                light, OverlayTexture.NO_OVERLAY, null);
    }

    private static NitroApi.Equipped equippedFor(AvatarRenderState s) {
        Minecraft mc = Minecraft.getInstance();
        // A fixed special id, like the local player, uses the local equipment.
        if (s.id == Emotes.PREVIEW_ID || (mc.player != null && s.id == mc.player.getId()))
            return Cosmetics.equipped();
        if (mc.level == null) return null;
        Entity e = mc.level.getEntity(s.id);
        // This is null when there is no level, or the id isn't a client player, and submit then
        // draws nothing.
        return e instanceof AbstractClientPlayer p ? NitroApi.equipped(p.getUUID()) : null;
    }
}
