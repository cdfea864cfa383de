/*
 * Empty interface; BaseFragment's model type parameter E must implement it.
 */
package com.calnora.teachertcp.base;

public interface BaseModel {

}
