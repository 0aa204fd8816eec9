package fr.evvera.plugin.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gère les traductions du plugin. Chaque langue correspond à une ressource
 * messages_&lt;code&gt;.yml embarquée dans le JAR ; la langue choisie passe en
 * langue principale, le fichier anglais reste le repli pour les clés manquantes.
 */
public class LangManager {

    /** Codes de langue reconnus ; correspondent aux fichiers messages_&lt;code&gt;.yml du JAR. */
    public static final Set<String> SUPPORTED_LANGUAGES = new HashSet<>(Arrays.asList(
            "fr", "en", "pt-br", "fr-ca", "es", "pt-pt", "nb", "sv", "fi", "it", "nl", "de",
            "id", "is", "uk", "be", "et", "lv", "lt", "pl", "cs", "sk", "hu", "ro", "sr-latn",
            "bg", "ka", "sw", "ja", "ko"));
    private static final String FALLBACK_LANGUAGE = "en";

    private final JavaPlugin plugin;
    private YamlConfiguration current;
    private YamlConfiguration fallback;
    private String currentLanguage;

    public LangManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Charge la langue demandée ; un code inconnu retombe sur l'anglais avec un avertissement. */
    public void load(String language) {
        // A null code is not in the set either, so it also falls back to English.
        if (!SUPPORTED_LANGUAGES.contains(language)) {
            plugin.getLogger().warning("Langue inconnue '" + language + "', repli sur '" + FALLBACK_LANGUAGE + "'.");
            language = FALLBACK_LANGUAGE;
        }

        // The English file is loaded first, so that an English choice can reuse it as the current
        // file instead of reading it a second time.
        fallback = loadResource(FALLBACK_LANGUAGE);
        current = language.equals(FALLBACK_LANGUAGE) ? fallback : loadResource(language);
        currentLanguage = language;
    }

    /** Code de la langue effectivement chargée (repli compris). */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /** Message déjà colorisé (couleurs &amp; transformées en §). */
    public String getMessage(String key, String... placeholders) {
        return ChatColor.translateAlternateColorCodes('&', getRawMessage(key, placeholders));
    }

    /** Message brut avec les {clés} remplacées par paires, sans traduction des couleurs. */
    public String getRawMessage(String key, String... placeholders) {
        // Before load() both files are null, so every key yields the missing marker.
        String message = current != null ? current.getString(key) : null;
        if (message == null && fallback != null) {
            message = fallback.getString(key);
        }
        if (message == null) {
            // An absent key returns a visible red marker naming the key, never null; the § code
            // already set survives the & translation.
            return "§c[missing: " + key + "]";
        }

        // Placeholders are read as name/value pairs, e.g. ("owner", "Steve") turns {owner} into
        // Steve; an odd trailing name is ignored, and pairs apply in order.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return message;
    }

    private YamlConfiguration loadResource(String fileName) {
        String path = "lang/messages_" + fileName + ".yml";
        InputStream stream = plugin.getResource(path);
        if (stream == null) {
            plugin.getLogger().severe("Fichier de langue introuvable dans le jar : " + path);
            // A missing or unreadable file becomes an empty config, so lookups fall through to
            // English or the marker instead of failing the load.
            return new YamlConfiguration();
        }
        // Explicit UTF-8 keeps accented text intact whatever the platform default charset.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception exception) {
            plugin.getLogger().severe("Erreur de lecture du fichier de langue : " + path);
            return new YamlConfiguration();
        }
    }
}
