// Stand-in of Bukkit's PluginDescriptionFile for the ExperienceTome build; not the real API: the
// plugin.yml fields that the plug-in and the stand-in server read.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        this.values = new Yaml().load(stream);
    }

    public String getName() {
        return text("name");
    }

    public String getMain() {
        return text("main");
    }

    public String getVersion() {
        return text("version");
    }

    public String getDescription() {
        return text("description");
    }

    public String getWebsite() {
        return text("website");
    }

    public List<String> getAuthors() {
        return Collections.singletonList(text("author"));
    }

    // Each command's name with its fields, such as aliases.
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Collections.emptyMap());
    }

    // Each permission node with its fields, such as default.
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("permissions", Collections.emptyMap());
    }

    private String text(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
