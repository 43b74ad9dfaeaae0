// Stand-in for Minecraft's FeatureRenderDispatcher: drains the submit storage and runs every group through its
// feature renderer; with improved transparency, the sorted phase's groups get an OIT stage.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public class FeatureRenderDispatcher {
    /** Consecutive submits of one phase with the same feature type and ordering flag. */
    private static final class Group {
        final FeatureRendererType<?> type;
        final boolean strictlyOrdered;
        final List<SubmitNode> submits = new ArrayList<>();
        FeatureRenderer<SubmitNode> renderer;
        int index;
        @Nullable OitStage stage;

        Group(FeatureRendererType<?> type, boolean strictlyOrdered) {
            this.type = type;
            this.strictlyOrdered = strictlyOrdered;
        }
    }

    private final FeatureRendererMap map;

    public FeatureRenderDispatcher(FeatureRendererMap map) {
        this.map = map;
    }

    /** Returns the OIT stage the translucent groups were drawn through, null without improved transparency. */
    @SuppressWarnings("unchecked")
    public @Nullable OitStage renderAllFeatures(SubmitNodeStorage storage, FeatureFrameContext context, RenderPass pass) {
        OitStage oit = storage.useImprovedTransparency() ? new OitStage() : null;
        List<Group> groups = new ArrayList<>();
        storage.drainPhases(phase -> {
            List<Group> phaseGroups = new ArrayList<>();
            phase.sortInto(new FeatureRenderPhase.Output() {
                @Override
                public void accept(SubmitNode submit, boolean strictlyOrdered) {
                    group(phaseGroups, submit.featureType(), strictlyOrdered).submits.add(submit);
                }

                @Override
                public <S extends SubmitNode> void acceptFeatureGroup(FeatureRendererType<S> featureType,
                        Collection<S> submits, boolean strictlyOrdered) {
                    group(phaseGroups, featureType, strictlyOrdered).submits.addAll(submits);
                }
            });
            if (phase.isSorted()) {
                phaseGroups.forEach(group -> group.stage = oit);
            }
            groups.addAll(phaseGroups);
        });
        try {
            Map<FeatureRenderer<?>, Integer> prepared = new IdentityHashMap<>();
            for (Group group : groups) {
                group.renderer = (FeatureRenderer<SubmitNode>) map.get(group.type);
                if (group.renderer == null) {
                    continue;
                }
                group.index = prepared.merge(group.renderer, 1, Integer::sum) - 1;
                group.renderer.prepareGroup(context, group.submits, group.strictlyOrdered);
            }
            for (Group group : groups) {
                if (group.renderer != null) {
                    group.renderer.executeGroup(context, group.stage, pass, group.index, group.submits, group.strictlyOrdered);
                }
            }
        } finally {
            for (FeatureRenderer<?> renderer : map.values()) {
                renderer.finishExecute(context);
            }
            context.stagedVertexBuffer().endDraw();
        }
        return oit;
    }

    private static Group group(List<Group> groups, FeatureRendererType<?> type, boolean strictlyOrdered) {
        Group last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
        if (last != null && last.type == type && last.strictlyOrdered == strictlyOrdered) {
            return last;
        }
        Group group = new Group(type, strictlyOrdered);
        groups.add(group);
        return group;
    }
}
