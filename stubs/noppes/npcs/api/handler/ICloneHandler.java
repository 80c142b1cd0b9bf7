// Stand-in for CustomNPCs' clone handler.
package noppes.npcs.api.handler;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IEntity;

public interface ICloneHandler {
    IEntity spawn(double x, double y, double z, int tab, String name, IWorld world);
}
