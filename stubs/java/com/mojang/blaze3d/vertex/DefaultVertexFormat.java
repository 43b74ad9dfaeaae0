// Stand-in for the game's built-in vertex formats, laid out element after element.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.vertex.VertexFormat;
import com.mojang.renderpearl.api.vertex.VertexFormatElement;
import com.mojang.renderpearl.api.vertex.VertexFormatElement.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DefaultVertexFormat {
    private static final Map<String, Format> FORMATS = Map.of(
            "Position", Format.FLOAT3,
            "Color", Format.UBYTE4,
            "UV0", Format.FLOAT2,
            "UV1", Format.SHORT2,
            "UV2", Format.SHORT2,
            "Normal", Format.BYTE3,
            "Padding", Format.PADDING);

    /**
     * Only two of the game's built-in formats are defined here; the game's class has many more,
     * such as POSITION_TEX.
     */
    public static final VertexFormat NEW_ENTITY =
            format("new_entity", "Position", "Color", "UV0", "UV1", "UV2", "Normal", "Padding");
    public static final VertexFormat POSITION_COLOR = format("position_color", "Position", "Color");

    private DefaultVertexFormat() {}

    private static VertexFormat format(String name, String... elementNames) {
        List<VertexFormatElement> elements = new ArrayList<>();
        int offset = 0;
        for (String element : elementNames) {
            Format f = FORMATS.get(element);
            elements.add(new VertexFormatElement(element, offset, f));
            offset += f.blockSize();
        }
        return new VertexFormat(name, elements);
    }
}
