package io.Alveno.reloadconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Each job as the stand-in server runs it: ReloadConfig from target/classes beside plug-ins laid out in folders. */
class ReloadconfigTest {

    /** The main class of each plug-in to migrate. */
    public static class Target extends JavaPlugin {
    }

    /**
     * JUnit makes a new directory for each test, so every test starts with no configs, backups or
     * logs left by another.
     */
    @TempDir
    Path dir;
    private StandInServer server;

    /** A plug-in folder with its bundled config.yml, and its config.yml on disk; null leaves a file out. */
    private File plugin(String name, String version, String jarConfig, String diskConfig) throws IOException {
        // The version is quoted so that YAML reads it as text: unquoted, 1.10 would load as the
        // number 1.1, and the rule '>= 1.9' would then see a lower version.
        write("jar-" + name + "/plugin.yml", "name: " + name + "\nversion: '" + version + "'\nmain: " + Target.class.getName() + "\n");
        if (jarConfig != null) {
            write("jar-" + name + "/config.yml", jarConfig);
        }
        if (diskConfig != null) {
            write("plugins/" + name + "/config.yml", diskConfig);
        }
        // This folder takes the place of the jar and is loaded as a class-path root, while the
        // disk config sits under plugins/<name>, which the server hands the plug-in as its data
        // folder.
        return dir.resolve("jar-" + name).toFile();
    }

    private void write(String path, String text) throws IOException {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), text);
    }

    private String read(String path) throws IOException {
        return Files.readString(dir.resolve(path));
    }

    private List<Path> list(String folder, String ending) throws IOException {
        // Files.list throws when the folder does not exist, so listing a missing folder fails the
        // test; nothingToUpdateOnlySaysSo checks Files.exists instead.
        try (Stream<Path> files = Files.list(dir.resolve(folder))) {
            return files.filter(file -> file.toString().endsWith(ending)).collect(Collectors.toList());
        }
    }

    private String log() throws IOException {
        List<Path> logs = list("plugins/ReloadConfig/logs", ".log");
        // Exactly one log file is expected, so a run that wrote none or several fails here rather
        // than reading the wrong one.
        assertEquals(1, logs.size());
        return Files.readString(logs.get(0));
    }

    private String start(File... plugins) throws Throwable {
        // ReloadConfig's classes come first, so it is built and enabled before the plug-ins; the
        // relative path target/classes resolves against the working directory.
        File[] all = Stream.concat(Stream.of(new File("target/classes")), Stream.of(plugins)).toArray(File[]::new);
        // Each call builds a new server, so a second start in one test loads every config again
        // instead of reusing the first run's objects.
        server = new StandInServer(dir.resolve("plugins").toFile(), all);
        return console(server::start);
    }

    /** What the action prints on the console. */
    private static String console(Executable action) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 keep every line, Chinese text included, intact in the buffer; the
        // console sender prints through System.out when it is called, so its output lands here.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.execute();
        } finally {
            // Restoring System.out in finally keeps a failing action from sending later output
            // into this buffer.
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enablingWritesDefaultConfigAndPrintsStartLinesInItsLanguage() throws Throwable {
        String console = start();
        assertTrue(read("plugins/ReloadConfig/config.yml").contains("language: zh-CN"));
        assertTrue(console.contains("ReloadConfig 已加载\n作者: @SampleAuthor"), console);

        write("plugins/ReloadConfig/config.yml", "language: en-US\n");
        console = start();
        assertTrue(console.contains("ReloadConfig loaded\nAuthor: @SampleAuthor"), console);
    }

    @Test
    void olderConfigVersionIsMigratedWithBackupReportAndLog() throws Throwable {
        String old = "config-version: 1\nsettings:\n  a: 5\ngone: 3\n";
        // Traced: the jar adds settings.b and raises the version to 2. The expected result keeps
        // the user's settings.a = 5, takes b = 2 from the jar and drops gone. settings.a is the
        // one key counted as migrated.
        String console = start(plugin("Foo", "1.0", "config-version: 2\nsettings:\n  a: 1\n  b: 2\n", old));

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("plugins/Foo/config.yml").toFile());
        assertEquals(2, saved.getInt("config-version", 0));
        assertEquals(5, saved.getInt("settings.a", 0));
        assertEquals(2, saved.getInt("settings.b", 0));
        assertFalse(saved.contains("gone"));
        List<Path> backups = list("plugins/Foo", ".bak");
        assertEquals(1, backups.size());
        // The backup must hold the old file's exact text, not a re-saved copy.
        assertEquals(old, Files.readString(backups.get(0)));
        assertTrue(console.contains("Foo [版本号] (v1 → v2) 已迁移 1 个配置项"), console);
        assertTrue(console.contains("    /reload Foo"), console);
        String log = log();
        assertTrue(log.contains("--------------------------------------------\nFoo\n检测方式: 版本号\n版本: v1 → v2\n备份: "), log);
        assertTrue(log.contains("已迁移的配置项 (1 个):\n  + settings.a\n"), log);
        assertTrue(log.contains("未匹配的旧配置项 (新配置中已不存在):\n  - gone\n"), log);
    }

    @Test
    void configWithoutVersionIsComparedByKeys() throws Throwable {
        // With no config-version on disk, the keys decide: a keeps 1, while b = 3 and
        // config-version 3 come from the jar.
        String console = start(plugin("Bar", "1.0", "config-version: 3\na: 2\nb: 3\n", "a: 1\n"));

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("plugins/Bar/config.yml").toFile());
        assertEquals(1, saved.getInt("a", 0));
        assertEquals(3, saved.getInt("b", 0));
        assertEquals(3, saved.getInt("config-version", 0));
        assertTrue(console.contains("Bar [内容对比] (无版本号) 已迁移 1 个配置项"), console);
        assertTrue(log().contains("检测方式: 内容对比\n版本: 无版本号（基于内容对比）\n"));
    }

    @Test
    void nothingToUpdateOnlySaysSo() throws Throwable {
        // Equal versions decide even when keys differ; without versions only keys count, not values.
        String console = start(plugin("Foo", "1.0", "config-version: 2\nnew: 1\n", "config-version: 2\nold: 1\n"),
                plugin("Bar", "1.0", "a: 2\n", "a: 1\n"),
                plugin("NoDisk", "1.0", "a: 1\n", null),
                plugin("NoJar", "1.0", null, "a: 1\n"));

        assertTrue(console.contains("所有插件配置均为最新版本。"), console);
        assertFalse(console.contains("迁移报告"), console);
        assertFalse(Files.exists(dir.resolve("plugins/ReloadConfig/logs")));
        // Comparing the raw text shows the file was not saved again, since a save would rewrite it
        // through the YAML dumper.
        assertEquals("config-version: 2\nold: 1\n", read("plugins/Foo/config.yml"));
        assertEquals("a: 1\n", read("plugins/Bar/config.yml"));
    }

    @Test
    void skipPluginsConditionsAndMigrationRules() throws Throwable {
        // Rule keys match names ignoring case (foo for Foo). Foo's 1.10 meets '>= 1.9' only when
        // versions are compared part by part (10 > 9), not as decimals. Exact equals '1.2', and
        // Bar's 2.0 is not below 1.0, so only Bar is migrated, with its old-name value moving to
        // new-name.
        write("plugins/ReloadConfig/config.yml", "skip-plugins:\n  foo: '>= 1.9'\n  Exact: '1.2'\n  Bar: '< 1.0'\n"
                + "migration-rules:\n  old-name: new-name\n");
        String outdated = "config-version: 1\nold-name: kept\n";
        String jar = "config-version: 2\nnew-name: default\n";
        String console = start(plugin("Foo", "1.10", jar, outdated), plugin("Exact", "1.2", jar, outdated),
                plugin("Bar", "2.0", jar, outdated));

        assertTrue(console.contains("跳过 Foo（符合跳过规则）"), console);
        assertTrue(console.contains("跳过 Exact（符合跳过规则）"), console);
        assertEquals(outdated, read("plugins/Foo/config.yml"));
        assertEquals(outdated, read("plugins/Exact/config.yml"));
        assertEquals("config-version: 2\nnew-name: kept\n", read("plugins/Bar/config.yml"));
        assertTrue(console.contains("共处理 1 个插件的配置更新。"), console);
        assertTrue(log().contains("  + old-name → new-name\n"));
    }

    @Test
    void reloadEventChangesNothing() throws Throwable {
        String outdated = "config-version: 1\na: 5\n";
        // The disk config already has version 2, so startup changes nothing. The outdated text is
        // written only afterwards, so any migration could only come from the reload.
        start(plugin("Foo", "1.0", "config-version: 2\na: 1\n", "config-version: 2\na: 5\n"));
        write("plugins/Foo/config.yml", outdated);

        // reload disables the plug-ins, enables them again and fires RELOAD; ReloadConfig prints
        // its start lines again but is expected not to scan.
        String console = console(server::reload);
        assertTrue(console.contains("ReloadConfig 已加载"), console);
        assertFalse(console.contains("开始扫描"), console);
        assertEquals(outdated, read("plugins/Foo/config.yml"));
        assertTrue(list("plugins/Foo", ".bak").isEmpty());
    }

    @Test
    void backupOffAndNoHotReloadPluginWarned() throws Throwable {
        // FOO in the list must match the plug-in Foo, so this list is also read ignoring case.
        write("plugins/ReloadConfig/config.yml", "backup-old-config: false\nno-hot-reload-plugins: [FOO]\n");
        String console = start(plugin("Foo", "1.0", "config-version: 2\na: 1\n", "config-version: 1\na: 5\n"));

        assertTrue(list("plugins/Foo", ".bak").isEmpty());
        assertTrue(console.contains("⚠ /reload Foo （此插件可能不支持热重载"), console);
        String log = log();
        // With backups off, the log is expected to have no backup line at all.
        assertFalse(log.contains("备份: "), log);
        assertTrue(log.contains("  ⚠ /reload Foo （此插件可能不支持热重载"), log);
    }

    @Test
    void reloadSuggestionsCanBeTurnedOff() throws Throwable {
        write("plugins/ReloadConfig/config.yml", "show-reload-suggestions: false\n");
        String console = start(plugin("Foo", "1.0", "config-version: 2\na: 1\n", "config-version: 1\na: 5\n"));

        assertTrue(console.contains("Foo [版本号] (v1 → v2) 已迁移 1 个配置项"), console);
        assertFalse(console.contains("/reload"), console);
        assertFalse(log().contains("/reload"));
    }
}
