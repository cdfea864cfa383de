/*
 * Empty Serializable event type that BaseFragment's EventBus subscriber method accepts.
 */
package com.calnora.teachertcp.base;

import java.io.Serializable;

/**
 *描述:订单基本类 各种基本订单的基安类
 */
public class Order implements Serializable {
	
	private static final long serialVersionUID = 8093754644648613404L;
}
