/*
 * Clears an object's reference fields through reflection so that what it holds can be released.
 * cleanMemory walks the runtime class and its superclasses and passes each level's declared fields
 * to cleanProperties. cleanProperties sets every non-static, non-final, non-primitive field to
 * null, and then a garbage collection is requested.
 */
package com.tormelin.changdulib.util;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * 内存释放类
 *
 */
public class MemoryCareUtil {
    /**
     * 将对象的Field置为NULL
     *
     * @param o Activity 或者 Fragment
     */
    public static void cleanMemory(Object o) {
        // The walk stops on reaching exactly Activity, ListActivity or TabActivity, so fields
        // declared in those classes and their ancestors are untouched. For a class with none of
        // them in its chain, such as a Fragment, the walk runs up to Object, whose superclass is
        // null.
        if (o == null)
            return;
        // 取得类名
        Class<?> cls = o.getClass();
        // 逐级向上处理，直到Activity、ListActivity、TabActivity为止
        while (cls != null && cls != Activity.class
                && cls != ListActivity.class && cls != TabActivity.class) {
            // 取得当前类的所有变量
            Field[] fields = cls.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                cleanProperties(o, fields);
            }
            // 转到父类
            cls = cls.getSuperclass();
        }

        // 释放内存
        System.gc();

    }

    /**
     * 将属性值置NULL
     */
    private static void cleanProperties(Object o, Field[] fields) {
        for (Field field : fields) {
            try {
                int modifiers = field.getModifiers();
                // 忽略static类型和final类型
                if (!Modifier.isStatic(modifiers)
                        && !Modifier.isFinal(modifiers)) {
                    /*
                     * 判断值类型，如果是非引用类型，就不处理
					 */
                    Type fieldType = field.getGenericType();
                    // Only fields of the eight primitive types are kept. Arrays and boxed types
                    // are references and are cleared, so an int field survives but an int[] or
                    // Integer field becomes null. If a field cannot be set, its exception is
                    // printed and the loop moves on.
                    if (fieldType == int.class || fieldType == float.class
                            || fieldType == long.class
                            || fieldType == double.class
                            || fieldType == boolean.class
                            || fieldType == byte.class
                            || fieldType == short.class
                            || fieldType == char.class) {
                        // 忽略
                    } else {
                        /*
                         * 引用类型，可以将这个字段置为null，
						 * 前提该字段不能是static和final的
                         */
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        // 将对象置null
                        field.set(o, null);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap bitmapFactory() {
        return null;
    }

}
