// Stand-in for the game's render pipeline description and its fluent builder.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    /** A shared starting point for pipelines (the globals block), identified by name. */
    public record Snippet(String name) {}

    private final Snippet snippet;
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<String, Float> shaderDefines;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final ColorTargetState colorTargetState;
    private final PrimitiveTopology primitiveTopology;

    private RenderPipeline(Builder b) {
        this.snippet = b.snippet;
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.shaderDefines = Collections.unmodifiableMap(new LinkedHashMap<>(b.shaderDefines));
        this.bindGroupLayouts = List.copyOf(b.bindGroupLayouts);
        this.colorTargetState = b.colorTargetState;
        this.primitiveTopology = b.primitiveTopology;
    }

    public static Builder builder(Snippet snippet) {
        return new Builder(snippet);
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    public Map<String, Float> getShaderDefines() {
        return shaderDefines;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return primitiveTopology;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    public static final class Builder {
        private final Snippet snippet;
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<String, Float> shaderDefines = new LinkedHashMap<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;

        private Builder(Snippet snippet) {
            this.snippet = snippet;
        }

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
            shaderDefines.put(name, value);
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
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
