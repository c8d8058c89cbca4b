/*
 * Finds the interfaces extending BaseMapper under a package and its subpackages. getClasses asks
 * the class loader for every resource matching the package path, collects class names from
 * directories through findInDirectory or from matching jar entries, and only then loads each name
 * without initializing it and keeps the interfaces assignable to BaseMapper. Any failure is
 * rethrown as a RuntimeException naming the package.
 */
package com.nornezo.boot.enjoy.util;

import com.nornezo.boot.enjoy.core.BaseMapper;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

public class FindClassUtil {

    private FindClassUtil() {
    }

    /**
     * 扫描包及子包下继承 BaseMapper 的接口(目录和 jar)
     */
    public static List<Class<BaseMapper>> getClasses(String basePackage, ClassLoader classLoader) {
        // Turns a package into a resource path, e.g. com.a.mapper into com/a/mapper.
        String path = basePackage.replace('.', '/');
        List<String> classNames = new ArrayList<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    findInDirectory(new File(url.toURI()), basePackage, classNames);
                } else if ("jar".equals(url.getProtocol())) {
                    // Walks every entry of the jar; the prefix test with a trailing slash keeps
                    // entries under the package and its subpackages.
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String entryName = entries.nextElement().getName();
                        if (entryName.startsWith(path + "/") && entryName.endsWith(".class")) {
                            // Drops the six characters of ".class" and turns slashes into dots,
                            // e.g. com/a/X.class into com.a.X.
                            classNames.add(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
            List<Class<BaseMapper>> classes = new ArrayList<>();
            for (String className : classNames) {
                // Passing false loads the class without running its static initializer.
                Class<?> clazz = Class.forName(className, false, classLoader);
                // BaseMapper itself and classes are excluded; the cast is unchecked but follows
                // from the isAssignableFrom test.
                if (clazz.isInterface() && clazz != BaseMapper.class && BaseMapper.class.isAssignableFrom(clazz)) {
                    classes.add((Class<BaseMapper>) clazz);
                }
            }
            return classes;
        } catch (Exception e) {
            throw new RuntimeException("扫描包出错: " + basePackage, e);
        }
    }

    private static void findInDirectory(File dir, String packageName, List<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path cannot be listed, so that directory adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each subdirectory extends the package name by its own name, so nested classes
                // get full dotted names.
                findInDirectory(file, packageName + "." + file.getName(), classNames);
            } else if (file.getName().endsWith(".class")) {
                classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
