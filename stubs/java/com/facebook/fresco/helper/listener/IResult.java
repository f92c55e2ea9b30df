// Stand-in for the fresco-helper library (not served): receives the result of a load.
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
	void onResult(T result);
}
