// Plain stand-in for Fabric's loader (its class loader and Mixin bootstrap), not the real thing.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

/**
 * Loads the game's, Fabric's and the mod's classes itself (child first) and hands each one's bytes to the
 * Mixin transformer, as the game's loader does; everything else (the JDK, Mixin, libraries, JUnit) comes
 * from the parent, the launcher's own loader.
 */
public final class GameClassLoader extends ClassLoader {
    private static GameClassLoader instance;

    private IMixinTransformer transformer;

    private GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    /** The one loader, bootstrapped with the mixin configs of fabric.mod.json before any game class loads. */
    public static synchronized GameClassLoader get() {
        if (instance == null) {
            ClassLoader parent = GameClassLoader.class.getClassLoader();
            instance = new GameClassLoader(parent);
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(parent);
            try {
                MixinBootstrap.init();
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                try (InputStream in = parent.getResourceAsStream("fabric.mod.json")) {
                    if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
                    for (JsonElement config : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
                StandInMixinService service = (StandInMixinService) MixinService.getService();
                service.gotoDefaultPhase();
                instance.transformer = service.internal(IMixinTransformerFactory.class).createTransformer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
        return instance;
    }

    static boolean isGame(String name) {
        return (name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("com.elvelio.")
                || name.startsWith("net.fabricmc.")) && !name.startsWith("net.fabricmc.loader.launch.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = originalBytes(getParent(), name);
                bytes = bytes == null ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                        : transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as the parent holds it, untransformed, or null. */
    static byte[] originalBytes(ClassLoader from, String name) throws ClassNotFoundException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
