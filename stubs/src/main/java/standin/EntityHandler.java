// Stand-in for the Paper server's entities and players: one dynamic proxy per entity, implementing
// the entity's interface, keeping what the plugin sets and handing it back; players also keep
// health, food, effects, inventory, permissions, and print what they are shown.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class EntityHandler implements InvocationHandler {
    private final StandInServer server;
    private final EntityType type;
    private final UUID id;
    private final String name;
    private Entity self;
    private Location location;
    private Vector velocity = new Vector();
    private boolean removed;
    boolean online;
    boolean dead;
    boolean op;
    private double health = 20;
    final Map<String, Object> props = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final InventoryImpl inventory = new InventoryImpl();
    /** What this player was shown, one line each. */
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /** Boss bars now on this player's screen. */
    public final List<BossBar> bossBars = Collections.synchronizedList(new ArrayList<>());

    private EntityHandler(StandInServer server, EntityType type, Location location, String name) {
        this.server = server;
        this.type = type;
        this.location = location.clone();
        this.name = name;
        // Players keep their UUID across starts, as in offline mode; other entities get a new one.
        this.id = type == EntityType.PLAYER
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
        props.put("gamemode", GameMode.SURVIVAL);
        props.put("foodlevel", 20);
        props.put("saturation", 5f);
        props.put("shouldburninday", true);
        props.put("removewhenfaraway", true);
    }

    static Entity create(StandInServer server, EntityType type, Location location, String name) {
        EntityHandler handler = new EntityHandler(server, type, location, name);
        handler.self = (Entity) Proxy.newProxyInstance(EntityHandler.class.getClassLoader(),
                new Class<?>[] {type.getEntityClass()}, handler);
        return handler.self;
    }

    public static EntityHandler of(Entity entity) { return (EntityHandler) Proxy.getInvocationHandler(entity); }

    private void show(String what, Object text) {
        String line = what + ": " + StandInServer.plain(text);
        shown.add(line);
        server.print("[" + name + "] " + line);
    }

    private AttributeInstance attribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance() {
            // Base values start at 20 for max health and 1 for every other attribute, and getValue
            // ignores modifiers; Paper uses each attribute's own default and applies modifiers.
            private double base = a == Attribute.MAX_HEALTH ? 20 : 1;

            @Override public double getBaseValue() { return base; }

            @Override public void setBaseValue(double value) { base = value; }

            @Override public double getValue() { return base; }
        });
    }

    private boolean teleport(Location to) {
        if (type == EntityType.PLAYER) {
            PlayerTeleportEvent event = new PlayerTeleportEvent((Player) self, location.clone(), to.clone(),
                    PlayerTeleportEvent.TeleportCause.PLUGIN);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return false;
            to = event.getTo();
        }
        location = to.clone();
        return true;
    }

    void respawn(Location at) {
        dead = false;
        health = attribute(Attribute.MAX_HEALTH).getValue();
        location = at.clone();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String n = method.getName();
        Object arg = args == null || args.length == 0 ? null : args[args.length - 1];
        switch (n) {
            case "equals": return proxy == arg;
            case "hashCode": return id.hashCode();
            case "toString": return type + (name == null ? "" : " " + name) + " at " + location;
            case "getLocation": return location.clone();
            case "getWorld": return location.getWorld();
            case "teleport": return teleport((Location) arg);
            case "getVelocity": return velocity.clone();
            case "setVelocity": velocity = ((Vector) arg).clone(); return null;
            case "remove":
                removed = true;
                ((WorldImpl) location.getWorld()).entities.remove(self);
                return null;
            case "isValid": return !removed && !dead && (type != EntityType.PLAYER || online);
            case "isDead": return dead;
            case "isOnline": return online;
            case "getUniqueId": return id;
            case "getType": return type;
            case "getName": return name != null ? name : type.name();
            case "getServer": return server;
            case "customName":
                if (args == null) return props.get("customname");
                props.put("customname", arg);
                return null;
            case "isOp": return op;
            case "setOp": op = (Boolean) arg; return null;
            // Permission here comes only from op status and the server's rules; Paper also checks
            // permissions given through attachments.
            case "hasPermission": return server.hasPermission(op, (String) arg);
            case "getAttribute": return attribute((Attribute) arg);
            case "getHealth": return health;
            case "setHealth":
                double value = (Double) arg;
                if (value < 0 || value > attribute(Attribute.MAX_HEALTH).getValue()) {
                    throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and max health");
                }
                health = value;
                return null;
            case "damage":
                // Lowers health by the bare amount, and only an online player dies at zero here,
                // while in Paper any living entity dies when its health reaches zero.
                health = Math.max(0, health - (Double) arg);
                if (health == 0 && type == EntityType.PLAYER && online) server.kill((Player) self);
                return null;
            case "addPotionEffect":
                PotionEffect effect = (PotionEffect) arg;
                // Effects never tick down or expire here; a stored effect stays until one of the
                // same type replaces it.
                effects.put(effect.getType(), effect);
                return true;
            case "getPotionEffect": return effects.get((PotionEffectType) arg);
            case "getInventory": return inventory;
            case "sendMessage": show("chat", arg); return null;
            case "showTitle":
                Title title = (Title) arg;
                show("title", StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
                return null;
            case "sendActionBar": show("action bar", arg); return null;
            case "showBossBar":
                bossBars.add((BossBar) arg);
                show("boss bar", ((BossBar) arg).name());
                return null;
            case "hideBossBar":
                if (bossBars.remove((BossBar) arg)) show("boss bar hidden", ((BossBar) arg).name());
                return null;
            case "clearTitle": show("title cleared", ""); return null;
            case "showElderGuardian": show("elder guardian", ""); return null;
            case "playSound": return null;
            default: return property(method, n, arg);
        }
    }

    /** Any other setter stores its value, any other getter hands it back (or the type's default). */
    private Object property(Method method, String n, Object arg) {
        // For example, setGlowing(true) is stored under "glowing" and isGlowing() then returns
        // true; if nothing was stored, a primitive getter gives 0 or false.
        if (n.startsWith("set") && method.getParameterCount() == 1) {
            props.put(n.substring(3).toLowerCase(), arg);
            return null;
        }
        if (method.getParameterCount() == 0) {
            Object value = props.get(n.replaceFirst("^(get|is)", "").toLowerCase());
            if (value != null || !method.getReturnType().isPrimitive()) return value;
            Class<?> r = method.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == float.class ? 0f : r == double.class ? 0d
                    : r == long.class ? 0L : null;
        }
        // Any other member that takes arguments throws here, where Paper would act on it.
        throw new UnsupportedOperationException("Stand-in entity has no " + method);
    }
}
