/*
 * Creates an instance of the concrete type argument that an object's generic superclass declares,
 * using reflection.
 */
package com.calnora.teachertcp.utils;

import java.lang.reflect.ParameterizedType;

/**
 * 按泛型参数创建实例
 */
public class TUtil {

    /**
     * 创建 o 的父类第 i 个泛型参数的实例；无法创建（接口、无泛型等）时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            // Needs a public no-arg constructor and a class that directly extends a parameterized
            // type; any failure goes to LSUtil.EPrint and null is returned.
            return ((Class<T>) ((ParameterizedType) o.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[i]).newInstance();
        } catch (Exception e) {
            LSUtil.EPrint(e);
        }
        return null;
    }
}
