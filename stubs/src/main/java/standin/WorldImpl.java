// Stand-in for the Paper server's world: flat (bedrock at y -64, stone up to 63, grass at 64), keeping
// the blocks, entities, time and weather that are set on it. No physics.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;

public final class WorldImpl implements World {
    static final int MIN_Y = -64;
    static final int MAX_Y = 320;

    private final StandInServer server;
    private final Map<Long, BlockData> changed = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private long time;
    private boolean storm;
    private boolean thundering;
    private int weatherDuration;
    private int thunderDuration;

    WorldImpl(StandInServer server) { this.server = server; }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y - MIN_Y) & 0xFFF;
    }

    private static Material natural(int y) {
        return y == MIN_Y ? Material.BEDROCK : y > MIN_Y && y < 64 ? Material.STONE
                : y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    BlockData dataAt(int x, int y, int z) {
        BlockData data = changed.get(key(x, y, z));
        return data != null ? data : Blocks.create(natural(y));
    }

    void set(int x, int y, int z, BlockData data) {
        if (y < MIN_Y || y >= MAX_Y) return;
        if (data.equals(Blocks.create(natural(y)))) changed.remove(key(x, y, z)); else changed.put(key(x, y, z), data);
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, 65, 0.5); }

    @Override public String getName() { return "world"; }

    @Override public Block getBlockAt(int x, int y, int z) { return new Blocks.BlockImpl(this, x, y, z); }

    @Override public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y - 1; y > MIN_Y; y--) {
            if (!dataAt(x, y, z).getMaterial().isAir()) return y;
        }
        return MIN_Y;
    }

    @Override public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    @Override public Block getHighestBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), getHighestBlockYAt(location), location.getBlockZ());
    }

    @Override public int getMaxHeight() { return MAX_Y; }

    @Override public long getTime() { return time; }

    @Override public void setTime(long time) { this.time = time; }

    @Override public boolean hasStorm() { return storm; }

    @Override public void setStorm(boolean hasStorm) { this.storm = hasStorm; }

    @Override public boolean isThundering() { return thundering; }

    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }

    @Override public int getWeatherDuration() { return weatherDuration; }

    @Override public void setWeatherDuration(int duration) { this.weatherDuration = duration; }

    @Override public int getThunderDuration() { return thunderDuration; }

    @Override public void setThunderDuration(int duration) { this.thunderDuration = duration; }

    @Override public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(server.getOnlinePlayers());
        return all;
    }

    @Override public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return getEntities().stream().filter(entity -> {
            Location l = entity.getLocation();
            return Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y
                    && Math.abs(l.getZ() - at.getZ()) <= z;
        }).toList();
    }

    @Override public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    @Override public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    @Override public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        EntityType type = Arrays.stream(EntityType.values()).filter(t -> t.getEntityClass() == clazz).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName()));
        T entity = clazz.cast(EntityHandler.create(server, type, location, null));
        if (function != null) function.accept(entity);
        entities.add(entity);
        return entity;
    }

    @Override public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return spawn(location, FallingBlock.class, block -> EntityHandler.of(block).props.put("blockdata", data.clone()));
    }

    @Override public Item dropItemNaturally(Location location, ItemStack item) {
        return spawn(location, Item.class, drop -> EntityHandler.of(drop).props.put("itemstack", item.clone()));
    }

    /**
     * In this stub, only an entity is added to the list, with no damage, fire or thunder, unlike
     * Paper, whose lightning strike can ignite blocks and harm nearby entities.
     */
    @Override public LightningStrike strikeLightning(Location location) { return spawn(location, LightningStrike.class); }

    @Override public LightningStrike strikeLightningEffect(Location location) {
        return spawn(location, LightningStrike.class, bolt -> EntityHandler.of(bolt).props.put("effect", true));
    }

    /**
     * In this stub, no explosion happens: no blocks break, no fire is set, no entity is hurt, and
     * the result is always true, unlike Paper, which creates a real explosion and returns false if
     * it is cancelled.
     */
    @Override public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        return true;
    }

    /**
     * In this stub, the particle and sound methods have empty bodies, so nothing is shown or
     * played and no one can observe the calls.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                        double offsetZ, double extra) {}

    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX,
                                            double offsetY, double offsetZ, double extra, T data) {}

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}

    @Override public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {}
}
