/*
 * Runtime-retained method annotation whose int requestCode lets a handler method be matched to one
 * permission request.
 */
package com.calnora.teachertcp.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 获取权限失败回调的方法
 */
public @interface PermissionFail {

    int requestCode();
}
