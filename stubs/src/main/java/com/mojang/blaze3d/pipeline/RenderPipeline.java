/* Stand-in for the game's RenderPipeline: a named way of drawing (see RenderPipelines). */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
