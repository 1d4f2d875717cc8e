/*
 * Turns a list of migration reports into a colored console summary and a timestamped text log in
 * the plugin's data folder. generate prints a header, one line per report, optional reload
 * suggestions and a footer, then calls writeLogFile, which repeats the same facts in more detail
 * along with the names of migrated and unmatched keys. The console suggestions and the log's
 * suggestion section each read the same two config entries, show-reload-suggestions and
 * no-hot-reload-plugins, and apply the same case-insensitive matching.
 */
package io.Alveno.reloadconfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

public class ReportGenerator {

    private final Reloadconfig plugin;
    /**
     * Taken from the plugin once at construction, so every message in a single report comes from
     * the same language object.
     */
    private final Language lang;

    public ReportGenerator(Reloadconfig plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLang();
    }

    /**
     * 向控制台输出迁移报告
     */
    public void generate(List<ConfigMigrator.MigrationReport> reports) {
        // An empty list stops here with one info line, so neither the console report nor the log
        // file is produced.
        if (reports.isEmpty()) {
            plugin.getLogger().info(lang.allUpToDate());
            return;
        }

        Bukkit.getConsoleSender().sendMessage(lang.reportHeader());
        Bukkit.getConsoleSender().sendMessage(lang.reportAuthorLine());
        Bukkit.getConsoleSender().sendMessage(lang.reportSummary(reports.size()));

        for (ConfigMigrator.MigrationReport report : reports) {
            String mode = report.isContentBased() ? lang.modeContent() : lang.modeVersion();
            // An old version of -1 marks a report without version numbers; otherwise old 2 and new
            // 3 render as "v2 → v3".
            String version = report.getOldVersion() != -1
                    ? "v" + report.getOldVersion() + " → v" + report.getNewVersion()
                    : lang.noVersion();

            // The leading section-sign codes color the line: green with a check for changed
            // reports, gray with a dash for unchanged ones. The migrated count is the size of the
            // migrated-values map.
            if (report.hasChanges()) {
                Bukkit.getConsoleSender().sendMessage("§a✔ " + report.getPluginName()
                        + " " + mode + " (" + version + ")"
                        + lang.migrated(report.getPluginName(), report.getMigratedValues().size()));
            } else {
                Bukkit.getConsoleSender().sendMessage("§7- " + report.getPluginName()
                        + " " + mode + " (" + version + ")"
                        + lang.noChanges());
            }
        }

        // 输出热重载建议
        if (plugin.getConfig().getBoolean("show-reload-suggestions", true)) {
            // The setting defaults to true, so suggestions appear unless the config explicitly
            // sets it to false.
            printReloadSuggestions(reports);
        }

        Bukkit.getConsoleSender().sendMessage(lang.reportFooter());

        // 同时写入日志文件
        writeLogFile(reports);
    }

    /**
     * 热重载建议
     */
    private void printReloadSuggestions(List<ConfigMigrator.MigrationReport> reports) {
        // Only reports that changed something get a reload line; if none did, the whole block is
        // skipped, title included.
        List<ConfigMigrator.MigrationReport> changed = reports.stream()
                .filter(ConfigMigrator.MigrationReport::hasChanges)
                .collect(Collectors.toList());

        if (changed.isEmpty()) return;

        // Names are lowercased on both sides of the lookup, so a listed "myplugin" also matches a
        // report for "MyPlugin".
        Set<String> noReloadSet = plugin.getConfig()
                .getStringList("no-hot-reload-plugins").stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());

        // A bare color code prints as an empty spacer line around the suggestion block.
        Bukkit.getConsoleSender().sendMessage("§e");
        Bukkit.getConsoleSender().sendMessage(lang.reloadTitle());

        for (ConfigMigrator.MigrationReport report : changed) {
            String name = report.getPluginName();
            if (noReloadSet.contains(name.toLowerCase())) {
                // Listed plugins get a warning instead of a reload command.
                Bukkit.getConsoleSender().sendMessage(lang.reloadWarning(name));
            } else {
                Bukkit.getConsoleSender().sendMessage(lang.reloadCommand(name));
            }
        }

        Bukkit.getConsoleSender().sendMessage(lang.reloadHint());
        Bukkit.getConsoleSender().sendMessage("§e");
    }

    /**
     * 写入日志文件
     */
    private void writeLogFile(List<ConfigMigrator.MigrationReport> reports) {
        File logDir = new File(plugin.getDataFolder(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // The stamp has one-second resolution and its digits run from year to second, so log files
        // sort by time when listed by name.
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File logFile = new File(logDir, "migration-report-" + timestamp + ".log");

        // try-with-resources closes the file even if a later line throws. PrintWriter itself
        // raises no IOException, so the catch below only sees a failure to open the file, for
        // example when the logs directory could not be created.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile))) {
            writer.println("============================================");
            writer.println(lang.logReportTitle());
            writer.println(lang.logAuthor());
            writer.println(lang.logWebsite());
            writer.println(lang.logGeneratedAt() + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            writer.println("============================================");
            writer.println();

            if (reports.isEmpty()) {
                writer.println(lang.logNoUpdates());
            } else {
                writer.println(lang.logProcessed(reports.size()));
                writer.println();

                for (ConfigMigrator.MigrationReport report : reports) {
                    writer.println("--------------------------------------------");
                    writer.println(report.getPluginName());
                    writer.println(lang.logDetectionMethod() + (report.isContentBased() ? lang.logModeContent() : lang.logModeVersion()));

                    if (report.getOldVersion() != -1) {
                        writer.println(lang.logVersion() + "v" + report.getOldVersion() + " → v" + report.getNewVersion());
                    } else {
                        writer.println(lang.logVersion() + lang.logNoVersion());
                    }

                    // The backup line appears only when the migrator recorded a backup file, and
                    // only the file's name is written, not its path.
                    if (report.getBackupFile() != null) {
                        writer.println(lang.logBackup() + report.getBackupFile().getName());
                    }

                    writer.println();
                    writer.println(lang.logMigrated(report.getMigratedValues().size()));
                    // Only the keys are listed; the migrated values themselves are not written to
                    // the log.
                    for (String key : report.getMigratedValues().keySet()) {
                        writer.println("  + " + key);
                    }

                    // The unmatched section is written only when the report has at least one
                    // unmatched key.
                    if (!report.getUnmatchedKeys().isEmpty()) {
                        writer.println();
                        writer.println(lang.logUnmatched());
                        for (String key : report.getUnmatchedKeys().keySet()) {
                            writer.println("  - " + key);
                        }
                    }
                    writer.println();
                }

                // 热重载建议
                if (plugin.getConfig().getBoolean("show-reload-suggestions", true)) {
                    // Same lowercase matching as the console suggestions, rebuilt here from the
                    // config rather than shared with printReloadSuggestions.
                    Set<String> noReloadSet = plugin.getConfig()
                            .getStringList("no-hot-reload-plugins").stream()
                            .map(String::toLowerCase)
                            .collect(Collectors.toSet());

                    writer.println("--------------------------------------------");
                    writer.println(lang.logReloadSuggestions());
                    for (ConfigMigrator.MigrationReport report : reports) {
                        // Unchanged reports need no reload and are left out, so if nothing changed
                        // the section shows only its header.
                        if (!report.hasChanges()) continue;
                        String name = report.getPluginName();
                        if (noReloadSet.contains(name.toLowerCase())) {
                            writer.println("  ⚠ /reload " + name + lang.logReloadWarning());
                        } else {
                            writer.println("  /reload " + name);
                        }
                    }
                    writer.println();
                }
            }

            writer.println("============================================");
            // Logged inside the try, so the saved message appears only when opening the file
            // succeeded.
            plugin.getLogger().info(lang.logSaved(logFile.getPath()));

        } catch (IOException e) {
            // A failure is only logged; the console report printed before this call stands.
            plugin.getLogger().warning(lang.logFailedToWrite() + e.getMessage());
        }
    }
}
