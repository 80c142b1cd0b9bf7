/*
 * Mod entry point that hooks Net's payload registration onto the mod event bus and loads the spawn
 * config file during construction.
 */
package dev.prisalia;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(PrisaLia.MODID)
public class PrisaLia {

    public static final String MODID = "cnpc_spawner";
    public static final Logger LOG = LogUtils.getLogger();

    public PrisaLia(IEventBus modBus) {
        modBus.addListener(Net::register);
        ConfigManager.load();
    }
}
