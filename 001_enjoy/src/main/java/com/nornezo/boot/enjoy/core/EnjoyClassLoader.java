/*
 * Exposes the protected defineClass so generated mapper bytes load under a chosen class name.
 */
package com.nornezo.boot.enjoy.core;

public class EnjoyClassLoader extends ClassLoader {
    public EnjoyClassLoader(ClassLoader parent) {
        super(parent);
    }

    public final Class<?> defineClassByName(String name, byte[] b, int off, int len){
         return defineClass(name, b, off, len);
    }
}
