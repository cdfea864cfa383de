/*
 * Empty class with no fields or methods beyond the implicit constructor.
 */
package com.calnora.teachertcp.base;

public class BaseFragmentStateAdapter {
}
