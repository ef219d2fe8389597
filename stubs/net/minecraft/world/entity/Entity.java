// Stand-in for Minecraft's Entity (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Anything with a position in a level. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    public int f_19797_; // tickCount
    private final EntityType<?> type;
    private RemovalReason removalReason;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround, noGravity;
    private Component customName;
    private boolean customNameVisible;
    public boolean f_19794_; // noPhysics
    public int f_19802_; // invulnerableTime
    public boolean f_19812_; // hasImpulse
    public float f_19789_; // fallDistance

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; } // getType

    public int m_19879_() { return id; } // getId

    public UUID m_20148_() { return uuid; } // getUUID

    public Level m_9236_() { return level; } // level

    protected void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; } // getX

    public double m_20186_() { return y; } // getY

    public double m_20189_() { return z; } // getZ

    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position

    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); } // blockPosition

    public void m_6034_(double x, double y, double z) { // setPos
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); } // teleportTo

    public MinecraftServer m_20194_() { return level.m_7654_(); } // getServer

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); } // getName

    public String m_6302_() { return uuid.toString(); } // getScoreboardName

    /** Forge: data kept with the entity for mods. */
    public CompoundTag getPersistentData() { return persistentData; }

    public boolean m_20310_(int level) { return false; } // hasPermissions

    public CommandSourceStack m_20203_() { // createCommandSourceStack
        // The level is cast to ServerLevel, so any other level throws here, while vanilla passes
        // null for a non-server level; only permission levels 4, 2 or 0 can come out, while
        // vanilla also tries 3 and 1.
        return new CommandSourceStack(m -> {}, m_20182_(), (ServerLevel) level, m_20310_(4) ? 4 : m_20310_(2) ? 2 : 0,
                m_7755_().getString(), m_20194_(), this);
    }

    public boolean m_6084_() { return !removed; } // isAlive

    public boolean m_213877_() { return removed; } // isRemoved

    /** Writes the entity as a chunk does: identity, place, Forge data, name, no-gravity flag, then the subclass's own data. */
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        // Position is written as three separate doubles X, Y and Z and the custom name as plain
        // text, while vanilla writes a Pos list (with Motion and Rotation) and the name as JSON
        // text; rotation and motion are not saved here at all.
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (noGravity) tag.m_128379_("NoGravity", true);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) { // load
        uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        persistentData.m_128391_(tag.m_128469_("ForgeData"));
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        noGravity = tag.m_128471_("NoGravity");
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {} // addAdditionalSaveData

    protected void m_7378_(CompoundTag tag) {} // readAdditionalSaveData

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard

    public void m_142687_(RemovalReason reason) { // remove
        if (removed) return;
        removed = true;
        removalReason = reason;
    }

    public RemovalReason m_146911_() { return removalReason; } // getRemovalReason

    public void m_8119_() { // tick
        // Only the tick counter and invulnerability countdown advance here; vanilla's entity tick
        // also handles fire, fluids and portals.
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    // ---- names and teams ----

    public Component m_7770_() { return customName; } // getCustomName

    public boolean m_8077_() { return customName != null; } // hasCustomName

    public void m_6593_(Component name) { customName = name; } // setCustomName

    public void m_20340_(boolean visible) { customNameVisible = visible; } // setCustomNameVisible

    public boolean m_20151_() { return customNameVisible; } // isCustomNameVisible

    public Team m_5647_() { return level.m_6188_().m_83500_(m_6302_()); } // getTeam

    public boolean m_7307_(Entity other) { // isAlliedTo
        Team team = m_5647_();
        return team != null && team.m_83536_(other.m_5647_());
    }

    // ---- position, rotation, motion ----

    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public float m_146908_() { return yRot; } // getYRot

    public float m_146909_() { return xRot; } // getXRot

    public void m_146922_(float yRot) { this.yRot = yRot; } // setYRot

    public void m_146926_(float xRot) { this.xRot = xRot; } // setXRot

    public Vec3 m_20154_() { // getLookAngle
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_20192_() { return type.height() * 0.85f; } // getEyeHeight

    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); } // getEyePosition

    public AABB m_20191_() { // getBoundingBox
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement

    public void m_20256_(Vec3 motion) { deltaMovement = motion; } // setDeltaMovement

    public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); } // setDeltaMovement

    public void m_5997_(double dx, double dy, double dz) { // push
        m_20256_(deltaMovement.m_82549_(new Vec3(dx, dy, dz)));
        f_19812_ = true;
    }

    /** Pushes this and the other entity apart when they overlap. */
    public void m_7334_(Entity other) { // push
        if (other.f_19794_ || f_19794_) return;
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx /= d;
        dz /= d;
        double k = Math.min(1.0, 1.0 / d) * 0.05;
        m_5997_(-dx * k, 0, -dz * k);
        other.m_5997_(dx * k, 0, dz * k);
    }

    public boolean m_6094_() { return false; } // isPushable

    public boolean m_20096_() { return onGround; } // onGround

    public void m_6853_(boolean onGround) { this.onGround = onGround; } // setOnGround

    public boolean m_20068_() { return noGravity; } // isNoGravity

    /**
     * Checks only the fluid in the one block at the entity's position against Fluids.WATER, while
     * vanilla tests the water fluid tag, which includes flowing water, across the bounding box.
     */
    public boolean m_20069_() { return level.m_6425_(m_20183_()).getType() == net.minecraft.world.level.material.Fluids.WATER; } // isInWater

    public boolean m_20077_() { return level.m_6425_(m_20183_()).getType() == net.minecraft.world.level.material.Fluids.LAVA; } // isInLava

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; } // setNoGravity

    public int m_6056_() { return 3; } // getMaxFallDistance

    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); } // distanceToSqr

    public double m_20275_(double px, double py, double pz) { // distanceToSqr
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); } // distanceToSqr

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); } // distanceTo

    /** Whether the block at pos stops movement (has a collision shape; a ladder is a thin plate on its wall: a body fits beside it). */
    protected boolean isSolidAt(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !(state.m_60734_() instanceof LadderBlock) && !state.m_60812_(level, pos).m_83281_();
    }

    private boolean bodyFitsAt(double px, double py, double pz) {
        int top = (int) Math.floor(py + Math.max(0.01, type.height() - 0.01));
        for (int by = (int) Math.floor(py); by <= top; by++) {
            if (isSolidAt(BlockPos.m_274446_(new Vec3(px, by, pz)))) return false;
        }
        return true;
    }

    /**
     * Moves by (dx, dy, dz) against the level's solid blocks (one column under the entity's centre):
     * walks, climbs one block where there is room above, stops at walls, lands on floors and counts the fall.
     * Returns true if it moved horizontally.
     */
    public boolean moveWithCollisions(double dx, double dy, double dz) {
        if (f_19794_) {
            m_6034_(x + dx, y + dy, z + dz);
            return true;
        }
        boolean moved = false;
        if (dx != 0 || dz != 0) {
            if (bodyFitsAt(x + dx, y, z + dz)) {
                m_6034_(x + dx, y, z + dz);
                moved = true;
            } else if (onGround && bodyFitsAt(x, Math.floor(y) + 1, z) && bodyFitsAt(x + dx, Math.floor(y) + 1, z + dz)) {
                m_6034_(x + dx, Math.floor(y) + 1, z + dz); // steps up one block
                moved = true;
            } else if (dx != 0 && bodyFitsAt(x + dx, y, z)) {
                m_6034_(x + dx, y, z);
                moved = true;
            } else if (dz != 0 && bodyFitsAt(x, y, z + dz)) {
                m_6034_(x, y, z + dz);
                moved = true;
            }
        }
        if (dy > 0) {
            if (bodyFitsAt(x, y + dy, z)) m_6034_(x, y + dy, z);
            else deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        } else if (dy < 0) {
            double ny = y + dy;
            int floor = (int) Math.floor(y - 1e-4);
            boolean landed = false;
            for (int by = floor; by >= (int) Math.floor(ny); by--) {
                if (isSolidAt(BlockPos.m_274446_(new Vec3(x, by, z)))) {
                    ny = by + 1;
                    landed = true;
                    break;
                }
            }
            f_19789_ += (float) (y - ny);
            m_6034_(x, ny, z);
            if (landed) {
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
                onLanded();
            }
        }
        onGround = isSolidAt(BlockPos.m_274446_(new Vec3(x, y - 1e-4, z)));
        return moved;
    }

    /** Hits the ground: the fall so far is taken (living entities take fall damage). */
    protected void onLanded() { f_19789_ = 0; }

    /** One tick of motion: gravity, the velocity, ground friction. */
    protected void applyMotion(double gravity) {
        double vy = deltaMovement.f_82480_;
        if (!noGravity && !(onGround && vy <= 0)) vy = (vy - gravity) * 0.98;
        Vec3 v = deltaMovement;
        if (v.f_82479_ != 0 || vy != 0 || v.f_82481_ != 0) {
            deltaMovement = new Vec3(v.f_82479_, vy, v.f_82481_);
            moveWithCollisions(v.f_82479_, vy, v.f_82481_);
        } else {
            onGround = isSolidAt(BlockPos.m_274446_(new Vec3(x, y - 1e-4, z)));
        }
        double friction = onGround ? 0.546 : 0.91;
        Vec3 m = deltaMovement;
        double hx = Math.abs(m.f_82479_ * friction) < 0.003 ? 0 : m.f_82479_ * friction;
        double hz = Math.abs(m.f_82481_ * friction) < 0.003 ? 0 : m.f_82481_ * friction;
        deltaMovement = new Vec3(hx, m.f_82480_, hz);
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt

    /** A player right-clicks this entity. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // interact

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
