// Plain stand-in for the game (translations of net.minecraft.network.chat), not the real thing.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The en_us.json translations found under assets/<namespace>/lang/ in the classpath's folders. */
final class Lang {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%d])");
    private static Map<String, String> table;

    private Lang() {
    }

    static String format(String key, Object[] args) {
        String pattern = table().get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) {
                rep = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An argument index past the end of args becomes an empty string here; the game
                // treats that as a format error and shows the untranslated pattern instead.
                rep = index >= 0 && index < args.length ? text(args[index]) : "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String text(Object arg) {
        return arg instanceof FormattedText t ? t.getString() : String.valueOf(arg);
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>();
            try {
                Enumeration<URL> roots = Lang.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) load(roots.nextElement());
            } catch (Exception ignored) {
                // No readable assets: keys show as they are.
            }
        }
        return table;
    }

    private static void load(URL root) throws Exception {
        // Only folder roots are read, so lang files packed inside a jar are skipped and their keys
        // stay untranslated here, whereas the game reads its translations from its own jar.
        if (root.getProtocol().equals("file")) {
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                for (Path ns : namespaces) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in);
                        }
                    }
                }
            }
        }
    }

    private static void read(InputStream in) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
