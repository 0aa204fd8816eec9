package fr.evvera.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.evvera.standin.Host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Le plugin (target/classes) charge et active par l'hote de substitution, dans un
 * dossier serveur de test, comme le lancement du README : bStats desactive par
 * son propre fichier, controle de mise a jour coupe sauf si le test le configure.
 */
public final class TestServer {

    public final Path dir;
    public final String startOutput;
    private final Host host;

    /** Demarre ; les lignes "cle: valeur" remplacent celles de config.yml (ecrit au premier demarrage). */
    public TestServer(Path dir, String... config) throws IOException {
        this.dir = dir;
        // Written before start so metrics stay disabled in every test server.
        Files.createDirectories(dir.resolve("plugins/bStats"));
        Files.writeString(dir.resolve("plugins/bStats/config.yml"), "enabled: false\n");
        Path configFile = dir.resolve("plugins/EvveRa/config.yml");
        // Copied only on the first start, with the update checker off so tests make no network
        // calls; a later server on the same dir keeps earlier edits.
        if (!Files.exists(configFile)) {
            Files.createDirectories(configFile.getParent());
            Files.writeString(configFile, Files.readString(Path.of("target/classes/config.yml"))
                    .replace("update-checker-enabled: true", "update-checker-enabled: false"));
        }
        String text = Files.readString(configFile);
        for (String line : config) {
            // The key keeps its colon, so "max-locks-per-player: 1" replaces the whole line that
            // starts with "max-locks-per-player:".
            String key = line.substring(0, line.indexOf(':') + 1);
            // (?m) makes ^ and $ match at each line rather than the whole file.
            text = text.replaceAll("(?m)^" + key + ".*$", line);
        }
        Files.writeString(configFile, text);
        this.host = new Host(dir.toFile(), new File("target/classes"), null);
        this.startOutput = host.start();
    }

    /** Execute les lignes de l'hote ; aucun message ne doit manquer dans les fichiers de langue. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.run(line));
        }
        // Fails any test whose output has a [missing: marker, meaning a message key absent from
        // the language files.
        assertFalse(out.toString().contains("[missing:"), out::toString);
        return out.toString();
    }

    public String open(String player, int x, int y, int z) {
        return host.openContainer(player, x, y, z);
    }

    /** Un autre plugin (protection de zone) annule desormais tous les evenements de ce type. */
    public void cancelByAnotherPlugin(Class<? extends Cancellable> type) {
        // The listener receives every event and cancels only those of the given type.
        Bukkit.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onEvent(Event event) {
                if (type.isInstance(event)) ((Cancellable) event).setCancelled(true);
            }
        }, null);
    }

    public String stop() {
        return host.stop();
    }

    public String read(String file) throws IOException {
        return Files.readString(dir.resolve("plugins/EvveRa").resolve(file));
    }

    /** Pose un coffre et le verrouille par le menu (accroupi, clic sur le cadenas). */
    public String placeLocked(String player, String material, int x, int y, int z) {
        String at = x + " " + y + " " + z;
        // Slot 4 of the sneak menu is the lock button.
        return run("place " + player + " " + material + " " + at, "use " + player + " " + at + " sneak",
                "click " + player + " 4");
    }
}
