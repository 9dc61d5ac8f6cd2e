/*
 * Declares the single init() hook that implementing activities supply.
 */
package com.belsatix.myinterface;

public interface Initialize {

	/**
	 * 初始化函数，根据不用的activity，会有不同的实现
	 */
	public void init();
}
