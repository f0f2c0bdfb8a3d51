// Stand-in host machinery: the start. Does what NeoForge and the game do for this mod, and no more.
package standin;

import dev.jayden.elementalssubbending.neoforge.ElementalsSubbendingNeoForge;
import dev.saperate.elementals.Elementals;
import dev.saperate.elementals.data.Bender;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.lwjgl.glfw.GLFW;

public final class Launcher {
    public static final String PLAYER_NAME = "Dev";
    private static ModBus modBus;
    private static ModContainer container;

    private Launcher() {
    }

    /** The running game: the server, the player's current ServerPlayer, and the client (null for a dedicated server). */
    public record Game(MinecraftServer server, ServerPlayer firstPlayer, Minecraft client) {
        public ServerPlayer player() {
            return server.getPlayerList().getPlayerByName(PLAYER_NAME);
        }

        public ServerLevel level() {
            return server.overworld();
        }

        /** One game tick: the server, then the client. */
        public void tick() {
            server.tickServer();
            if (client != null) {
                ClientHost.tick();
            }
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                tick();
            }
        }

        /** Runs a line as the player types it in chat. */
        public int command(String line) {
            return server.getCommands().performPrefixedCommand(new CommandSourceStack(player()), line);
        }
    }

    /** Loads the mods once a process, as FML does: Elementals, then this @Mod with its mod bus and container. */
    public static synchronized ModContainer loadMods(Dist dist) {
        if (modBus == null) {
            FMLEnvironment.dist = dist;
            Elementals.onInitialize();
            modBus = new ModBus();
            container = new ModContainer();
            new ElementalsSubbendingNeoForge(modBus, container);
            modBus.postRegisterEvents();
            modBus.post(new EntityAttributeCreationEvent());
            if (dist == Dist.CLIENT) {
                ClientHost.postModBusEvents(modBus);
            }
        }
        return container;
    }

    /** Starts a server with an overworld, joins the player (an operator, as in single player with cheats) and the client. */
    public static Game boot(Dist dist) {
        loadMods(dist);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos spawn = new BlockPos(0, 64, 0);
        level.setDefaultSpawnPos(spawn, 0.0F);
        for (BlockPos pos : BlockPos.betweenClosed(spawn.offset(-16, -4, -16), spawn.offset(16, -1, 16))) {
            level.setBlock(pos, (pos.getY() == spawn.getY() - 1 ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState(), 3);
        }
        ServerPlayer player = server.joinPlayer(PLAYER_NAME);
        server.getPlayerList().op(player.getGameProfile());
        Minecraft client = dist == Dist.CLIENT ? ClientHost.start(server, player) : null;
        return new Game(server, player, client);
    }

    public static void main(String[] args) throws InterruptedException {
        Dist dist = args.length > 0 && args[0].equalsIgnoreCase("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Game game = boot(dist);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (java.io.IOException ignored) {
            }
            lines.add(".quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Joined as " + PLAYER_NAME + ". Type a command such as /sozinscomet status; .quit to stop.");
        while (true) {
            long start = System.nanoTime();
            for (String line; (line = lines.poll()) != null; ) {
                boolean going = input(game, line.trim());
                print(game);
                if (!going) {
                    game.server().stop();
                    return;
                }
            }
            game.tick();
            print(game);
            // Paces the loop to one tick per 50 ms. A late tick is followed at once by the next,
            // but lost time is never made up, whereas the game's server runs extra ticks to catch
            // up.
            Thread.sleep(Math.max(0L, 50L - (System.nanoTime() - start) / 1_000_000L));
        }
    }

    private static int printed;

    /** Prints what the player was sent since the last call. */
    private static void print(Game game) {
        ServerPlayer player = game.player();
        for (; player != null && printed < player.received.size(); printed++) {
            System.out.println(player.received.get(printed));
        }
    }

    /** The player's input: a chat line or command, or a '.' line for keys, casts and clicks. False to stop. */
    private static boolean input(Game game, String line) {
        String[] words = line.split("\\s+");
        ServerPlayer player = game.player();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case ".quit" -> { return false; }
            // Runs the ticks back to back without the 50 ms pacing of the main loop, so game time
            // passes faster than in the game.
            case ".tick" -> game.tick(Integer.parseInt(words[1]));
            case ".key", ".hold", ".release" -> {
                int key = keyCode(words[1]);
                if (!words[0].equals(".release")) ClientHost.press(key);
                if (!words[0].equals(".hold")) ClientHost.release(key);
            }
            case ".unlock" -> { for (int i = 1; i < words.length; i++) Bender.getBender(player).plrData.unlock(words[i]); } // Elementals' upgrade screen
            case ".cast" -> Bender.getBender(player).castAbility(Integer.parseInt(words[1]));
            case ".join" -> {
                if (words[1].equals(PLAYER_NAME)) printed = 0; // the console's player rejoins: a new connection's lines
                game.server().joinPlayer(words[1]);
            }
            case ".look" -> player.moveTo(player.getX(), player.getY(), player.getZ(), Float.parseFloat(words[1]), Float.parseFloat(words[2])); // the mouse: yaw, pitch
            case ".status" -> System.out.printf("chi %.1f, health %.1f, at %s, particles %d%n", Bender.getBender(player).plrData.chi, player.getHealth(), player.position(), game.level().particleCount());
            case ".left" -> Bender.getBender(player).leftClick(false);
            case ".right" -> Bender.getBender(player).rightClick(false);
            case ".sneak" -> player.setShiftKeyDown(!player.isShiftKeyDown());
            default -> {
                if (line.startsWith("/")) {
                    game.command(line);
                } else {
                    for (ServerPlayer each : game.server().getPlayerList().getPlayers()) {
                        // Typed chat reaches each player as a system message. The game broadcasts
                        // a player chat message instead, after NeoForge fires ServerChatEvent;
                        // neither happens here.
                        each.sendSystemMessage(net.minecraft.network.chat.Component.literal("<" + player.getGameProfile().getName() + "> " + line));
                    }
                }
            }
        }
        return true;
    }

    private static int keyCode(String name) {
        if (name.length() == 1) return Character.toUpperCase(name.charAt(0)); // letters and digits: their GLFW code, without loading GLFW's natives
        try {
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown key " + name);
        }
    }
}
