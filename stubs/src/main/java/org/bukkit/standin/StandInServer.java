// Stand-in for a Bukkit server, not the real thing: it does the host's part for ReloadConfig and no more.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Started in a server folder, it loads each plugins/*.jar and each plug-in folder named on the
 * command line (laid out like a jar), enables them and fires ServerLoadEvent STARTUP. Then it reads
 * console lines: "reload" enables the plug-ins anew and fires RELOAD; "stop", or the end of input,
 * disables them and exits.
 */
public final class StandInServer implements Server, PluginManager {

    private record Handler(Listener listener, Method method) {
    }

    private final File pluginsFolder;
    private final File[] pluginFolders;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public StandInServer(File pluginsFolder, File... pluginFolders) {
        this.pluginsFolder = pluginsFolder;
        this.pluginFolders = pluginFolders;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), Arrays.stream(args).map(File::new).toArray(File[]::new));
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.trim().equals("reload")) {
                server.reload();
            } else if (!line.isBlank()) {
                System.out.println("Unknown command: " + line.trim());
            }
        }
        server.stop();
    }

    public void start() throws Exception {
        Bukkit.setServer(this);
        enable();
        fire(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
    }

    public void reload() throws Exception {
        stop();
        enable();
        fire(new ServerLoadEvent(ServerLoadEvent.LoadType.RELOAD));
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
        handlers.clear();
    }

    private void enable() throws Exception {
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        List<File> files = new ArrayList<>(Arrays.asList(jars == null ? new File[0] : jars));
        // Jars load in file-name order, followed by the named folders in the order given; a Bukkit
        // server orders plug-ins by their declared dependencies instead.
        files.sort(null);
        files.addAll(Arrays.asList(pluginFolders));
        for (File file : files) {
            URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
        }
    }

    private void fire(Object event) throws Exception {
        // Handlers run in registration order; Bukkit sorts them by EventPriority, which this
        // stub's EventHandler lacks.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                handler.method().invoke(handler.listener(), event);
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, whereas Bukkit's plugin manager refuses listeners from a
        // plug-in that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }
}
