// Stand-in for Minecraft's dedicated server start (not served by any registry): the host that loads this mod and runs it.
package net.minecraft.server;

import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Starts the game as a user does: loads the mod found on the classpath (as FML scans a mod jar),
 * creates a server with one flat overworld, logs in the operator {@code Dev} and ticks at 20 TPS
 * while reading console lines: {@code /command}, {@code tick N}, {@code map X Z R}, {@code stop}.
 */
public class Main {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static Object modInstance;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        ServerPlayer dev = server.m_6846_().m_11314_().get(0);
        dev.chatLog().forEach(m -> System.out.println(render(m))); // what Dev was told on login
        dev.setChatSink(m -> System.out.println(render(m)));
        server.setConsole(m -> System.out.println(render(m)));
        System.out.println("[host] Ready. Type /<command>, tick N, map X Z R, or stop.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (!console(server, dev, line.trim())) break;
                continue;
            }
            server.tickServer();
            next += 50_000_000L;
        }
        System.out.println("[host] Saved the world; stopped.");
    }

    /** Runs one console line; returns false on stop. */
    static boolean console(MinecraftServer server, ServerPlayer dev, String line) {
        if (line.isEmpty()) return true;
        if (line.equals("stop")) {
            if (net.minecraft.client.Minecraft.m_91087_() != null) net.minecraft.client.Minecraft.m_91087_().disconnect(); // the client leaves first
            server.stopServer();
            return false;
        }
        if (line.startsWith("/")) {
            System.out.println("> " + line);
            server.m_129892_().m_230957_(dev.m_20203_(), line);
        } else if (line.startsWith("tick")) {
            String[] parts = line.split("\\s+");
            try {
                int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                for (int i = 0; i < n; i++) server.tickServer();
                System.out.println("[host] ticked " + n + " (game time " + server.m_129783_().m_46467_() + ")");
            } catch (NumberFormatException e) {
                System.out.println("[host] usage: tick N");
            }
        } else if (line.startsWith("map")) {
            String[] parts = line.split("\\s+");
            try {
                map(server.m_129783_(), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            } catch (RuntimeException e) {
                System.out.println("[host] usage: map X Z R");
            }
        } else if (net.minecraft.client.ClientConsole.run(line)) { // screen, click N, type N text, esc, key NAME
            return true;
        } else {
            System.out.println("[host] unknown console line: " + line + " (try /<command>, tick N, stop)");
        }
        return true;
    }

    /** Prints the top block of each column around (x, z), north up, one character per kind, then the legend of those used. */
    static void map(net.minecraft.server.level.ServerLevel level, int cx, int cz, int r) {
        java.util.Map<Character, String> used = new java.util.TreeMap<>();
        for (int z = cz - r; z <= cz + r; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = cx - r; x <= cx + r; x++) {
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                String id = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                        .getKey(level.m_8055_(new net.minecraft.core.BlockPos(x, y, z)).m_60734_()).m_135815_();
                char c = id.endsWith("_bed") ? 'b' : switch (id) {
                    case "stone" -> '#'; case "grass_block" -> '"'; case "dirt_path" -> '='; case "dirt" -> ':';
                    case "bell" -> 'B'; case "chest" -> 'c'; case "water" -> '~';
                    case "cobblestone" -> 'o'; case "stone_bricks" -> 's'; case "oak_planks" -> 'p'; case "oak_fence" -> 'f'; // what buildings are made of
                    default -> '.';
                };
                used.put(c, c == '.' ? "air/other" : c == 'b' ? "bed" : id);
                row.append(c);
            }
            System.out.println(row);
        }
        StringBuilder legend = new StringBuilder("[host] map of " + (2 * r + 1) + "x" + (2 * r + 1) + " around " + cx + " " + cz + " (north up):");
        used.forEach((c, id) -> legend.append(' ').append(c).append(' ').append(id).append(';'));
        System.out.println(legend);
    }

    /**
     * The whole start: loads the mod (once per JVM, as the game does), then creates the server in
     * {@code runDir/world}, posts the level load, builds the commands, posts server-started and logs in {@code Dev}.
     */
    public static synchronized MinecraftServer start(Path runDir) {
        loadMods(runDir);
        if (net.minecraft.client.Minecraft.m_91087_() == null) { // the integrated client starts with the mods
            net.minecraft.client.Minecraft client = new net.minecraft.client.Minecraft();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            modBus.post(new net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent());
            modBus.post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent(client.keyMappings()));
        }
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        server.reloadResources(); // the data packs load with the world
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(server.m_129783_()));
        server.m_129783_().loadEntities(); // as its chunks load, the saved entities come back
        server.createCommands();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        net.minecraft.client.Minecraft.m_91087_().login("Dev"); // the client connects as Dev, who then logs in
        login(server, "Dev", 4);
        return server;
    }

    /** Joins a player at 0 64 0 with the given operator level. */
    public static ServerPlayer login(MinecraftServer server, String name, int opLevel) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        player.m_6034_(0.5, 64, 0.5);
        server.op(player, opLevel);
        server.m_129783_().m_7967_(player);
        server.m_6846_().m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private static void loadMods(Path gameDir) {
        if (modInstance != null) return;
        FMLPaths.setup(gameDir);
        TomlFormat.instance(); // FML registers the TOML format before any mod reads a config
        try {
            Path root = modRoot();
            List<String> subscribers = new ArrayList<>();
            Class<?> modClass = null;
            String modId = null;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    ClassNode node = new ClassNode();
                    try (InputStream in = Files.newInputStream(f)) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    }
                    if (node.visibleAnnotations == null) continue;
                    for (AnnotationNode a : node.visibleAnnotations) {
                        String name = node.name.replace('/', '.');
                        if (a.desc.equals(MOD_DESC)) {
                            modClass = Class.forName(name);
                            modId = modClass.getAnnotation(Mod.class).value();
                        }
                        if (a.desc.equals(SUBSCRIBER_DESC)) subscribers.add(name);
                    }
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod class under " + root);
            modInstance = modClass.getConstructor().newInstance();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            for (String name : subscribers) {
                Class<?> c = Class.forName(name);
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
            for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.BLOCK_ENTITY_TYPES))
                modBus.post(new RegisterEvent(registry)); // the mods' DeferredRegisters fill the registries
            modBus.post(new FMLCommonSetupEvent());
            System.out.println("[host] Loaded mod " + modId + " (" + modClass.getName() + ") with "
                    + subscribers.size() + " event subscriber classes");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    /** The classpath folder holding META-INF/mods.toml: the mod's own classes. */
    private static Path modRoot() throws URISyntaxException {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
        return Path.of(toml.toURI()).getParent().getParent();
    }

    /** Plain text of a chat message, with each clickable command shown after it. */
    public static String render(Component message) {
        StringBuilder clicks = new StringBuilder();
        collectClicks(message, clicks);
        return message.getString().replaceAll("§.", "") + clicks;
    }

    private static void collectClicks(Component c, StringBuilder out) {
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null) out.append("  <click: ").append(click.getValue()).append('>');
        for (Component s : c.getSiblings()) collectClicks(s, out);
    }
}
