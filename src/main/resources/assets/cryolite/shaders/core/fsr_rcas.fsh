#version 330

// Contrast-limited sharpen of the upscaled image: the pixel is pushed away from the mean of its
// four neighbours by at most RCAS_SHARPNESS, and only as far as the neighbours' own range leaves
// room, so bright and dark pixels never clip or ring.

uniform sampler2D InSampler;

out vec4 fragColor;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    ivec2 last = textureSize(InSampler, 0) - 1;
    vec3 e = texelFetch(InSampler, p, 0).rgb;
    vec3 n = texelFetch(InSampler, clamp(p + ivec2(0, 1), ivec2(0), last), 0).rgb;
    vec3 s = texelFetch(InSampler, clamp(p - ivec2(0, 1), ivec2(0), last), 0).rgb;
    vec3 w = texelFetch(InSampler, clamp(p - ivec2(1, 0), ivec2(0), last), 0).rgb;
    vec3 east = texelFetch(InSampler, clamp(p + ivec2(1, 0), ivec2(0), last), 0).rgb;

    vec3 lo = min(min(min(n, s), min(w, east)), e);
    vec3 hi = max(max(max(n, s), max(w, east)), e);

    // Room to sharpen: how far the darkest and brightest neighbours sit from black and white,
    // relative to the local range; no room means no sharpening.
    vec3 room = clamp(min(lo, 1.0 - hi) / max(hi - lo, vec3(1.0 / 256.0)), 0.0, 1.0);
    float amount = min(room.r, min(room.g, room.b)) * RCAS_SHARPNESS;

    vec3 color = e + (4.0 * e - (n + s + w + east)) * amount;
    fragColor = vec4(clamp(color, lo, hi), 1.0);
}
