/*
 * Runtime-retained annotation for types whose value array lists permission name strings to
 * request.
 */
package com.calnora.teachertcp.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要获取的权限
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AllowPermissions {

    String[] value();
}
