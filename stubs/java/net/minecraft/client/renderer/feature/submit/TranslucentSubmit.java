// Stand-in for Minecraft's TranslucentSubmit: a submit that sorted phases order by distance to the camera.
package net.minecraft.client.renderer.feature.submit;

public interface TranslucentSubmit extends SubmitNode {
    float distanceToCameraSq();
}
