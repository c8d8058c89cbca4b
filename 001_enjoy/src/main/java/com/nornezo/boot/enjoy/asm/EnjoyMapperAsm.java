/*
 * Generates, with ASM, the bytecode of a final class implementing a mapper interface, named after
 * the interface's internal name plus Placeholder.DB_SUF. The class holds one instance in a static
 * INSTANCE field, created in the static initializer and returned by getInstance. Each abstract
 * method of the interface becomes a method that pushes its name, its descriptor, its arguments
 * boxed into an Object[] and the instance, calls EnjoyMapperImpl.excute, and converts the returned
 * Object to the declared return type.
 */
package com.nornezo.boot.enjoy.asm;

import com.nornezo.boot.enjoy.core.BaseMapper;
import com.nornezo.boot.enjoy.core.EnjoyMapperImpl;
import com.nornezo.boot.enjoy.core.Placeholder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * 生成 Mapper 接口的实现类,每个方法都交给 EnjoyMapperImpl.excute 执行
 */
public class EnjoyMapperAsm implements Opcodes {

    /**
     * Must match the static excute signature exactly (String, String, Object[], BaseMapper)
     * returning Object, or the generated invokestatic fails to link.
     */
    private static final String EXCUTE_DESC = "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;"
            + Type.getDescriptor(BaseMapper.class) + ")Ljava/lang/Object;";

    private EnjoyMapperAsm() {
    }

    public static byte[] generateBytes(Class<BaseMapper> rcls) {
        String name = Type.getInternalName(rcls) + Placeholder.DB_SUF;
        Type self = Type.getObjectType(name);
        // COMPUTE_MAXS only sizes stack and locals; every generated method is straight-line code
        // without branches.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // Implements the scanned interface directly with Object as superclass, so the interface's
        // methods are the only ones to supply.
        cw.visit(V17, ACC_PUBLIC | ACC_FINAL | ACC_SUPER, name, null, "java/lang/Object", new String[]{Type.getInternalName(rcls)});
        cw.visitField(ACC_PRIVATE | ACC_STATIC | ACC_FINAL, "INSTANCE", self.getDescriptor(), null, null).visitEnd();

        GeneratorAdapter mg = method(cw, ACC_PRIVATE, "<init>", "()V");
        mg.loadThis();
        mg.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        mg.returnValue();
        mg.endMethod();

        //单例
        mg = method(cw, ACC_STATIC, "<clinit>", "()V");
        mg.newInstance(self);
        mg.dup();
        mg.visitMethodInsn(INVOKESPECIAL, name, "<init>", "()V", false);
        mg.putStatic(self, "INSTANCE", self);
        mg.returnValue();
        mg.endMethod();

        // Declared to return the interface type, so Spring and callers see it as the mapper.
        mg = method(cw, ACC_PUBLIC | ACC_STATIC, "getInstance", "()" + Type.getDescriptor(rcls));
        mg.getStatic(self, "INSTANCE", self);
        mg.returnValue();
        mg.endMethod();

        //接口方法: return (返回类型) EnjoyMapperImpl.excute(方法名, 描述符, 参数, this)
        for (Method method : rcls.getMethods()) {
            // getMethods also returns inherited interface methods; default and static ones already
            // have bodies and are skipped.
            if (!Modifier.isAbstract(method.getModifiers())) {
                continue;
            }
            String descriptor = Type.getMethodDescriptor(method);
            Type returnType = Type.getReturnType(method);
            mg = method(cw, ACC_PUBLIC, method.getName(), descriptor);
            mg.push(method.getName());
            mg.push(descriptor);
            // Boxes primitive arguments, e.g. findById(2) passes an Object[] holding Integer 2.
            mg.loadArgArray();
            mg.loadThis();
            mg.visitMethodInsn(INVOKESTATIC, Type.getInternalName(EnjoyMapperImpl.class), "excute", EXCUTE_DESC, false);
            // excute always leaves a value; a void method drops it, and unbox does nothing for
            // void.
            if (returnType == Type.VOID_TYPE) {
                mg.pop();
            }
            // For a primitive such as long count(), casts to Number and calls longValue(); for
            // reference types it emits a checkcast.
            mg.unbox(returnType);
            mg.returnValue();
            mg.endMethod();
        }
        cw.visitEnd();
        return cw.toByteArray();
    }

    private static GeneratorAdapter method(ClassWriter cw, int access, String name, String descriptor) {
        GeneratorAdapter mg = new GeneratorAdapter(cw.visitMethod(access, name, descriptor, null, null), access, name, descriptor);
        mg.visitCode();
        return mg;
    }
}
