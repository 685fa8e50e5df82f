// Stand-in for Paper 1.21.10's org.bukkit.entity.EntityType: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class, false), ZOMBIE(Zombie.class, true), SKELETON(Skeleton.class, true),
    SPIDER(Spider.class, true), CAVE_SPIDER(CaveSpider.class, true), SILVERFISH(Silverfish.class, true),
    CREEPER(Creeper.class, true), WOLF(Wolf.class, true), COW(Cow.class, true), TNT(TNTPrimed.class, true),
    FALLING_BLOCK(FallingBlock.class, true), BLOCK_DISPLAY(BlockDisplay.class, true),
    LIGHTNING_BOLT(LightningStrike.class, false), ITEM(Item.class, true);

    private final Class<? extends Entity> entityClass;
    private final boolean spawnable;

    EntityType(Class<? extends Entity> entityClass, boolean spawnable) {
        this.entityClass = entityClass;
        this.spawnable = spawnable;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }

    public boolean isSpawnable() { return spawnable; }

    public boolean isAlive() { return LivingEntity.class.isAssignableFrom(entityClass); }
}
