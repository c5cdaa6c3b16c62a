// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's keys, read by dotted paths such as "Treasures.1.items". Keys are strings, and a
 * section is a YamlConfiguration of its own.
 */
public class YamlConfiguration {
	private final Map<String, Object> map;

	private YamlConfiguration(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * An empty or unreadable file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			Object loaded = new Yaml().load(in);
			if (loaded instanceof Map) {
				return new YamlConfiguration(withStringKeys((Map<?, ?>) loaded));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new YamlConfiguration(new LinkedHashMap<String, Object>());
	}

	private static Map<String, Object> withStringKeys(Map<?, ?> loaded) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : loaded.entrySet()) {
			Object value = entry.getValue();
			map.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<?, ?>) value) : value);
		}
		return map;
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/**
	 * Makes the sections on the way.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.compute(keys[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<String, Object>());
		}
		// A null value is stored, and saved, as null; Bukkit's set removes the key instead.
		section.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * A value that is not a list gives an empty list.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				// Every item becomes a string, even null or a map; Bukkit keeps only strings and
				// primitive wrappers.
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public YamlConfiguration getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new YamlConfiguration((Map<String, Object>) value) : null;
	}

	/**
	 * Only the keys of this section itself; deep keys are never asked for.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// No parent folders are made, so a missing folder throws; Bukkit's save creates them
		// first.
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(map, writer);
		}
	}
}
