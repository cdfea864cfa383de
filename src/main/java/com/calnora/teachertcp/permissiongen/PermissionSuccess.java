/*
 * Runtime-retained method annotation whose int requestCode lets a handler method be matched to one
 * permission request.
 */
package com.calnora.teachertcp.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取授权成功的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {

    int requestCode();//请求码
}
