// Stand-in for Minecraft's screen: its widgets, numbered in the order they were added, are drawn
// as text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected void clearWidgets() {
        widgets.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Minecraft draws each widget itself; this stub writes each widget's index and shown()
        // text at the widget's position instead.
        for (int i = 0; i < widgets.size(); i++)
            g.drawString(font, i + widgets.get(i).shown(), widgets.get(i).x, widgets.get(i).y, 0xFFFFFF, false);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
