/*
 * Reflection helpers that read and write fields directly, bypassing getters and setters. Every
 * lookup goes through findField, which searches the class and then its superclasses, so inherited
 * private fields are reached too.
 */
package com.raltezo.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按字段反射读写对象属性
 */
public final class BeanUtil {

    /**
     * 把source中与target同名且类型相容的字段复制到target
     * @return target，source为null时返回null
     */
    public static <T> T copyProperties(Object source, T target) {
        if (source == null) {
            return null;
        }
        try {
            // Walks from the target's class up to Object, so inherited fields such as PO.id are
            // filled as well. For each field, a non-static field of the same name anywhere in the
            // source's hierarchy is copied when its type fits: a String id copies into a String
            // id, but not into an Integer one.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field to : c.getDeclaredFields()) {
                    Field from = findField(source.getClass(), to.getName());
                    if (!Modifier.isStatic(to.getModifiers()) && from != null && !Modifier.isStatic(from.getModifiers())
                            && to.getType().isAssignableFrom(from.getType())) {
                        from.setAccessible(true);
                        to.setAccessible(true);
                        to.set(target, from.get(source));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return target;
    }

    /**
     * 对象所属类自身声明的字段名
     */
    public static List<String> findPropertyNames(Object obj) {
        List<String> names = new ArrayList<String>();
        // Only the object's own class is scanned, not its superclasses, and static fields such as
        // serialVersionUID are included.
        for (Field field : obj.getClass().getDeclaredFields()) {
            names.add(field.getName());
        }
        return names;
    }

    public static Object getPropertyValue(Object obj, String name) {
        try {
            return accessibleField(obj, name).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setProperty(Object obj, String name, Object value) {
        try {
            accessibleField(obj, name).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 类自身或父类声明的字段
     */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = findField(clazz, name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field;
    }

    /**
     * Shared by getPropertyValue and setProperty. A missing name becomes an
     * IllegalArgumentException naming the class, and the field is made accessible so private
     * fields can be read and written.
     */
    private static Field accessibleField(Object obj, String name) {
        Field field = findField(obj.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("No property '" + name + "' in " + obj.getClass().getName());
        }
        field.setAccessible(true);
        return field;
    }

    private static Field findField(Class<?> clazz, String name) {
        // Returns the first match going upward, so a subclass field hides a superclass field of
        // the same name. The result is null when no class up to Object declares the name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        return null;
    }
}
