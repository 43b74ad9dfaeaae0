// Stand-in for the game's core/screenquad vertex shader: one triangle covering the screen, no vertex buffer.
#version 330

out vec2 texCoord;

void main() {
    // Vertex 0, 1, 2 become (0,0), (2,0), (0,2): the triangle's inner half covers the whole screen.
    vec2 corner = vec2(float((gl_VertexID << 1) & 2), float(gl_VertexID & 2));
    texCoord = corner;
    gl_Position = vec4(corner * 2.0 - 1.0, 0.0, 1.0);
}
