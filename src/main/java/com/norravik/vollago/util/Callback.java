/*
 * Hands one result of type T to onResult.
 */
package com.norravik.vollago.util;

public interface Callback<T>
{
	void onResult(T t);
}
