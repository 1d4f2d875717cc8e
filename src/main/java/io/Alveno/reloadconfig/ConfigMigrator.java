/*
 * Carries a plugin's on-disk config values into the config loaded from its jar and saves the
 * merged result over the on-disk config.yml. migrate backs up the old file, copies values through
 * the special mappings, copies each leaf key whose path the new config already has, stamps the
 * jar's config-version, and then saves. A successful run yields a MigrationReport, which is
 * appended to a list that lives as long as this migrator. A failed backup or save returns null and
 * adds no report.
 */
package io.Alveno.reloadconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * 执行配置迁移：将旧配置值写入新配置文件，支持特殊映射规则。
 */
public class ConfigMigrator {

    private final Reloadconfig plugin;
    private final MigrationRule migrationRule;
    /**
     * Grows by one per successful migrate call and is never cleared here.
     */
    private final List<MigrationReport> reports = new ArrayList<>();

    public ConfigMigrator(Reloadconfig plugin, MigrationRule migrationRule) {
        this.plugin = plugin;
        this.migrationRule = migrationRule;
    }

    /**
     * 执行单个插件的配置迁移。
     * @param info        插件配置信息（包含旧配置、新配置等）
     * @param newConfig   已加载的 jar 中的新配置对象（会被修改）
     * @return 迁移报告；备份或保存失败时为 null
     */
    public MigrationReport migrate(ConfigScanner.PluginConfigInfo info, FileConfiguration newConfig) {
        String pluginName = info.getPluginName();
        File targetFile = info.getConfigFile();
        FileConfiguration oldConfig = info.getOldConfig();

        // 备份旧配置（可选）
        File backupFile = backupConfig(targetFile);
        // A backup that was asked for but not made stops this plugin's migration.
        if (backupFile != null && !backupFile.exists()) return null;

        // 记录迁移的值
        Map<String, Object> migratedValues = new LinkedHashMap<>();
        Map<String, Object> unmatchedKeys = new LinkedHashMap<>();

        // 1. 处理特殊映射
        for (Map.Entry<String, String> entry : migrationRule.getSpecialMappings().entrySet()) {
            // A mapped value is set at its new path even if the new config lacks that key, and it
            // is recorded as "old → new", e.g. "a.b → c". The same rule applies to every plugin
            // this migrator handles.
            String oldPath = entry.getKey();
            String newPath = entry.getValue();
            if (oldConfig.contains(oldPath)) {
                Object value = oldConfig.get(oldPath);
                newConfig.set(newPath, value);
                migratedValues.put(oldPath + " → " + newPath, value);
            }
        }

        // 2. 处理直接匹配（旧路径与新路径相同）
        for (String key : oldConfig.getKeys(true)) {
            // The old version number is not copied here; step 3 sets it from the jar.
            if (key.equals("config-version")) continue;
            // getKeys(true) also yields parent sections. Only values are carried over; a section's
            // values come through their own paths, so new keys inside it stay.
            if (oldConfig.getConfigurationSection(key) != null) continue;
            // Mapped keys are not also copied to their old path, so a renamed key does not come
            // back under its former name.
            if (migrationRule.getMappedKey(key) != null) continue; // 已通过特殊映射处理

            // Only paths the jar config defines receive old values, so new defaults survive and
            // dropped options stay dropped. For example, an old timeout of 30 over a jar default
            // of 10 saves 30, while an old key the jar lacks goes to unmatchedKeys.
            if (newConfig.contains(key)) {
                Object value = oldConfig.get(key);
                newConfig.set(key, value);
                migratedValues.put(key, value);
            } else {
                // 未匹配：旧配置中存在但新配置中不存在，记录但不主动写入
                unmatchedKeys.put(key, oldConfig.get(key));
            }
        }

        // 3. 同步版本号
        if (info.getJarVersion() != -1) {
            // A jar version of 3 over a disk version of 2 saves config-version 3; a jar without a
            // version (-1) writes none.
            newConfig.set("config-version", info.getJarVersion());
        }

        // 4. 保存到磁盘
        try {
            // A failed save is logged and gives no report.
            newConfig.save(targetFile);
        } catch (IOException e) {
            plugin.getLogger().severe("保存 " + pluginName + " 的新配置失败: " + e.getMessage());
            return null;
        }

        MigrationReport report = new MigrationReport(
                pluginName,
                info.getDiskVersion(),
                info.getJarVersion(),
                info.isContentBased(),
                backupFile,
                migratedValues,
                unmatchedKeys
        );
        reports.add(report);
        return report;
    }

    /**
     * Returns null only when backup-old-config is false (default true). Otherwise it returns the
     * target file even when the copy failed, which migrate catches with exists().
     */
    private File backupConfig(File originalFile) {
        if (!plugin.getConfig().getBoolean("backup-old-config", true)) {
            return null;
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // The copy sits beside the original with a second-resolution timestamp in its name, and
        // REPLACE_EXISTING lets a later backup in the same second overwrite it.
        File backupFile = new File(originalFile.getParentFile(), "config.yml." + timestamp + ".bak");
        try {
            Files.copy(originalFile.toPath(), backupFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info("已备份旧配置: " + backupFile.getName());
        } catch (IOException e) {
            plugin.getLogger().warning("备份配置失败: " + e.getMessage());
        }
        return backupFile;
    }

    /**
     * A read-only view that reflects later additions, not a copy.
     */
    public List<MigrationReport> getReports() {
        return Collections.unmodifiableList(reports);
    }

    /**
     * 单个插件的迁移报告。
     */
    public static class MigrationReport {
        private final String pluginName;
        private final int oldVersion;
        private final int newVersion;
        private final boolean contentBased;
        private final File backupFile;
        private final Map<String, Object> migratedValues;
        private final Map<String, Object> unmatchedKeys;

        public MigrationReport(String pluginName, int oldVersion, int newVersion,
                               boolean contentBased, File backupFile,
                               Map<String, Object> migratedValues, Map<String, Object> unmatchedKeys) {
            this.pluginName = pluginName;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.contentBased = contentBased;
            this.backupFile = backupFile;
            this.migratedValues = migratedValues;
            this.unmatchedKeys = unmatchedKeys;
        }

        public String getPluginName() { return pluginName; }
        public int getOldVersion() { return oldVersion; }
        public int getNewVersion() { return newVersion; }
        public boolean isContentBased() { return contentBased; }
        public File getBackupFile() { return backupFile; }
        public Map<String, Object> getMigratedValues() { return migratedValues; }
        public Map<String, Object> getUnmatchedKeys() { return unmatchedKeys; }

        /**
         * Unmatched keys alone do not count as changes.
         */
        public boolean hasChanges() {
            return !migratedValues.isEmpty();
        }
    }
}
