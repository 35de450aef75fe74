/*
 * Stand-in plumbing: one typed command acting as the person at the keyboard and mouse, answered
 * with a short line (frame answers the printed frame). Commands: key press|hold|release <name>,
 * type <text>, clip <text>, mouse press|release|click <x> <y> [left|middle|right],
 * mouse move <x> <y>, mouse scroll <x> <y> <amount>, tick <n>, frame, world, quit. And what the
 * game does that keys cannot: bind <mapping> <key> (as the Controls screen does), and in a level
 * hurt, burn <seconds>, wear <slot> <item> (item air takes it off), effect <name> <seconds>, and
 * other <name> <uuid> (another account's player, two blocks in front of the player).
 */
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class Console {
    private Console() {
    }

    public static String run(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "key" -> {
                    if (!w[1].equals("release")) mc.keyboardHandler.keyPress(w[2], true);
                    if (!w[1].equals("hold")) mc.keyboardHandler.keyPress(w[2], false);
                    return "key " + w[1] + " " + w[2];
                }
                case "type" -> {
                    String text = line.trim().substring(4).trim();
                    text.codePoints().forEach(mc.keyboardHandler::charTyped);
                    return "typed " + text;
                }
                case "clip" -> {
                    mc.keyboardHandler.setClipboard(line.trim().substring(4).trim());
                    return "clipboard set";
                }
                case "mouse" -> {
                    return mouse(mc, w);
                }
                case "tick" -> {
                    int n = Integer.parseInt(w[1]), done = 0;
                    long start = System.nanoTime();
                    // Every tick also draws a frame (not printed), as the game does between ticks,
                    // and ticks keep the game's pace of 20 a second, so the mod's wall-clock timers
                    // and animations see the time the ticks stand for.
                    for (; done < n && mc.isRunning(); done++) {
                        mc.tick();
                        mc.render();
                        long wait = start + (done + 1) * 50_000_000L - System.nanoTime();
                        if (wait > 0) {
                            try {
                                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                    return "ticked " + done;
                }
                case "frame" -> {
                    return mc.render().print();
                }
                case "world" -> {
                    mc.createWorldOpenFlows().createFreshLevel("world", new LevelSettings("World", GameType.CREATIVE,
                                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true,
                                    WorldDataConfiguration.DEFAULT), WorldOptions.defaultWithRandomSeed(),
                            r -> r.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT).value()
                                    .createWorldDimensions(), mc.screen);
                    return "joined flat world";
                }
                case "bind" -> {
                    KeyMapping k = KeyMapping.all().stream().filter(m -> m.getName().equals(w[1])).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("unknown mapping: " + w[1]));
                    // The key keeps the mapping's kind: an SDL scancode or a GLFW key code.
                    boolean sdl = k.getKey().type() == InputConstants.Type.KEYBOARD;
                    k.setKey(sdl ? InputConstants.Type.KEYBOARD.getOrCreate(Keys.scancode(w[2]))
                            : InputConstants.Type.KEYSYM.getOrCreate(Keys.keyCode(w[2])));
                    return "bound " + w[1] + " to " + w[2];
                }
                case "hurt" -> {
                    player(mc).hurt(1f);
                    return "hurt";
                }
                case "burn" -> {
                    player(mc).setRemainingFireTicks(Integer.parseInt(w[1]) * 20);
                    return "burning for " + w[1] + " s";
                }
                case "wear" -> {
                    player(mc).setItemSlot(EquipmentSlot.valueOf(w[1].toUpperCase(Locale.ROOT)),
                            w[2].equals("air") ? ItemStack.EMPTY : new ItemStack(item(w[2])));
                    return "wearing " + w[2] + " in " + w[1];
                }
                case "effect" -> {
                    player(mc).addEffect(new MobEffectInstance(w[1], Integer.parseInt(w[2]) * 20, 0));
                    return "effect " + w[1] + " for " + w[2] + " s";
                }
                case "other" -> {
                    LocalPlayer me = player(mc);
                    RemotePlayer p = new RemotePlayer(mc.level, UUID.fromString(w[2]), w[1]);
                    double yaw = Math.toRadians(me.getYRot());
                    p.setPos(me.getX() - 2 * Math.sin(yaw), me.getY(), me.getZ() + 2 * Math.cos(yaw));
                    p.setYRot(me.getYRot() + 180);   // facing the player
                    mc.level.addEntity(p);
                    return "added " + w[1] + " " + w[2];
                }
                case "quit" -> {
                    mc.stop();
                    return "stopped";
                }
                default -> {
                    return "unknown command: " + line;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return "bad command: " + line + " (" + e.getMessage() + ")";
        }
    }

    private static LocalPlayer player(Minecraft mc) {
        if (mc.player == null) throw new IllegalArgumentException("no world loaded");
        return mc.player;
    }

    /** An item the stand-in names (diamond_helmet), else a new one of that id. */
    private static Item item(String id) {
        try {
            return (Item) Items.class.getField(id.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            return new Item(id);
        }
    }

    private static String mouse(Minecraft mc, String[] w) {
        double x = Double.parseDouble(w[2]), y = Double.parseDouble(w[3]);
        mc.mouseHandler.onMove(0L, x, y);
        switch (w[1]) {
            case "move" -> {
            }
            case "scroll" -> mc.mouseHandler.onScroll(0L, 0, Double.parseDouble(w[4]));
            case "press", "release", "click" -> {
                int button = w.length < 5 ? 1 : switch (w[4]) {
                    case "middle" -> 2;
                    case "right" -> 3;
                    default -> 1;
                };
                MouseButtonInfo info = new MouseButtonInfo(button);
                if (!w[1].equals("release")) mc.mouseHandler.onButton(0L, info, 1);
                if (!w[1].equals("press")) mc.mouseHandler.onButton(0L, info, 0);
            }
            default -> {
                return "unknown command: mouse " + w[1];
            }
        }
        return "mouse " + w[1] + " " + w[2] + " " + w[3];
    }
}
