// Stand-in for Minecraft's font: nothing is measured or drawn.
package net.minecraft.client.gui;

public class Font {}
