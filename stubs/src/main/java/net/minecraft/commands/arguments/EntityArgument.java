// Stand-in for Minecraft: the player argument (a name, @s or @p), written for this mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** The parsed value is the selector text: a player name, "@s" or "@p"; it is resolved when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s and @p are known; Minecraft also reads @a, @e, @r and bracketed options.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '@" + kind + "'");
            }
            return "@" + kind;
        }
        // Any unquoted word is taken as a name; Minecraft also parses UUIDs here.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw reader.error("Invalid name or UUID");
        }
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer found = null;
        if (selector.equals("@s")) {
            found = source.getPlayer();
        } else if (selector.equals("@p")) {
            found = source.getPlayer() != null ? source.getPlayer() : nearest(source);
        } else {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                if (player.getGameProfile().getName().equalsIgnoreCase(selector)) {
                    found = player;
                }
            }
        }
        if (found == null) {
            throw NO_PLAYERS_FOUND.create();
        }
        return found;
    }

    private static ServerPlayer nearest(CommandSourceStack source) {
        ServerPlayer best = null;
        for (ServerPlayer player : source.getLevel().players()) {
            if (best == null || player.distanceToSqr(Vec3.ZERO) < best.distanceToSqr(Vec3.ZERO)) {
                best = player;
            }
        }
        return best;
    }
}
