/*
 * Stand-in for the game's AvatarRenderState: a player's name (null for a state not read from a
 * player), skin, cape motion and which skin layers show.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public String name;
    public PlayerSkin skin;
    public boolean showCape;
    /** Cape tilt back (forward speed), sideways (strafe), and walking flap, in degrees. */
    public float capeLean;
    public float capeLean2;
    public float capeFlap;
    public boolean showHat;
    public boolean showJacket;
    public boolean showLeftSleeve;
    public boolean showRightSleeve;
    public boolean showLeftPants;
    public boolean showRightPants;
}
