package com.elvelio.duplicator;

import com.elvelio.ElveLio;
import com.elvelio.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity holding 46 slots: nine input rows (slot 0 and 31..38), nine output rows (slots 2, 3
 * and 39..45), 27 fuel slots (4..30) and legacy slot 1. Row i of INPUT_SLOTS always pairs with row
 * i of OUTPUT_SLOTS.
 */
public class DuplicatorBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    /** Slot 1: (ancien) combustible compact — conservé pour la migration des mondes existants. */
    public static final int SLOT_LEGACY_FUEL = 1;
    /** Slots 4..30 : 3×9 combustibles, TOUTE catégorie. */
    public static final int SLOT_FUEL_START = 4;
    public static final int FUEL_ROWS = 3, FUEL_COLS = 9, FUEL_COUNT = FUEL_ROWS * FUEL_COLS;
    /**
     * Exclusive bound: 4 + 27 = 31, so fuel is slots 4..30 and the next input slot starts at 31.
     */
    public static final int SLOT_FUEL_END = SLOT_FUEL_START + FUEL_COUNT; // exclu
    public static final int ROW = 9;
    // Entrées : slots 0, 31..38. Sorties : slots 2, 3, 39..45 (même ordre de lignes).
    private static final int[] INPUT_SLOTS = {0, 31, 32, 33, 34, 35, 36, 37, 38};
    private static final int[] OUTPUT_SLOTS = {2, 3, 39, 40, 41, 42, 43, 44, 45};

    /**
     * Valid for i in 0..8 only; any other index throws.
     */
    public static int inputSlot(int i) { return INPUT_SLOTS[i]; }
    public static int outputSlot(int i) { return OUTPUT_SLOTS[i]; }
    private static boolean isInputSlot(int slot) {
        for (int s : INPUT_SLOTS) if (s == slot) return true;
        return false;
    }
    private static boolean isOutputSlot(int slot) {
        for (int s : OUTPUT_SLOTS) if (s == slot) return true;
        return false;
    }
    public static final int SIZE = 46;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    // Banque de points persistante (points entiers) ; pointTenths garde la fraction en dixièmes.
    private static final int POINTS_PER_TICK = 5;   // durée minimale : 1 tick par 5 points de coût
    // Durée proportionnelle au coût : 8 ticks/point, plafonnée à Integer.MAX_VALUE ticks.
    private static final long TICKS_PER_POINT = 8L;

    private long points = 0;
    /**
     * Always kept in 0..9 by convertFuel and by the clamp in loadAdditional.
     */
    private int pointTenths = 0;   // fraction 0..9 du dernier point (valeur en points = points + pointTenths/10)
    public static final long FUEL_RATE_TENTHS = 2;   // 2 dixièmes de point par point de carburant
    public void setPoints(long value) {
        // Clamps at zero, so addPoints with a large negative delta empties the bank rather than
        // going negative.
        this.points = Math.max(0, value);
        setChanged();
    }
    public void addPoints(long delta) {
        setPoints(points + delta);
    }

    /** Convertit le carburant chargé en points (le joueur qui interagit en est l'auteur), et
     *  journalise la conversion (avec le détail exact de ce qui a brûlé). */
    public void convertFuel(Player who) {
        // Every non-empty fuel slot is emptied even when its value is 0, and nothing is logged in
        // that case.
        long earned = 0;
        // Compte tout ce qui brûle dans les slots de carburant, par item.
        LinkedHashMap<Item, Long> burned = new LinkedHashMap<>();
        for (int fs = SLOT_FUEL_START; fs < SLOT_FUEL_END; fs++) {
            ItemStack source = items.get(fs);
            if (!source.isEmpty()) {
                // Saturates instead of wrapping, so a huge stack tops out at Long.MAX_VALUE.
                earned = saturatedAdd(earned, fuelPointValue(source));
                FuelLog.tally(source, 1, 0, burned);
                items.set(fs, ItemStack.EMPTY);
            }
        }
        if (earned > 0) {
            // Conversion en dixièmes, ajoutée à la fraction déjà en banque.
            long earnedT = fuelTenths(earned);
            // Example: 7 fuel points give 14 tenths; with 8 tenths banked, total is 22, so 2
            // points are added and 2 tenths stay. Never overflows, because fuelTenths is capped at
            // Long.MAX_VALUE - 9.
            long total = earnedT + pointTenths;
            pointTenths = (int) (total % 10);
            addPoints(total / 10);
            // who is only dereferenced here, so a null player is tolerated only when nothing
            // burned.
            logFuel(new FuelLog(who.getName().getString(), System.currentTimeMillis(), earnedT, FuelLog.lines(burned)));
        }
    }
    /** Dernières conversions de carburant, envoyées aux joueurs qui ont ce duplicateur ouvert
     *  et loguées dans la console. */
    private final List<FuelLog> fuelLog = new ArrayList<>();
    private void logFuel(FuelLog entry) {
        // Newest entry first; the list is trimmed to MAX_FUEL_LOG so loadAdditional's first-N cut
        // keeps the most recent ones.
        fuelLog.addFirst(entry);
        while (fuelLog.size() > MAX_FUEL_LOG) fuelLog.removeLast();
        setChanged();
        ElveLio.LOGGER.info("[Duplicateur] {} @ {} {} {} : {} → +{},{} pts",
                entry.player(), worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                entry.describe(), entry.tenths() / 10, entry.tenths() % 10);
        if (level instanceof ServerLevel server) {
            for (ServerPlayer p : server.getServer().getPlayerList().getPlayers()) {
                // Only players whose open menu belongs to this block receive the refreshed log.
                if (p.containerMenu instanceof DuplicatorMenu menu && menu.isFor(this)) {
                    DuplicatorNet.send(p, fuelLog);
                }
            }
        }
    }
    /** Chaque point de carburant rapporte 2 dixièmes (saturé pour rester ≥ 0). */
    public static long fuelTenths(long fuelPoints) {
        // The Long.MAX_VALUE - 9 ceiling leaves room to add up to 9 banked tenths without
        // overflowing.
        return fuelPoints > Long.MAX_VALUE / 2 ? Long.MAX_VALUE - 9 : fuelPoints * FUEL_RATE_TENTHS; // multiple de 2
    }

    /** Sync serveur → menu : points (3 × 16 bits), progression en millièmes, secondes
     *  restantes (2 × 16 bits), dixièmes de point. */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            // Les valeurs sont découpées en morceaux de 16 bits pour la synchro.
            long shown = Math.min(points, MAX_SHOWN_POINTS);   // écrêté à 281 474 976 710 655
            return switch (index) {
                case 0 -> (int) (shown & 0xFFFFL);                                   // points bas 16 bits
                case 1 -> (int) ((shown >>> 16) & 0xFFFFL);                           // points 16 bits du milieu
                case 2 -> (int) ((shown >>> 32) & 0xFFFFL);                           // points 16 bits hauts
                // Thousandths of the job; 1000L widens to long so progress near Integer.MAX_VALUE
                // cannot overflow. -1 means no job.
                case 3 -> total > 0 ? (int) (1000L * progress / total) : -1;
                // Low and high 16 bits of the remaining seconds, rebuilt on the menu side.
                case 4 -> remainingSeconds() & 0xFFFF;
                case 5 -> (remainingSeconds() >>> 16) & 0xFFFF;
                case 6 -> pointTenths;                      // fraction 0..9
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return DATA_COUNT; }
    };
    /** Secondes restantes du job, arrondies au supérieur. */
    private int remainingSeconds() {
        // Rounded up at 20 ticks per second: 21 ticks left shows 2 s, 0 ticks shows 0.
        return total > 0 ? (Math.max(0, total - progress) + 19) / 20 : 0;
    }

    public static final int DATA_COUNT = 7;
    /** Plafond des points affichés : 48 bits, envoyés en trois morceaux de 16 bits. */
    public static final long MAX_SHOWN_POINTS = (1L << 48) - 1;   // 2^48 - 1
    public static final int MAX_FUEL_LOG = 20;   // entrées conservées dans le journal

    public DuplicatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DUPLICATOR, pos, state);
    }

    public ContainerData getData() { return data; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DuplicatorBlockEntity be) {
        // Le job avance que le menu soit ouvert ou non.
        if (be.total > 0) {
            // Must run before runningTick so real time lost while the chunk was unloaded or the
            // server stalled is credited first.
            be.catchUp();
            be.runningTick();
        }
    }

    // Rattrapage sur le temps réel écoulé entre deux ticks.
    private long lastTickMillis = 0;
    /** Avance la progression selon le temps réel écoulé depuis lastTickMillis. */
    private void catchUp() {
        long now = System.currentTimeMillis();
        long last = lastTickMillis;
        lastTickMillis = now;
        // Zero means no reference yet (freshly reset job or a save without JobMillis); this tick
        // only records the time.
        if (last <= 0) return;   // pas encore de référence
        long elapsed = now - last;
        if (elapsed <= CATCH_UP_THRESHOLD_MS) return;   // écart normal de ≤ 2 s
        // One tick is subtracted because runningTick adds it right after. Example: 10,000 ms
        // elapsed gives 200 - 1 = 199 ticks.
        long owed = elapsed / TICK_MS - 1;
        // Never overshoots total; completion still goes through runningTick.
        progress = (int) Math.min(total, progress + owed);
        setChanged();
    }
    private static final long CATCH_UP_THRESHOLD_MS = 2000;   // au-delà : rattrapage
    private static final long TICK_MS = 50;                   // 1 tick de jeu = 50 ms

    // progress/total : avancement du job en ticks (total = 0 : aucun job en cours).
    int progress = 0;
    int total = 0;
    private final NonNullList<ItemStack> processing = NonNullList.withSize(9, ItemStack.EMPTY);
    private long jobCost = 0;

    /** Lance le travail si le coût est payable et les sorties des lignes remplies libres. */
    public boolean startJob() {
        if (total > 0) return false;
        long priceAll = 0, costAll = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack input = items.get(inputSlot(i));
            if (input.isEmpty()) continue;
            // An occupied output on a filled row refuses the whole job; empty rows are ignored
            // even if their output is full.
            if (!items.get(outputSlot(i)).isEmpty()) return false;   // STRICT : pas de fusion
            long[] eval = evaluate(input);
            if (eval == null) return false;
            priceAll += eval[0]; costAll += eval[1];
            // A sum turning negative means long overflow; the job is refused.
            if (priceAll < 0 || costAll < 0) return false;   // débordement : refus
        }
        // Chaque ligne d'entrée est copiée vers la sortie de la même ligne ; l'original reste en place.
        if (priceAll <= 0 || points < costAll) return false;
        for (int i = 0; i < 9; i++) processing.set(i, items.get(inputSlot(i)).copy());
        jobCost = costAll;
        // The reference time is reset here, so catchUp measures from the job start rather than
        // from an older value.
        total = durationTicks(costAll);                 // proportionnel au coût, borné, jamais négatif
        progress = 0;
        lastTickMillis = System.currentTimeMillis();
        setChanged();
        return true;
    }

    /** Durée d'un travail en ticks : proportionnelle au coût, bornée à [1, Integer.MAX_VALUE]. */
    public static int durationTicks(long costAll) {
        long proportional = costAll / POINTS_PER_TICK;
        // 268,435,455 × 8 = 2,147,483,640, the largest multiple of 8 that fits in an int; above
        // that the duration is capped.
        long perPointTicks = costAll > 268_435_455L ? Integer.MAX_VALUE : costAll * TICKS_PER_POINT;
        return Math.clamp(Math.max(proportional, perPointTicks), 1, Integer.MAX_VALUE);
    }

    private void runningTick() {
        // Chaque slot d'entrée doit toujours détenir la pile mise en travail (le joueur peut
        // la reprendre à tout moment) — sinon annulation immédiate.
        for (int i = 0; i < 9; i++) if (!ItemStack.matches(items.get(inputSlot(i)), processing.get(i))) {
            resetJob();                                   // rien à rembourser : le coût n'est prélevé qu'à la fin
            return;
        }
        if (progress < total) {
            progress++;
            // Saves progress only every 20 ticks (one second) to limit dirty marking.
            if ((progress % 20) == 0) setChanged();
            // Retour visuel et sonore pendant le travail : particules et bourdonnement de beacon.
            if (level instanceof ServerLevel sl) {
                if ((progress % 4) == 0) {
                    sl.sendParticles(ParticleTypes.END_ROD,
                            worldPosition.getX() + 0.5, worldPosition.getY() + 1.05, worldPosition.getZ() + 0.5,
                            2, 0.24, 0.02, 0.24, 0.01);
                }
                if ((progress % 60) == 0) {   // toutes les 3 s
                    sl.playSound(null, worldPosition, SoundEvents.BEACON_AMBIENT,
                            SoundSource.BLOCKS, 0.35F, 0.7F + 0.5F * progress / total);
                }
            }
        }
        // With an occupied output, the job stays at full progress and retries every tick until the
        // row is freed.
        if (progress >= total && outputsFree()) complete();
    }

    /** Contre-vérification avant livraison : les sorties des lignes en travail sont encore libres. */
    private boolean outputsFree() {
        for (int i = 0; i < 9; i++) {
            if (!processing.get(i).isEmpty() && !items.get(outputSlot(i)).isEmpty()) return false;
        }
        return true;
    }

    private void complete() {
        // The cost is taken only at delivery, and setPoints clamps the result at zero.
        addPoints(-jobCost);                 // prélève le coût du job
        for (int i = 0; i < 9; i++) {
            ItemStack src = processing.get(i);
            // The stack is copied because resetJob clears processing right after.
            if (!src.isEmpty()) items.set(outputSlot(i), src.copy());   // sortie de la même ligne
        }
        if (level instanceof ServerLevel sl) {
            // Gerbe de particules + carillon : le travail est rendu.
            sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5,
                    14, 0.35, 0.25, 0.35, 0.0);
            sl.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.BLOCKS, 0.5F, 1.7F);
        }
        resetJob();
        setChanged();
    }

    private void resetJob() {
        processing.clear();
        jobCost = 0;
        progress = 0;
        total = 0;
        // Zero makes the next catchUp take a fresh reference instead of crediting elapsed time.
        lastTickMillis = 0;
    }

    public static long pointValue(ItemStack stack) {   // coût en points d'une copie, -1 si non duplicable
        long[] eval = evaluate(stack);
        return eval == null ? -1 : eval[1];
    }

    /** Valeur carburant d'une pile, contenus compris (saturée). */
    public static long fuelPointValue(ItemStack stack) {
        return fuelCollect(stack, 1L, 0);
    }

    private static final int MAX_DEPTH = 8;
    private static final int POINTS_PER_ENCHANT_LEVEL = 100;

    private static long fuelCollect(ItemStack stack, long multiplier, int depth) {
        // Contents deeper than MAX_DEPTH add no fuel value, yet are still emptied with their host
        // slot.
        if (stack.isEmpty() || depth > MAX_DEPTH) return 0;
        // The multiplier carries down the nesting: a stack of 3 containers each holding 64 items
        // counts 192 inner items.
        long n = saturatedMul(multiplier, stack.getCount());
        long total = saturatedMul(n, DuplicatorValues.fuelValue(stack) + enchantSurcharge(stack));
        // Les contenus (conteneurs, paquets, projectiles chargés) brûlent avec leur hôte.
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) for (ItemStack inner : container.nonEmptyItemCopyStream().toList()) {
            total = saturatedAdd(total, fuelCollect(inner, n, depth + 1));
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) for (ItemStack inner : bundle.itemCopies().toList()) {
            total = saturatedAdd(total, fuelCollect(inner, n, depth + 1));
        }
        ChargedProjectiles charged = stack.get(DataComponents.CHARGED_PROJECTILES);
        if (charged != null) for (ItemStack inner : charged.itemCopies().toList()) {
            total = saturatedAdd(total, fuelCollect(inner, n, depth + 1));
        }
        return total;
    }

    private static long saturatedAdd(long a, long b) {
        long r = a + b;
        // Only valid for non-negative operands, which is all this class passes.
        return r < 0 ? Long.MAX_VALUE : r;
    }

    private static long saturatedMul(long a, long b) {
        // Also assumes non-negative operands; b = 0 returns 0.
        return (b != 0 && a > Long.MAX_VALUE / b) ? Long.MAX_VALUE : a * b;
    }

    /** Surcoût d'enchantement : +100 points par niveau, enchantements portés et stockés
     *  (livres enchantés) confondus. */
    private static long enchantSurcharge(ItemStack stack) {
        long levels = countLevels(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY))
                + countLevels(stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY));
        // Example: levels 5 and 3 give 8 levels, so 800 points per item.
        return levels * POINTS_PER_ENCHANT_LEVEL;
    }

    private static long countLevels(ItemEnchantments enchants) {
        long sum = 0;
        for (var holder : enchants.keySet()) sum += enchants.getLevel(holder);
        return sum;
    }

    /** Évalue récursivement : { total copies, total points } — conteneurs et
     *  paquets inclus. null si valeur nulle, profondeur excessive, loot non généré
     *  ou débordement. */
    private static long[] evaluate(ItemStack stack) {
        long[] acc = new long[2];
        return collect(stack, 1, 0, acc) ? acc : null;
    }

    // Parcours commun de l'évaluation : l'item, puis ses conteneurs, paquets et projectiles
    // chargés. Loot non généré, profondeur excessive ou débordement → false.
    private static boolean collect(ItemStack stack, long multiplier, int depth, long[] acc) {
        if (depth > MAX_DEPTH) return false;
        int unit = DuplicatorValues.value(stack);
        if (unit <= 0) return false;                          // sans valeur : non duplicable
        // n counts copies across nesting, like the fuel multiplier.
        long n = multiplier * stack.getCount();
        acc[0] += n;
        acc[1] += unit * n + enchantSurcharge(stack) * n;
        if (acc[0] < 0 || acc[1] < 0) return false;
        // Loot non généré : contenu inconnu → refus.
        if (stack.has(DataComponents.CONTAINER_LOOT)) return false;
        // Conteneurs ET paquets : tout compte, rien ne disparaît invisiblement.
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) for (ItemStack inner : container.nonEmptyItemCopyStream().toList()) {
            if (!collect(inner, n, depth + 1, acc)) return false;
        }
        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) for (ItemStack inner : bundle.itemCopies().toList()) {
            if (!collect(inner, n, depth + 1, acc)) return false;
        }
        var charged = stack.get(DataComponents.CHARGED_PROJECTILES);
        if (charged != null) for (ItemStack inner : charged.itemCopies().toList()) {
            if (!collect(inner, n, depth + 1, acc)) return false;
        }
        return true;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.elvelio.duplicator");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The log is sent before the menu exists so the client has it when the screen opens.
        if (player instanceof ServerPlayer sp) DuplicatorNet.send(sp, fuelLog);   // journal envoyé à l'ouverture
        return new DuplicatorMenu(id, inventory, this, data);
    }

    @Override public int getContainerSize() { return SIZE; }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The count is clamped after storing, on the same stack object now held in the slot.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Outputs and legacy slot 1 never accept insertion, neither from players nor through
        // faces.
        return isInputSlot(slot) || (slot >= SLOT_FUEL_START && slot < SLOT_FUEL_END);
    }

    @Override public int[] getSlotsForFace(Direction side) { return ALL_SLOTS; }   // tous les slots, sur toutes les faces
    private static final int[] ALL_SLOTS = IntStream.range(0, SIZE).toArray();
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) { return canPlaceItem(slot, stack); }
    /**
     * Only output slots can be pulled out through faces; inputs and fuel stay put.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return isOutputSlot(slot); }

    @Override
    public boolean stillValid(Player player) {
        // 64 is the squared distance, so the menu closes beyond 8 blocks from the block centre.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5,
                                        worldPosition.getY() + 0.5,
                                        worldPosition.getZ() + 0.5) <= 64;
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("Points", points);
        output.putInt("PointTenths", pointTenths);
        ContainerHelper.saveAllItems(output, items);
        if (!fuelLog.isEmpty()) output.store("FuelLog", FuelLog.CODEC.listOf(), fuelLog);
        // Job fields are written only while a job runs; a save without JobTotal loads as idle.
        if (total > 0) {
            output.putInt("JobProgress", progress);
            output.putInt("JobTotal", total);
            // Saved wall-clock time lets the first catchUp after loading credit the time the world
            // was offline.
            output.putLong("JobMillis", lastTickMillis);   // le temps écoulé depuis est rattrapé par catchUp()
            output.putLong("JobCost", jobCost);
            ValueOutput.TypedOutputList<ItemStack> job = output.list("JobItems", ItemStack.OPTIONAL_CODEC);
            for (ItemStack p : processing) job.add(p);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        points = input.getLongOr("Points", 0);
        pointTenths = Math.clamp(input.getIntOr("PointTenths", 0), 0, 9);
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        // Must follow loadAllItems so slot 1 holds the saved legacy fuel before it is moved.
        migrateLegacyFuel();
        fuelLog.clear();
        input.read("FuelLog", FuelLog.CODEC.listOf()).ifPresent(log -> fuelLog.addAll(log.subList(0, Math.min(log.size(), MAX_FUEL_LOG))));
        // Clears any previous job first, so loading an idle save never leaves a job running.
        resetJob();
        int savedTotal = input.getIntOr("JobTotal", 0);
        if (savedTotal > 0) {
            List<ItemStack> list = input.listOrEmpty("JobItems", ItemStack.OPTIONAL_CODEC);
            int i = 0;
            // Only the first 9 saved stacks are used; missing rows stay empty.
            for (ItemStack p : list) { if (i >= 9) break; processing.set(i++, p); }
            total = savedTotal;
            progress = Math.clamp(input.getIntOr("JobProgress", 0), 0, savedTotal);
            jobCost = input.getLongOr("JobCost", 0);
            lastTickMillis = input.getLongOr("JobMillis", 0);
        }
    }

    /** Anciens mondes : l'ancien carburant compact occupait le slot 1. On le repousse dans le
     *  premier slot de carburant vide pour ne jamais le perdre. */
    private void migrateLegacyFuel() {
        ItemStack legacy = items.get(SLOT_LEGACY_FUEL);
        if (legacy.isEmpty()) return;
        for (int i = SLOT_FUEL_START; i < SLOT_FUEL_END; i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, legacy);
                items.set(SLOT_LEGACY_FUEL, ItemStack.EMPTY);
                return;
            }
        }
        // Série pleine : l'ancien carburant reste en slot 1.
    }
}
