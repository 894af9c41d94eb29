// Stand-in for the Bukkit API (written from the plug-in's calls): what a ray trace hit.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * No hit block face, unlike Bukkit.
 */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Block hitBlock) { this(hitPosition, hitBlock, null); }
    public RayTraceResult(Vector hitPosition, Entity hitEntity) { this(hitPosition, null, hitEntity); }

    private RayTraceResult(Vector hitPosition, Block hitBlock, Entity hitEntity) {
        this.hitPosition = hitPosition.clone();
        this.hitBlock = hitBlock;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() { return hitPosition.clone(); }
    public Block getHitBlock() { return hitBlock; }
    public Entity getHitEntity() { return hitEntity; }
}
