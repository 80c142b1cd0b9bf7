// Stand-in for CustomNPCs' entity wrapper.
package noppes.npcs.api.entity;

import net.minecraft.world.entity.Entity;

public interface IEntity {
    Entity getMCEntity();
}
