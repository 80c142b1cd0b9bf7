// Stand-in for CustomNPCs' world wrapper.
package noppes.npcs.api;

import net.minecraft.server.level.ServerLevel;

public interface IWorld {
    ServerLevel getMCLevel();
}
