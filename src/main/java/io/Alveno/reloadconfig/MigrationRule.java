/*
 * Holds old-path to new-path key renames for ConfigMigrator, which applies them before direct
 * matching and skips mapped keys during it.
 */
package io.Alveno.reloadconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义一个插件的特殊配置迁移规则。
 */
public class MigrationRule {

    private final Map<String, String> specialMappings;

    public MigrationRule(Map<String, String> specialMappings) {
        // Copies the given map, so later changes by the caller do not affect this rule;
        // getSpecialMappings, however, returns this internal map itself.
        this.specialMappings = new HashMap<>(specialMappings);
    }

    public MigrationRule() {
        this.specialMappings = new HashMap<>();
    }

    public Map<String, String> getSpecialMappings() {
        return specialMappings;
    }

    /**
     * 根据旧的键路径，获取映射到的新键路径。
     * @param oldKey 旧键路径
     * @return 新键路径，若无映射则返回 null。
     */
    public String getMappedKey(String oldKey) {
        return specialMappings.get(oldKey);
    }

    /**
     * 该键没有特殊映射时返回 true，即按原路径直接匹配。
     */
    public boolean useDirectMatch(String oldKey) {
        return !specialMappings.containsKey(oldKey);
    }
}
