/*
 * Supplies each user-facing string in one of two languages, chosen once from the language key of
 * the given config. Only zh-CN selects Chinese; it is matched ignoring case and is also the
 * default when the key is absent, and any other value selects English. Console and report messages
 * carry § colour codes, while the log-file strings are plain text. A few lines, such as the
 * website line and the log titles, are the same in both languages.
 */
package io.Alveno.reloadconfig;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * 多语言支持类
 * 根据配置自动切换中文（简体）和英文（美国）
 */
public class Language {

    private final boolean isChinese;

    public Language(FileConfiguration config) {
        String lang = config.getString("language", "zh-CN");
        // Fixed at construction, so a changed language setting takes effect only in a new Language
        // instance.
        isChinese = lang.equalsIgnoreCase("zh-CN");
    }

    public boolean isChinese() {
        return isChinese;
    }

    // ==================== 启动 ====================
    public String pluginLoaded() {
        return isChinese
                ? "§e§lReloadConfig §7已加载"
                : "§e§lReloadConfig §7loaded";
    }

    public String pluginAuthor() {
        return isChinese
                ? "§7作者: §f@SampleAuthor"
                : "§7Author: §f@SampleAuthor";
    }

    public String pluginWebsite() {
        return "§7Website: §fhttps://author-page.example/";
    }

    public String pluginStartupHint() {
        return isChinese
                ? "§7将在服务器启动完成后检查所有插件的配置文件。"
                : "§7Will check all plugins' config files after server startup.";
    }

    // ==================== 扫描结果 ====================
    public String scanningStart() {
        return isChinese
                ? "§e[ReloadConfig] 开始扫描所有插件的配置文件..."
                : "§e[ReloadConfig] Scanning all plugins' config files...";
    }

    public String allUpToDate() {
        return isChinese
                ? "§a[ReloadConfig] 所有插件配置均为最新版本。"
                : "§a[ReloadConfig] All plugin configs are up to date.";
    }

    /**
     * Embeds the plugin name; the scanner logs this when a skip-plugins rule matches.
     */
    public String skipped(String pluginName) {
        return isChinese
                ? "§7跳过 " + pluginName + "（符合跳过规则）"
                : "§7Skipped " + pluginName + " (matches skip rule)";
    }

    // ==================== 报告 ====================
    public String reportHeader() {
        return isChinese
                ? "§e§l===== ReloadConfig 配置迁移报告 ====="
                : "§e§l===== ReloadConfig Migration Report =====";
    }

    public String reportAuthorLine() {
        return "§7Author: §f@SampleAuthor §7| §fhttps://author-page.example/";
    }

    /**
     * count is inserted as is, so the English text always reads plugin(s) rather than picking
     * singular or plural.
     */
    public String reportSummary(int count) {
        return isChinese
                ? "§e共处理 " + count + " 个插件的配置更新。"
                : "§eProcessed " + count + " plugin(s) config update(s).";
    }

    public String reportFooter() {
        return isChinese
                ? "§e§l======================================"
                : "§e§l======================================";
    }

    // ==================== 单行插件报告 ====================
    public String modeVersion() {
        // Tags whether an update was found by version number or by key comparison, the same choice
        // that PluginConfigInfo.isContentBased records.
        return isChinese ? "§b[版本号]" : "§b[Version]";
    }

    public String modeContent() {
        return isChinese ? "§7[内容对比]" : "§7[ContentDiff]";
    }

    public String noVersion() {
        return isChinese ? "无版本号" : "No version";
    }

    /**
     * Starts with a space, as noChanges does, so either can follow text on the same line; a count
     * of 3 gives " migrated 3 config entries".
     */
    public String migrated(String pluginName, int count) {
        return isChinese
                ? " 已迁移 " + count + " 个配置项"
                : " migrated " + count + " config entries";
    }

    public String noChanges() {
        return isChinese ? " 无变化" : " no changes";
    }

    // ==================== Reload 建议 ====================
    public String reloadTitle() {
        return isChinese
                ? "§e§l📋 建议执行以下命令加载新配置："
                : "§e§l📋 Suggested commands to load new config:";
    }

    /**
     * Same in both languages; the leading spaces indent the command.
     */
    public String reloadCommand(String pluginName) {
        return "  §a  /reload " + pluginName;
    }

    /**
     * The same command as reloadCommand, but in red with a warning sign and a note advising a
     * server restart instead.
     */
    public String reloadWarning(String pluginName) {
        return isChinese
                ? "  §c⚠ /reload " + pluginName + " §7（此插件可能不支持热重载，建议重启服务器）"
                : "  §c⚠ /reload " + pluginName + " §7(this plugin may not support hot reload, consider restarting server)";
    }

    public String reloadHint() {
        return isChinese
                ? "§7提示: 部分插件 reload 后可能状态异常，建议在维护时段操作。"
                : "§7Hint: Some plugins may behave incorrectly after reload, operate during maintenance.";
    }

    // ==================== 日志文件报告 ====================
    public String logReportTitle() {
        return " ReloadConfig Migration Report";
    }

    public String logAuthor() {
        return " Author: @SampleAuthor";
    }

    public String logWebsite() {
        return " Website: https://author-page.example/";
    }

    /**
     * Ends with a space and no value, so the time is appended after it.
     */
    public String logGeneratedAt() {
        return " Generated at: ";
    }

    public String logNoUpdates() {
        return isChinese ? "未检测到需要更新的配置文件。" : "No config files need updating.";
    }

    public String logProcessed(int count) {
        return isChinese
                ? "共处理 " + count + " 个插件:"
                : "Processed " + count + " plugin(s):";
    }

    public String logModeVersion() {
        return isChinese ? "版本号" : "Version";
    }

    public String logModeContent() {
        return isChinese ? "内容对比" : "ContentDiff";
    }

    public String logDetectionMethod() {
        return isChinese ? "检测方式: " : "Detection: ";
    }

    public String logVersion() {
        return isChinese ? "版本: " : "Version: ";
    }

    public String logNoVersion() {
        // Describes a plugin whose update was found while at least one config-version was missing.
        return isChinese ? "无版本号（基于内容对比）" : "No version (content-based)";
    }

    public String logBackup() {
        return isChinese ? "备份: " : "Backup: ";
    }

    /**
     * Together with logUnmatched, this matches MigrationReport's two maps: migrated values and old
     * keys absent from the new config.
     */
    public String logMigrated(int count) {
        return isChinese
                ? "已迁移的配置项 (" + count + " 个):"
                : "Migrated entries (" + count + "):";
    }

    public String logUnmatched() {
        return isChinese
                ? "未匹配的旧配置项 (新配置中已不存在):"
                : "Unmatched old entries (no longer in new config):";
    }

    public String logReloadSuggestions() {
        return isChinese
                ? "建议执行的 reload 命令："
                : "Suggested reload commands:";
    }

    public String logReloadWarning() {
        return isChinese
                ? " （此插件可能不支持热重载，建议重启服务器）"
                : " (may not support hot reload, consider restarting server)";
    }

    public String logSaved(String path) {
        return isChinese
                ? "详细报告已保存至: " + path
                : "Detailed report saved to: " + path;
    }

    /**
     * Ends with a space so that an error message can follow.
     */
    public String logFailedToWrite() {
        return isChinese
                ? "写入日志文件失败: "
                : "Failed to write log file: ";
    }
}
