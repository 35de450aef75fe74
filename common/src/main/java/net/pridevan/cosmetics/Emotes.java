/*
 * Plays keyframe emotes loaded from a bundled JSON file by blending each animated part's rotation
 * over the humanoid model's current pose. Each emote's per-part keyframes become Track objects
 * with precomputed tangents, and Emote.sample reads them at a normalized cycle time. play, stop
 * and tick manage one local emote and its fade-out in static fields, including the camera switch
 * and the broadcast through NitroApi. poseFor runs every frame for the picker preview, the local
 * player and remote players, whose state lives in a map keyed by entity id. All clocks are
 * wall-clock milliseconds.
 */
package net.pridevan.cosmetics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Authored keyframe emotes. Each part (head, body, limbs, plus "lift" and "spin") has its own
 * track. Files load from {@code assets/pridevan/emotes.json} and blend over the vanilla
 * pose in the player model.
 */
public final class Emotes {
    /**
     * Only these keys are read from a frame; lift and spin are applied as scalars from their x
     * channel only.
     */
    private static final String[] PARTS = {"head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "lift", "spin"};
    private static final float BLEND_IN = 0.22f;   // seconds to ease into a pose
    private static final float BLEND_OUT = 0.25f;   // seconds to ease out
    public static final int PREVIEW_ID = -2147479406;

    /**
     * Keys are used in file order and never sorted, so sample's segment search relies on times
     * ascending from 0 to 1.
     */
    static final class Track {
        final float[] t;
        final float[][] v;
        final float[][] m;   // outgoing Hermite tangents (value-units per unit time)
        final boolean snap;  // ease segments with smoothstep instead of a Hermite curve

        Track(List<float[]> keys, boolean snap) {
            int n = keys.size();
            this.snap = snap;
            t = new float[n];
            v = new float[n][3];
            m = new float[n][3];
            for (int i = 0; i < n; i++) {
                t[i] = keys.get(i)[0];
                System.arraycopy(keys.get(i), 1, v[i], 0, 3);
            }
            // a track that's circular (starts = ends) loops around the cycle boundary so the
            // wrap-around never sharpens into a kink; otherwise it's an open chain(clamped)
            boolean closed = n >= 3 && t[0] == 0f && t[n - 1] == 1f && same(v[0], v[n - 1]);
            for (int c = 0; c < 3; c++) {
                for (int i = 0; i < n; i++) {
                    float pv, pt, nv, nt;
                    if (i > 0) { pv = v[i - 1][c]; pt = t[i - 1]; }
                    else if (closed) { pv = v[n - 2][c]; pt = t[n - 2] - 1f; }
                    else { pv = v[i][c]; pt = t[i]; }
                    if (i < n - 1) { nv = v[i + 1][c]; nt = t[i + 1]; }
                    else if (closed) { nv = v[1][c]; nt = 1f + t[1]; }
                    else { nv = v[i][c]; nt = t[i]; }
                    float cur = v[i][c];
                    // A zero or negative product means cur is a peak, a trough or flat. Example:
                    // 0, 10, 5 gives 10*(-5)<0, so the tangent is 0. Open-chain endpoints reuse
                    // their own value, so they also land here.
                    if ((cur - pv) * (nv - cur) <= 0f || nt == pt)
                        m[i][c] = 0f;                         // local extremum -> flat, no overshoot
                    else
                        m[i][c] = (nv - pv) / (nt - pt);      // shape-preserving slope
                }
            }
        }

        private static boolean same(float[] a, float[] b) {
            return Math.abs(a[0] - b[0]) < 1e-3 && Math.abs(a[1] - b[1]) < 1e-3 && Math.abs(a[2] - b[2]) < 1e-3;
        }

        float[] sample(float u) {
            int n = t.length;
            // Returns copies so callers cannot alter the stored key values; before the first key
            // and after the last, the end values are held.
            if (n == 1 || u <= t[0]) return v[0].clone();
            if (u >= t[n - 1]) return v[n - 1].clone();
            int i = 0;
            while (i < n - 2 && u > t[i + 1]) i++;
            float dt = t[i + 1] - t[i];
            // Two keys with the same time give dt 0, and the segment then yields its start key.
            float s = dt <= 0 ? 0 : (u - t[i]) / dt;
            float[] out = new float[3];
            if (snap) {
                float b = s * s * (3f - 2f * s);          // smoothstep — the eased blend
                for (int c = 0; c < 3; c++) out[c] = v[i][c] + (v[i + 1][c] - v[i][c]) * b;
            } else {
                float s2 = s * s, s3 = s2 * s;
                // Hermite basis; the tangents are scaled by dt because m is per unit of normalized
                // time. At s=0.5: h00=h01=0.5, h10=0.125, h11=-0.125.
                float h00 = 2 * s3 - 3 * s2 + 1, h10 = s3 - 2 * s2 + s;
                float h01 = -2 * s3 + 3 * s2, h11 = s3 - s2;
                for (int c = 0; c < 3; c++)
                    out[c] = h00 * v[i][c] + h10 * dt * m[i][c] + h01 * v[i + 1][c] + h11 * dt * m[i + 1][c];
            }
            return out;
        }
    }

    public static final class Emote {
        public final String id, name;
        public final String kind;   // defaults to "dance"
        public final float length;     // one cycle, in seconds (loop period)
        public final float duration;   // one-shot run length in seconds; 0 = loop until you move (dances)
        final Map<String, Track> tracks = new HashMap<>();

        /**
         * id, name, length and frames are required; a missing one throws, and init catches it, so
         * parsing stops there while emotes added earlier stay loaded.
         */
        Emote(JsonObject o) {
            id = o.get("id").getAsString();
            name = o.get("name").getAsString();
            kind = o.has("kind") ? o.get("kind").getAsString() : "dance";
            length = o.get("length").getAsFloat();
            duration = o.has("duration") ? o.get("duration").getAsFloat() : 0f;
            // The interpolation choice is per emote and applies to every track.
            boolean snap = o.has("interp") && "snap".equals(o.get("interp").getAsString());
            Map<String, List<float[]>> keys = new HashMap<>();
            for (JsonElement fe : o.getAsJsonArray("frames")) {
                JsonObject f = fe.getAsJsonObject();
                float t = f.get("t").getAsFloat();
                for (String part : PARTS) {
                    if (!f.has(part)) continue;
                    JsonElement el = f.get(part);
                    float[] k;
                    if (el.isJsonArray()) {
                        JsonArray a = el.getAsJsonArray();
                        k = new float[]{t, a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
                    } else k = new float[]{t, el.getAsFloat(), 0, 0}; // scalar -> x only
                    keys.computeIfAbsent(part, x -> new ArrayList<>()).add(k);
                }
            }
            // A part gets a track only if at least one frame names it; sample returns null for the
            // rest.
            keys.forEach((part, list) -> tracks.put(part, new Track(list, snap)));
        }

        /** Sampled {x,y,z} for a part at normalized time u, or null if the part isn't animated. */
        float[] sample(String part, float u) {
            Track tr = tracks.get(part);
            return tr == null ? null : tr.sample(u);
        }

        /** True when the emote runs once and holds its last pose instead of looping. */
        public boolean oneShot() { return duration > 0f && duration <= length + 0.01f; }
    }

    /** All loaded emotes. */
    public static final List<Emote> ALL = new ArrayList<>();

    /** The loaded emotes this client is allowed to use. */
    public static List<Emote> usable() {
        List<Emote> out = new ArrayList<>();
        // Filters ALL through NitroApi.canUse with the "emote" category and each id.
        for (Emote e : ALL) if (NitroApi.canUse("emote", e.id)) out.add(e);
        return out;
    }

    /**
     * These fields are shared by play, stop, tick and poseFor; at most one emote is active and one
     * is fading.
     */
    private static Emote active;
    private static Emote fading;     // previous emote blending out after a stop
    private static long startedAt;   // animation start
    private static long fadeAt;      // when fading began
    private static long fadeStartedAt; // fading emote's start, for continuous phase while ramping out
    private static CameraType previousCamera;
    private static double startX, startZ; // position when started; moving cancels the emote

    private Emotes() {}

    public static void init() {
        // Appends every parsed emote to ALL; any failure is only logged.
        try (InputStream in = Emotes.class.getResourceAsStream("/assets/pridevan/emotes.json")) {
            JsonObject root = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement e : root.getAsJsonArray("emotes")) ALL.add(new Emote(e.getAsJsonObject()));
        } catch (Exception e) {
            PrideVan.LOG.warn("Could not load emotes", e);
        }
    }

    public static Emote active() { return active; }

    public static Emote byId(String id) {
        // Linear search that returns the first emote with a matching id.
        for (Emote e : ALL) if (e.id.equals(id)) return e;
        return null;
    }

    // Hover preview in the emote picker.
    private static Emote preview;
    private static long previewAt;

    /** Preview a pose on the avatar (null stops). */
    public static void setPreview(Emote e) { preview = e; previewAt = System.currentTimeMillis(); }

    public static Emote preview() { return preview; }

    public static void play(Emote e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The camera is recorded only when no emote is already playing, so switching emotes keeps
        // the camera that stop restores.
        if (active == null) {   // Emotecraft-style: enter third person while dancing
            previousCamera = mc.options.getCameraType();
            if (previousCamera.isFirstPerson()) mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        }
        fading = null; // cancel any fade-out; the new emote takes over
        active = e;
        startedAt = System.currentTimeMillis();
        // share the emote so other players can see it
        NitroApi.pushEmote(e.id);
        // Records the start position that tick compares against to detect movement.
        startX = mc.player.getX(); startZ = mc.player.getZ();
    }

    public static void stop() {
        if (active == null) return;
        // fadeStartedAt keeps the old start time so the pose keeps its phase while it fades.
        fading = active; fadeAt = System.currentTimeMillis(); fadeStartedAt = startedAt; active = null;
        NitroApi.pushEmote(null); // broadcast stop to other players
        if (previousCamera != null) Minecraft.getInstance().options.setCameraType(previousCamera);
        previousCamera = null;
    }

    /** Called each tick: end the emote when its duration is over, on movement or on movement/attack keys. */
    public static void tick() {
        if (active == null) return;
        Minecraft mc = Minecraft.getInstance();
        // With no player, the state is cleared without a broadcast or a camera restore.
        if (mc.player == null) { active = null; fading = null; return; }
        float secs = (System.currentTimeMillis() - startedAt) / 1000f;
        // Only horizontal drift over 0.05 counts; vertical motion is caught by the jump key check
        // instead.
        boolean moved = Math.abs(mc.player.getX() - startX) > 0.05 || Math.abs(mc.player.getZ() - startZ) > 0.05;
        var o = mc.options;
        // keys only cancel while no screen is open
        boolean input = mc.screen == null && (o.keyUp.isDown() || o.keyDown.isDown()
                || o.keyLeft.isDown() || o.keyRight.isDown()
                || o.keyJump.isDown() || o.keyAttack.isDown());
        // An emote with duration 0 never ends by time here.
        if (moved || input || active.duration > 0 && secs > active.duration)
            stop();
    }

    /** Called each frame from the player model to apply the blended emote pose.
     *  Handles the picker preview, the local player and remote players dancing on the server.
     *  entityId is the model's own. */
    public static void poseFor(HumanoidModel<?> m, int entityId) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        // avatar preview (reserved id)
        if (entityId == PREVIEW_ID) {
            // The preview fades in over BLEND_IN from the moment it was set.
            if (preview != null) pose(m, preview, (now - previewAt) / 1000f, blend((now - previewAt) / 1000f / BLEND_IN));
            return;
        }
        if (mc.player == null) return;
        // Every model other than the local player's is handled by poseRemote.
        if (entityId != mc.player.getId()) { poseRemote(m, entityId, now); return; }
        if (active != null) { // dance(loops) or a held still pose(end via cancel)
            float secs = (now - startedAt) / 1000f;
            pose(m, active, secs, blend(secs / BLEND_IN));
        } else if (fading != null) {
            // Example: 0.125 s after stop, out=0.5 and the weight is blend(0.5)=0.5.
            float out = (now - fadeAt) / 1000f / BLEND_OUT;
            // The fade ends only when a frame is posed, not in tick.
            if (out >= 1f) { fading = null; return; }
            pose(m, fading, (now - fadeStartedAt) / 1000f, blend(1f - out)); // keep moving while ramping out
        }
    }

    /** A remote player's emote state, with its own start clock taken from the server's timestamp. */
    private static final class Remote {
        Emote e, fading;
        long start, fadeAt, fadeStart;
        /**
         * Once an emote is stopped locally, the same server start time is not played again, even
         * if the server still reports it.
         */
        long ended = Long.MIN_VALUE; // start of the emote that was stopped, so we don't re-import it
        double x, z; // position when it started; moving breaks the pose
    }

    private static final Map<Integer, Remote> remote = new HashMap<>();

    private static void poseRemote(HumanoidModel<?> m, int entityId, long now) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!(mc.level.getEntity(entityId) instanceof Player p)) return;
        NitroApi.RemoteEmote r = NitroApi.dancing(p.getUUID());
        Remote st = remote.get(entityId);
        // An entry is created only for a player who is dancing. The whole map is cleared once it
        // grows past 256 entries to bound its size.
        if (st == null) { if (r == null) return; if (remote.size() > 256) remote.clear(); remote.put(entityId, st = new Remote()); }
        // start when a NEW emote(different id or a new start time) shows up nearby
        Emote want = r == null ? null : byId(r.id());
        // A restart needs a known emote whose start time was not just ended and that differs from
        // the current one by emote or by start time.
        if (want != null && r.startedAt() != st.ended && (st.e != want || st.start != r.startedAt())) {
            st.e = want; st.start = r.startedAt(); st.x = p.getX(); st.z = p.getZ(); st.fading = null;
        }
        if (st.e != null) {
            float secs = (now - st.start) / 1000f; // negative is clamped below
            boolean moved = Math.abs(p.getX() - st.x) > 0.08 || Math.abs(p.getZ() - st.z) > 0.08;
            // Keeps posing while the server still reports an emote, the player hasn't moved past
            // 0.08 and the duration hasn't run out.
            if (want != null && !moved && !(st.e.duration > 0 && secs > st.e.duration)) {
                pose(m, st.e, Math.max(0, secs), blend(Math.max(0, secs) / BLEND_IN));
                return;
            }
            // Switches to fading and records the start time as ended, so the same run isn't picked
            // up again.
            st.fading = st.e; st.fadeStart = st.start; st.fadeAt = now; st.ended = st.start; st.e = null;
        }
        if (st.fading != null) { // they stopped/moved: ease back to stance, holding the pose's phase
            float out = (now - st.fadeAt) / 1000f / BLEND_OUT;
            if (out >= 1f) { st.fading = null; return; }
            pose(m, st.fading, (now - st.fadeStart) / 1000f, blend(1f - out));
        }
    }

    /** S-curve ease so the blend starts and ends gently(no pop). */
    private static float blend(float x) {
        // Clamps to [0,1] and applies smoothstep. Example: 0.25 gives 0.15625, and 0.5 gives 0.5.
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    /** Blend the emote's pose over the current one with weight w; weight 0 leaves the model untouched.
     *  One-shot emotes take the clock un-wrapped and HOLD their last pose at the end. */
    private static void pose(HumanoidModel<?> m, Emote e, float secs, float w) {
        float u;
        // One-shots clamp at u=1 and hold their last key. Loops wrap, so with length 2, secs=3
        // gives u=0.5.
        if (e.oneShot()) u = Math.min(1f, secs / e.length);
        else u = (secs % e.length) / e.length;
        // The part rotations must be set before carryUpperBody, which reads the body's final
        // angles.
        apply(e, "head", m.head, u, w, true);   // missing head track -> keep vanilla head-follow
        apply(e, "body", m.body, u, w, false);
        apply(e, "rightArm", m.rightArm, u, w, false);
        apply(e, "leftArm", m.leftArm, u, w, false);
        apply(e, "rightLeg", m.rightLeg, u, w, false);
        apply(e, "leftLeg", m.leftLeg, u, w, false);
        // Runs every frame, even when the body angles are zero, so it recomputes the positions of
        // the body, head and arms.
        carryUpperBody(m); // a tilted body carries head and arms with it
        ModelPart root = m.root(); // same transform the model renders itself with
        float[] lift = e.sample("lift", u);
        // The lift is scaled by the same weight, so it eases in and out with the pose.
        if (lift != null) root.y -= lift[0] * w; // raise or drop the whole body
        // spin turns the whole model about its vertical axis
        float[] spin = e.sample("spin", u);
        if (spin != null) root.yRot += (float) Math.toRadians(spin[0]) * w; // degrees → radians
    }

    /** Rotate body, head and arms by the body's rotation about a pivot 12px below the body's
     *  origin, so the upper body moves as one. Arms raised past ~100° get a half turn about
     *  their own axis blended in. */
    private static void carryUpperBody(HumanoidModel<?> m) {
        ModelPart body = m.body;
        // Builds the body rotation from its Euler angles in Z-Y-X order, matching the conversion
        // used for the arms.
        Quaternionf rb = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
        // pivot at body.y + 12; shoulders at 5px each side. Keep relative offsets, rotate them.
        float hx = body.x, hy = body.y + 12f, hz = body.z;
        float neckY = body.y;
        place(body, rb, body.x, neckY, body.z, hx, hy, hz);
        // The head keeps its own height but takes the body's x and z before being rotated about
        // the pivot.
        place(m.head, rb, body.x, m.head.y, body.z, hx, hy, hz);
        ModelPart[] arms = {m.rightArm, m.leftArm};
        for (int i = 0; i < 2; i++) {
            ModelPart a = arms[i];
            float side = (i == 0) ? -1f : 1f;
            // Each arm's x is reset to 5 units either side of the pivot before rotating, so its
            // previous x is discarded.
            place(a, rb, hx + side * 5f, a.y, hz, hx, hy, hz);
            // half turn eased in between 100° and 165° of arm roll
            float up = Math.abs((float) Math.toDegrees(a.zRot));
            // Example: 132.5° gives k=0.5, and smoothstep keeps it at 0.5, so a quarter turn
            // (π·0.5) is added.
            float k = Math.max(0f, Math.min(1f, (up - 100f) / 65f));
            k = k * k * (3f - 2f * k);
            // Combines the body and arm rotations, then converts back to Z-Y-X Euler angles,
            // because the part stores only angles.
            Quaternionf q = new Quaternionf(rb).mul(
                    new Quaternionf().rotationZYX(a.zRot, a.yRot, a.xRot));
            if (k > 0f) q.mul(new Quaternionf().rotationY((float) Math.PI * k));
            Vector3f e = q.getEulerAnglesZYX(new Vector3f());
            a.xRot = e.x; a.yRot = e.y; a.zRot = e.z;
        }
    }

    private static void place(ModelPart p, Quaternionf rb,
            float x, float y, float z, float hx, float hy, float hz) {
        // Rotates the offset from the pivot by rb and stores the part at pivot plus rotated
        // offset.
        Vector3f v = rb.transform(new Vector3f(x - hx, y - hy, z - hz));
        p.x = hx + v.x; p.y = hy + v.y; p.z = hz + v.z;
    }

    private static void apply(Emote e, String name, ModelPart part,
                              float u, float w, boolean keepVanillaIfMissing) {
        float[] r = e.sample(name, u);
        float tx, ty, tz;
        // Parts other than the head with no track are blended toward zero rotation, which replaces
        // the vanilla swing.
        if (r == null) {
            if (keepVanillaIfMissing) return;
            tx = ty = tz = 0;
        } else {
            tx = (float) Math.toRadians(r[0]); // degrees → radians
            ty = (float) Math.toRadians(r[1]);
            tz = (float) Math.toRadians(r[2]);
        }
        // Linear blend: w=1 sets the emote angle and w=0 leaves the part's angle unchanged.
        part.xRot += (tx - part.xRot) * w;
        part.yRot += (ty - part.yRot) * w;
        part.zRot += (tz - part.zRot) * w;
    }
}
