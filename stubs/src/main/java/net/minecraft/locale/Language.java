/*
 * Stand-in for the game's Language: the English strings from every assets/<namespace>/lang/en_us.json
 * on the class path (the game's own and each mod's), loaded on first use.
 */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        // Unlike the game, whose strings follow the chosen language and resource packs, this stub
        // reads only the en_us files on the class path, and only once. A key found again in a
        // later file overwrites the earlier string.
        if (instance == null) instance = load();
        return instance;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private static Language load() {
        Language lang = new Language();
        ClassLoader cl = Language.class.getClassLoader();
        try {
            for (String ns : namespaces(cl)) {
                for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            lang.strings.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lang;
    }

    /** The folder names under every "assets" folder of the class path (directories and jars). */
    private static Set<String> namespaces(ClassLoader cl) throws IOException {
        Set<String> out = new TreeSet<>();
        for (URL root : Collections.list(cl.getResources("assets"))) {
            if (root.getProtocol().equals("jar")) {
                for (JarEntry e : Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries())) {
                    String[] parts = e.getName().split("/");
                    if (parts.length > 1 && parts[0].equals("assets")) out.add(parts[1]);
                }
            } else {
                try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                    dirs.forEach(d -> out.add(d.getFileName().toString()));
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        return out;
    }
}
