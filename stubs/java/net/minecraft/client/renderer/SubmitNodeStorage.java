// Stand-in for Minecraft's SubmitNodeStorage: keeps every submit by order and phase until the phases are drained.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectRBTreeMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.feature.submit.FlameSubmit;
import net.minecraft.client.renderer.feature.submit.ModelSubmit;
import net.minecraft.client.renderer.feature.submit.ShadowSubmit;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.feature.submit.TextSubmit;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;
import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final Int2ObjectRBTreeMap<SubmitNodeCollection> submitsPerOrder = new Int2ObjectRBTreeMap<>();
    private final Ordered orderZero = new Ordered(0);
    private boolean useImprovedTransparency;

    public void setUseImprovedTransparency(boolean useImprovedTransparency) {
        this.useImprovedTransparency = useImprovedTransparency;
    }

    public boolean useImprovedTransparency() {
        return useImprovedTransparency;
    }

    public Int2ObjectMap<SubmitNodeCollection> getSubmitsPerOrder() {
        return submitsPerOrder;
    }

    /** Hands on every non-empty phase, orders ascending; the storage is empty afterwards. */
    public void drainPhases(Consumer<FeatureRenderPhase<?>> consumer) {
        List<SubmitNodeCollection> collections = new ArrayList<>(submitsPerOrder.values());
        submitsPerOrder.clear();
        for (SubmitNodeCollection collection : collections) {
            for (FeatureRenderPhase<?> phase : collection.allPhases()) {
                if (!phase.isEmpty()) {
                    consumer.accept(phase);
                }
            }
        }
    }

    private SubmitNodeCollection collection(int order) {
        SubmitNodeCollection collection = submitsPerOrder.get(order);
        if (collection == null) {
            collection = new SubmitNodeCollection();
            submitsPerOrder.put(order, collection);
        }
        return collection;
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return order == 0 ? orderZero : new Ordered(order);
    }

    @Override
    public void submitShadow(PoseStack pose, float radius, List<EntityRenderState.ShadowPiece> pieces) {
        // The pose, radius and pieces are ignored and only an empty marker is stored, whereas the
        // game keeps them so that the shadow can be drawn.
        collection(0).shadows.add(new ShadowSubmit());
    }

    @Override
    public <S extends SubmitNode> void submitSpecial(RenderPhaseKey<S> phase, S submit) {
        orderZero.submitSpecial(phase, submit);
    }

    @Override
    public void submitModelBox(PoseStack pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            RenderType type, int light, int color) {
        orderZero.submitModelBox(pose, minX, minY, minZ, maxX, maxY, maxZ, type, light, color);
    }

    @Override
    public void submitText(PoseStack pose, String text, int light, boolean seeThrough) {
        orderZero.submitText(pose, text, light, seeThrough);
    }

    @Override
    public void submitFlame(PoseStack pose) {
        orderZero.submitFlame(pose);
    }

    /** The submits of one order; the collection is looked up on each call, so it survives a drain. */
    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(int order) {
            this.order = order;
        }

        @Override
        public <S extends SubmitNode> void submitSpecial(RenderPhaseKey<S> phase, S submit) {
            phase.phaseIn(collection(order)).add(submit);
        }

        @Override
        public void submitModelBox(PoseStack pose, float minX, float minY, float minZ, float maxX, float maxY,
                float maxZ, RenderType type, int light, int color) {
            SubmitNodeCollection collection = collection(order);
            FeatureRenderPhase<?> phase = type.sortOnUpload() ? collection.translucent : collection.solid;
            phase.add(new ModelSubmit(new Matrix4f(pose.last().pose()), minX, minY, minZ, maxX, maxY, maxZ, type, light,
                    color));
        }

        @Override
        public void submitText(PoseStack pose, String text, int light, boolean seeThrough) {
            SubmitNodeCollection collection = collection(order);
            FeatureRenderPhase<?> phase = seeThrough ? collection.seeThrough : collection.nameTags;
            // Only an empty marker is stored here: the pose, text and light are dropped, while the
            // game keeps them so that the text can be drawn.
            phase.add(new TextSubmit());
        }

        @Override
        public void submitFlame(PoseStack pose) {
            // The pose is dropped here as well, so the flame submit records nothing about where
            // the flame should be drawn.
            collection(order).flames.add(new FlameSubmit());
        }
    }
}
