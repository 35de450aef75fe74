/* Stand-in for the game's compiled render pipeline (001 API): the pipeline it was made from. */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record CompiledRenderPipeline(RenderPipeline info) {
}
