/*
 * Keeps one 18-slot container shared by the whole server and stores it in the world folder. The
 * contents are loaded once the server has started. They are saved when the server stops and, if
 * changed, on ticks that are multiples of 100. Changes are detected through an overridden
 * setChanged, and the loading flag keeps load's own writes from counting as changes. The state is
 * static, so each load clears and refills the same container.
 */
package com.elvelio.ender;

import com.elvelio.ElveLio;
import com.elvelio.util.SafeNbt;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Coffre partagé : contenu unique visible par tous les joueurs, persisté
 * dans le dossier du monde.
 */
public final class SharedEnder {

    public static final int SIZE = 18;

    private static SimpleContainer container;
    private static MinecraftServer server;
    /**
     * True only while load fills the container, so those writes are not taken for player changes.
     */
    private static boolean loading;
    /**
     * Set by the container's setChanged and cleared just before a periodic save.
     */
    private static boolean dirty;

    private SharedEnder() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            load();
        });
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            // A change is written at most once per 100 ticks; a change at tick 1234 is saved at
            // tick 1300.
            if (dirty && s.getTickCount() % 100 == 0) {
                dirty = false;
                save();
            }
        });
        // The stop-time save keeps changes made since the last periodic save.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    public static SimpleContainer container() {
        // Created on first use and then reused, so every view and every loaded world share one
        // instance.
        if (container == null) {
            container = new SimpleContainer(SIZE) {
                @Override
                public void setChanged() {
                    super.setChanged();
                    if (!loading) {
                        dirty = true;
                    }
                }
            };
        }
        return container;
    }

    private static Path file() {
        return server.getWorldPath(LevelResource.ROOT).resolve("elvelio_shared_ender.dat");
    }

    private static RegistryOps<Tag> ops() {
        return server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
    }

    private static void save() {
        // Before the first server start there is no world path, so nothing is written.
        if (server == null) {
            return;
        }
        ListTag list = new ListTag();
        SimpleContainer c = container();
        // Only non-empty slots are written, each with its index, so loading puts items back in
        // their own slots.
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = c.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.putInt("slot", i);
                // If encoding fails, the entry is still added without an item, and load skips it.
                ItemStack.CODEC.encodeStart(ops(), stack)
                        .result()
                        .ifPresent(t -> tag.put("item", t));
                list.add(tag);
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("items", list);
        try {
            // A write failure is only logged, and the server carries on.
            SafeNbt.write(root, file());
        } catch (IOException ex) {
            ElveLio.LOGGER.warn("Sauvegarde coffre partagé échouée : {}", ex.getMessage());
        }
    }

    private static void load() {
        Path path = file();
        loading = true;
        try {
            // Vide le contenu d'un monde chargé précédemment dans la même session.
            container().clearContent();
            dirty = false;
            // A null root leaves the container as just cleared, with all slots empty.
            CompoundTag root = SafeNbt.read(path);
            if (root != null) {
                ListTag list = root.getListOrEmpty("items");
                SimpleContainer c = container();
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag tag = list.getCompoundOrEmpty(i);
                    // A missing index reads as -1 and is skipped, like any index from 18 up.
                    int slot = tag.getIntOr("slot", -1);
                    if (slot < 0 || slot >= SIZE) {
                        continue;
                    }
                    // Entries whose item is missing or fails to parse are skipped without a
                    // message.
                    tag.getCompound("item")
                        .flatMap(t -> ItemStack.CODEC.parse(ops(), t).result())
                        .ifPresent(stack -> c.setItem(slot, stack));
                }
            }
        } catch (RuntimeException ex) {
            ElveLio.LOGGER.warn("Chargement coffre partagé échoué : {}", ex.getMessage());
        } finally {
            // Reset in finally, so later changes mark the container dirty even after a failed
            // load.
            loading = false;
        }
    }
}
