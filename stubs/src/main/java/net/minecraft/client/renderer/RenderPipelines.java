/* Stand-in for the game's RenderPipelines: the named pipelines the GUI, the sky and the mod use. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("pipeline/gui_textured");
    public static final RenderPipeline END_SKY = new RenderPipeline("pipeline/end_sky");
    public static final RenderPipeline SKY = new RenderPipeline("pipeline/sky");
    public static final RenderPipeline SUNRISE_SUNSET = new RenderPipeline("pipeline/sunrise_sunset");
    public static final RenderPipeline CELESTIAL = new RenderPipeline("pipeline/celestial");
    public static final RenderPipeline STARS = new RenderPipeline("pipeline/stars");

    private RenderPipelines() {
    }
}
