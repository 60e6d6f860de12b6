// Stand-in for Fabric Loader: the class loader that serves the game and the mod, with their mixins applied.
package standin.loader;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Child-first over the directory entries of java.class.path; everything else comes from the parent. */
final class GameClassLoader extends URLClassLoader {
    static { registerAsParallelCapable(); }

    volatile IMixinTransformer transformer;
    final Set<String> invalid = ConcurrentHashMap.newKeySet();

    /**
     * Only directories on the class path are served and transformed here, whereas Fabric Loader's
     * loader also serves the game and mod jars, so mixins into classes from jars never apply in
     * this stub.
     */
    GameClassLoader() {
        super("game", Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(File::new).filter(File::isDirectory).map(GameClassLoader::url).toArray(URL[]::new),
            ClassLoader.getSystemClassLoader());
    }

    private static URL url(File dir) {
        try { return dir.toURI().toURL(); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = name.startsWith("standin.loader.") ? null : findResource(name.replace('.', '/') + ".class");
                if (url == null) return super.loadClass(name, resolve);
                if (invalid.contains(name)) throw new ClassNotFoundException(name + " (invalid class: a mixin?)");
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (transformer != null) {
                    try {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    } catch (Throwable t) {
                        throw (ClassFormatError) new ClassFormatError("Mixin could not transform " + name + ": " + t).initCause(t);
                    }
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
