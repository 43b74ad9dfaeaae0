#version 330

// Edge-aware upscale of the small level target: a bilinear blend of the four nearest texels whose
// weights snap toward the nearer texel across a strong luma edge, so edges stay crisp instead of
// smearing over the enlarged pixels.

uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

float luma(vec3 color) {
    return dot(color, vec3(0.299, 0.587, 0.114));
}

void main() {
    vec2 size = vec2(textureSize(InSampler, 0));
    vec2 texel = 1.0 / size;
    vec2 pos = texCoord * size - 0.5;
    vec2 base = floor(pos);
    vec2 f = pos - base;
    vec2 uv = (base + 0.5) * texel;

    vec3 a = texture(InSampler, uv).rgb;
    vec3 b = texture(InSampler, uv + vec2(texel.x, 0.0)).rgb;
    vec3 c = texture(InSampler, uv + vec2(0.0, texel.y)).rgb;
    vec3 d = texture(InSampler, uv + texel).rgb;

    // Luma steps along each axis tell how strong an edge the sample straddles there.
    float stepX = abs(luma(a) - luma(b)) + abs(luma(c) - luma(d));
    float stepY = abs(luma(a) - luma(c)) + abs(luma(b) - luma(d));
    vec2 edge = clamp(vec2(stepX, stepY) * 4.0, 0.0, 1.0);

    // Flat areas blend linearly; across an edge the weight follows a steep curve toward the nearer side.
    vec2 steep = smoothstep(0.25, 0.75, f);
    vec2 w = mix(f, steep, edge);

    vec3 color = mix(mix(a, b, w.x), mix(c, d, w.x), w.y);
    fragColor = vec4(color, 1.0);
}
