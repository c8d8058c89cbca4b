/*
 * Builds and registers mapper implementations when the JFinal plugin starts. For each base
 * package, EnjoyMapperAsm turns every class that FindClassUtil returns into bytecode. One shared
 * EnjoyClassLoader defines it under the interface name plus $ProxyImpl, and EnjoyMapperFactory
 * records it. Every public method of the interface, inherited ones included, is also registered
 * under the key that EnjoyMapperImpl.excute rebuilds at call time.
 */
package com.nornezo.boot.enjoy;

import com.nornezo.boot.enjoy.asm.EnjoyMapperAsm;
import com.nornezo.boot.enjoy.core.BaseMapper;
import com.nornezo.boot.enjoy.core.EnjoyClassLoader;
import com.nornezo.boot.enjoy.core.Placeholder;
import com.nornezo.boot.enjoy.util.FindClassUtil;
import com.jfinal.plugin.IPlugin;

import java.lang.reflect.Method;
import java.util.List;

import org.objectweb.asm.Type;

public class EnjoyMapperPlugin implements IPlugin {

    String[] basePackages;

    public EnjoyMapperPlugin(String... basePackages) {
        this.basePackages=basePackages;
    }

    @Override
    public boolean start() {
        EnjoyClassLoader classLoader = new EnjoyClassLoader(this.getClass().getClassLoader());
        for (String basePackage :basePackages) {
            List<Class<BaseMapper>> classes = FindClassUtil.getClasses(basePackage,classLoader);
            for (Class<BaseMapper> rcls:classes) {
                String name =rcls.getName()+Placeholder.DB_SUF;
                byte[] bytes = EnjoyMapperAsm.generateBytes(rcls);
                Class<?> implClass = classLoader.defineClassByName(name, bytes, 0, bytes.length);
                // init throws if this name was already registered, for example on a second start.
                EnjoyMapperFactory.init(name,implClass);
                Method[] methods = rcls.getMethods();
                for (Method method:methods) {
                    String methodName =method.getName();
                    // The descriptor keeps overloads such as save(Record) and save(Record, String)
                    // apart under separate keys.
                    String methodDescriptor= Type.getType(method).getDescriptor();
                    EnjoyMapperFactory.initMethod(rcls.getName()+":"+methodName+":"+methodDescriptor,method);
                }
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        return false;
    }
}
