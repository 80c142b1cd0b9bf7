/*
 * Builds the spawn config screen from an open-GUI payload: the config JSON is parsed and
 * sanitized, and a null clone list becomes an empty array.
 */
package dev.prisalia;

import net.minecraft.client.Minecraft;

public class ClientHooks {
    public static void open(Net.OpenGuiPayload p) {
        SpawnConfig cfg = ConfigManager.parse(p.config());
        String[] clones = ConfigManager.GSON.fromJson(p.clones(), String[].class);
        Minecraft.getInstance().setScreen(new SpawnConfigScreen(
                cfg, clones == null ? new String[0] : clones));
    }
}
