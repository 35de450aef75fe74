/*
 * Stand-in for the game's Minecraft client: one instance holding the options, input handlers,
 * GUI, current screen, level and player. tick() runs one 50 ms tick of game time (queued tasks,
 * the screen, the level and player, then END_CLIENT_TICK); render() draws one frame into
 * standin.Frame: the level through the GameRenderer, the HUD elements, then the screen, and an
 * "open" line for each path the game was asked to open since the last frame (Client.opened).
 * Both API forms are one state: gui.setScreen is setScreen, gui.screen() is the screen field and
 * gui.hud is options.hideGui.
 */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.packs.resources.ResourceManager;

import standin.Client;
import standin.Frame;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer;
    /** The open screen, null in game; read here, changed through setScreen. */
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;

    private final Window window = new Window();
    private final User user = new User(System.getProperty("standin.user", "Player"));
    private final SkinManager skinManager = new SkinManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private EntityRenderDispatcher entityRenderDispatcher;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int openedShown;
    private final Thread thread = Thread.currentThread();
    private ServerData currentServer;
    private boolean singleplayer;
    private boolean running = true;
    /** When the frames of the last second were drawn (System.nanoTime). */
    private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        gameDirectory.mkdirs();
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Shows a screen (null: none); the old one is told it was removed, the new one is initialised. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs the task now on the client thread, otherwise at the start of the next tick or frame. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /** One tick of game time (50 ms). */
    public void tick() {
        runTasks();
        if (screen != null) screen.tick();
        // A pause screen stops a singleplayer world; the mod's screens say they do not pause.
        boolean paused = hasSingleplayerServer() && screen != null && screen.isPauseScreen();
        if (level != null && !paused) level.tick();
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
    }

    /** Draws one frame into a new standin.Frame and answers it. */
    public Frame render() {
        runTasks();
        Frame.begin();
        float partialTick = 1f;
        mouseHandler.handleAccumulatedMovement();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null && player != null) {
            gameRenderer.renderLevel(partialTick);
            // The HUD is part of the in-game view; hiding the GUI (F1) hides it.
            if (!options.hideGui) {
                for (HudElementRegistry.HudElement e : HudElementRegistry.elements()) e.render(g, partialTick);
            }
        }
        if (screen != null) {
            int mx = (int) mouseHandler.xpos(), my = (int) mouseHandler.ypos();
            screen.extractBackground(g, mx, my, partialTick);
            screen.extractRenderState(g, mx, my, partialTick);
        }
        for (; openedShown < Client.opened.size(); openedShown++) {
            Frame.record("open", Client.opened.get(openedShown).toString());
        }
        countFrame();
        return Frame.current;
    }

    private void countFrame() {
        long now = System.nanoTime();
        frameTimes.addLast(now);
        while (now - frameTimes.peekFirst() > 1_000_000_000L) frameTimes.pollFirst();
    }

    /** Frames a second of wall time, measured over the frames of the last second. */
    public int getFps() {
        if (frameTimes.size() < 2) return 0;
        return (int) ((frameTimes.size() - 1) * 1e9 / Math.max(1L, frameTimes.peekLast() - frameTimes.peekFirst()));
    }

    /** Stops the client: CLIENT_STOPPING fires once and the console loop ends. */
    public void stop() {
        if (!running) return;
        running = false;
        for (ClientLifecycleEvents.ClientStopping l : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) {
            l.onClientStopping(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Joins a new flat level with the local player standing on its ground and closes the screen:
     * a singleplayer world (WorldOpenFlows) or the current server's (ConnectScreen).
     */
    public void joinLevel(boolean singleplayer) {
        level = new ClientLevel();
        player = new LocalPlayer(this, getGameProfile());
        player.setPos(0.5, level.surfaceY(), 0.5);
        level.addEntity(player);
        this.singleplayer = singleplayer;
        if (singleplayer) currentServer = null;
        setScreen(null);
    }

    public boolean hasSingleplayerServer() {
        return level != null && singleplayer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Set by ConnectScreen.startConnecting. */
    public void setCurrentServer(ServerData server) {
        currentServer = server;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** The stand-in has no loading overlay. */
    public Object getOverlay() {
        return null;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    public GameProfile getGameProfile() {
        return new GameProfile(user.getProfileId(), user.getName());
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) entityRenderDispatcher = new EntityRenderDispatcher();
        return entityRenderDispatcher;
    }
}
