// Stand-in server part (not Bukkit API): a plug-in's class loader over its jar or classes directory.
// Classes of the plug-in's own package tree load here first (also from the parent's class path, as a
// shaded copy would), so every loaded plug-in has its own statics; server classes come from the parent.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {
    private String pluginPackage;

    static { ClassLoader.registerAsParallelCapable(); }

    public PluginClassLoader(File file, ClassLoader parent) throws MalformedURLException {
        super(new URL[] { file.toURI().toURL() }, parent);
    }

    /** The package tree (e.g. "divi.powerTrims.") whose classes are the plug-in's own. */
    public void setPluginPackage(String pluginPackage) { this.pluginPackage = pluginPackage; }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && pluginPackage != null && name.startsWith(pluginPackage)) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    URL res = getParent().getResource(name.replace('.', '/') + ".class");
                    if (res != null) {
                        try (InputStream in = res.openStream()) {
                            byte[] b = in.readAllBytes();
                            c = defineClass(name, b, 0, b.length);
                        } catch (IOException io) {
                            throw new ClassNotFoundException(name, io);
                        }
                    }
                }
            }
            if (c == null) return super.loadClass(name, resolve);
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
