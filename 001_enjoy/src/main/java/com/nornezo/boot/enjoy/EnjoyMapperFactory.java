/*
 * Holds two static registries that EnjoyMapperPlugin.start fills. The first maps each generated
 * implementation class by interface name plus the proxy suffix. The second maps interface methods
 * by interface:method:descriptor. get builds an instance from the first map, and
 * EnjoyMapperImpl.excute uses getMethod to find the declared Method for a call, so lookups only
 * succeed after start has run.
 */
package com.nornezo.boot.enjoy;

import com.nornezo.boot.enjoy.core.BaseMapper;
import com.nornezo.boot.enjoy.core.Placeholder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EnjoyMapperFactory {

    /**
     * 记录所有单例
     */
    static Map<String, Class<?>> enjoyQueryMap = new HashMap<>();

    static Map<String, Method> enjoyMethodMap = new HashMap<>();

    /**
     * Registering a name twice throws instead of replacing, so each mapper interface can be
     * registered once per JVM.
     */
    static void init(String name, Class<?> clazz) {
        Class<?> enjoyQuery = enjoyQueryMap.get(name);
        if (enjoyQuery != null) {
            throw new RuntimeException("enjoyQuery-" + name + "已经存在");
        }
        enjoyQueryMap.put(name,clazz);
    }

    /**
     * Appends $ProxyImpl to the interface name and calls a public static no-argument getInstance
     * on the registered class. Any failure, including an unregistered interface, is printed and
     * null is returned.
     */
    public static  <T extends BaseMapper> T get(Class<T> clazz) {
        try {
            String name =clazz.getName()+Placeholder.DB_SUF;
            Class<?> enjoyQuery = enjoyQueryMap.get(name);
            if(enjoyQuery ==null){
                throw new RuntimeException("enjoyQuery-" + name + "不存在");
            }
            return (T)enjoyQuery.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initMethod(String name,Method method){
        // A later registration under the same key silently replaces the earlier Method.
        enjoyMethodMap.put(name,method);
    }

    /**
     * Throws a RuntimeException with no message when the key was never registered.
     */
    public static Method getMethod(String name){
        if(enjoyMethodMap.containsKey(name)){
            return  enjoyMethodMap.get(name);
        }
        throw new RuntimeException();
    }


    /**
     * Returns the registry map itself, so changes made by callers affect later lookups.
     */
    public static Map<String, Class<?>> getEnjoyQueryMap() {
        return enjoyQueryMap;
    }
}
