// Stand-in for the Minecraft client of the one local player, no renderer: a screen is opened at a
// fixed GUI size and printed as text.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ServerPlayer player;
    public Screen screen;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(this, 427, 240);
        print();
    }

    public void print() {
        if (screen == null) {
            player.getServer().print("(pantalla cerrada)");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        screen.render(g, 0, 0, 0);
        player.getServer().print("== " + screen.getTitle().getString() + " ==\n" + g.text());
    }
}
