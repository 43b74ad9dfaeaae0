// Stand-in for the game's render pipeline description and its fluent builder: only the location and
// the shaders are kept, the rest of what the builder is given changes nothing here.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    /** A shared starting point for pipelines (the globals block). */
    public record Snippet() {}

    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
    }

    public static Builder builder(Snippet snippet) {
        return new Builder();
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        /** A shader name without a namespace belongs to "minecraft". */
        public Builder withVertexShader(String name) {
            this.vertexShader = Identifier.parse(name);
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null) {
                throw new IllegalStateException("pipeline needs a location, a vertex shader and a fragment shader");
            }
            return new RenderPipeline(this);
        }
    }
}
