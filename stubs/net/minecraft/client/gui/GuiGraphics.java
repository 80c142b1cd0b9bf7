// Stand-in for Minecraft's GuiGraphics, no renderer: collects the strings drawn and gives them as
// text lines, by y then x.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class GuiGraphics {
    private record Text(int x, int y, String s) {}

    private final List<Text> texts = new ArrayList<>();

    public void drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        texts.add(new Text(x, y, s));
    }

    /** A string less than 10 pixels below the first of a line joins that line. */
    public String text() {
        texts.sort(Comparator.comparingInt(Text::y));
        List<List<Text>> lines = new ArrayList<>();
        for (Text t : texts) {
            if (lines.isEmpty() || t.y() - lines.get(lines.size() - 1).get(0).y() >= 10) lines.add(new ArrayList<>());
            lines.get(lines.size() - 1).add(t);
        }
        return lines.stream().map(l -> l.stream().sorted(Comparator.comparingInt(Text::x)).map(Text::s)
                .collect(Collectors.joining("  "))).collect(Collectors.joining("\n"));
    }
}
