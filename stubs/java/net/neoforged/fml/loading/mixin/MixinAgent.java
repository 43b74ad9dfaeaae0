// Stand-in for the mod loader's mixin step: a Java agent that applies the mods' mixins to the game classes as they load.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    // Classes never handed to Mixin: the JDK's, this agent's and the libraries Mixin runs on.
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "net/neoforged/fml/loading/mixin/",
        "org/spongepowered/", "com/llamalad7/mixinextras/", "org/objectweb/asm/", "com/google/",
    };

    // The first error met while transforming a class (the JVM would swallow it).
    private static volatile Throwable failure;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            inst.addTransformer(new MixinTransformer(bootstrap()));
        } catch (Throwable t) {
            fail("Mixin could not be set up", t);
        }
    }

    private static IMixinTransformer bootstrap() throws IOException {
        // Named outright: the library's own services come first on most class paths and fail to load here.
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        HostMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        // The side is fixed as CLIENT here, whereas the mod loader sets it from the side the game
        // was launched as.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        HostMixinService service = (HostMixinService) MixinService.getService();
        IMixinTransformer transformer = service.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        return transformer;
    }

    // Every [[mixins]] config named by a mods.toml on the class path, in class path order.
    static Set<String> mixinConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> files = ClassLoader.getSystemResources(MODS_TOML);
        while (files.hasMoreElements()) {
            URL file = files.nextElement();
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                Config toml = new TomlParser().parse(reader);
                List<Config> entries = toml.get("mixins");
                if (entries == null) {
                    continue;
                }
                for (Config entry : entries) {
                    String name = entry.get("config");
                    if (name == null) {
                        throw new IllegalStateException("a [[mixins]] entry without config in " + file);
                    }
                    configs.add(name);
                }
            }
        }
        return configs;
    }

    private static void fail(String what, Throwable t) {
        if (failure == null) {
            failure = t;
        }
        synchronized (System.err) {
            System.err.println("[mixin agent] " + what + ":");
            t.printStackTrace(System.err);
            System.err.flush();
        }
        Runtime.getRuntime().halt(1);
    }

    private static final class MixinTransformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        MixinTransformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader != ClassLoader.getSystemClassLoader() || className == null || redefined != null
                    || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                fail("applying mixins to " + name + " failed", t);
                return null;
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
