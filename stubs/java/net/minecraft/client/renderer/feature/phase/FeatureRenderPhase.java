// Stand-in for Minecraft's FeatureRenderPhase: the submits of one render phase, handed on grouped or sorted by distance.
package net.minecraft.client.renderer.feature.phase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.feature.submit.TranslucentSubmit;

public class FeatureRenderPhase<T extends SubmitNode> {
    public interface Output {
        void accept(SubmitNode submit, boolean strictlyOrdered);

        <S extends SubmitNode> void acceptFeatureGroup(FeatureRendererType<S> featureType, Collection<S> submits,
                boolean strictlyOrdered);
    }

    private final boolean sorted;
    private final List<SubmitNode> submits = new ArrayList<>();

    public FeatureRenderPhase(String name, boolean sorted) {
        this.sorted = sorted;
    }

    public void add(SubmitNode submit) {
        submits.add(submit);
    }

    public boolean isSorted() {
        return sorted;
    }

    public boolean isEmpty() {
        return submits.isEmpty();
    }

    /** Unsorted: one group per feature type in first-seen order. Sorted: one submit at a time, farthest first. */
    public void sortInto(Output out) {
        if (sorted) {
            List<SubmitNode> ordered = new ArrayList<>(submits);
            ordered.sort((a, b) -> Double.compare(distance(b), distance(a)));
            for (SubmitNode submit : ordered) {
                out.accept(submit, true);
            }
            return;
        }
        Map<FeatureRendererType<?>, List<SubmitNode>> byType = new LinkedHashMap<>();
        for (SubmitNode submit : submits) {
            byType.computeIfAbsent(submit.featureType(), t -> new ArrayList<>()).add(submit);
        }
        for (Map.Entry<FeatureRendererType<?>, List<SubmitNode>> e : byType.entrySet()) {
            handOn(out, e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <S extends SubmitNode> void handOn(Output out, FeatureRendererType<S> type, List<SubmitNode> group) {
        out.acceptFeatureGroup(type, (Collection<S>) (Collection<?>) group, false);
    }

    private static double distance(SubmitNode submit) {
        return submit instanceof TranslucentSubmit t ? t.distanceToCameraSq() : 0.0;
    }
}
