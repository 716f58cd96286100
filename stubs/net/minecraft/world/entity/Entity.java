// Plain stand-in for the game (net.minecraft.world.entity.Entity), not the real thing.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something in a level: type, level, id, uuid, position, rotation, motion and removal. */
public class Entity {
    /**
     * Ids come from a plain static int counter. The game's Entity draws them from an
     * AtomicInteger.
     */
    private static int nextId = 1;
    /** A UUID as the game saves it: four ints, most significant first. */
    private static final Codec<UUID> UUID_CODEC = Codec.of(
            u -> new int[]{(int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(),
                    (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()},
            plain -> {
                List<Integer> i = Codec.INT.listOf().decodePlain(plain);
                return new UUID((long) i.get(0) << 32 | i.get(1) & 0xFFFFFFFFL, (long) i.get(2) << 32 | i.get(3) & 0xFFFFFFFFL);
            });

    private final EntityType<?> type;
    private Level level;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean onGround;
    private Entity vehicle;
    private boolean noGravity;
    private boolean shiftKeyDown;
    public int tickCount;
    /** Set when the motion changed and must be pushed to the clients. */
    public boolean syncVelocity;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity to another level (used by teleports across levels). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Component getName() {
        return type == null ? Component.literal("entity") : type.getDescription();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * This is empty here because no previous position or rotation is kept. The game's version
     * copies the current position and rotation into the previous-tick fields.
     */
    public void setOldPosAndRot() {
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the entity faces, from its yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        int quarter = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /**
     * partialTick is ignored, so the vector always comes from the current rotation. In the game's
     * Entity, a partialTick other than 1 blends the previous and current rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The first block hit along the view, up to range blocks. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 end = eye.add(getViewVector(partialTick).scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type == null ? new EntityDimensions(0.6F, 1.8F) : type.getDimensions();
    }

    public float getBbHeight() {
        return getDimensions(Pose.STANDING).height();
    }

    public AABB getBoundingBox() {
        return getDimensions(Pose.STANDING).makeBoundingBox(x, y, z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Riding another entity (set by startRiding); the stand-in moves no vehicle. */
    public boolean isPassenger() {
        return vehicle != null;
    }

    /**
     * This only refuses riding itself. The game's startRiding also checks that the vehicle can
     * take a passenger, refuses a vehicle it already rides, and adds this entity to the vehicle's
     * passenger list.
     */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this) return false;
        this.vehicle = vehicle;
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * This is empty because no fall distance is tracked here. The game's version sets the fall
     * distance back to zero.
     */
    public void resetFallDistance() {
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /** One game tick: the entity ages (no physics in the stand-in). */
    public void tick() {
        tickCount++;
    }

    /** A player uses this entity; plain entities do nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Server damage; plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Writes the entity as a chunk keeps it: its type id, then its data. False (nothing written)
     * for a removed entity, a player, or a type that is not registered: chunks do not keep those.
     */
    public boolean save(ValueOutput output) {
        // Passengers are still written here. The game's save returns false for a passenger,
        // because it is stored inside its vehicle's data.
        if (removed || type == null || this instanceof net.minecraft.world.entity.player.Player) return false;
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null || BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null) != type) return false;
        output.putString("id", id.toString());
        saveWithoutId(output);
        return true;
    }

    /** Position, motion, rotation and UUID, then what the entity adds. */
    public void saveWithoutId(ValueOutput output) {
        // Only these four entries and the subclass data are written. The game's Entity also writes
        // fields such as OnGround, Air and Fire.
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(x, y, z));
        output.store("Motion", Codec.DOUBLE.listOf(), List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        output.store("UUID", UUID_CODEC, uuid);
        addAdditionalSaveData(output);
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(ValueInput input) {
        input.read("Pos", Codec.DOUBLE.listOf()).filter(p -> p.size() == 3).ifPresent(p -> setPos(p.get(0), p.get(1), p.get(2)));
        // Motion is taken as stored. The game's load sets to zero any component whose size is
        // greater than 10.
        input.read("Motion", Codec.DOUBLE.listOf()).filter(m -> m.size() == 3)
                .ifPresent(m -> setDeltaMovement(m.get(0), m.get(1), m.get(2)));
        input.read("Rotation", Codec.FLOAT.listOf()).filter(r -> r.size() == 2).ifPresent(r -> {
            setYRot(r.get(0));
            setXRot(r.get(1));
        });
        input.read("UUID", UUID_CODEC).ifPresent(u -> uuid = u);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
