// Stand-in for the carrier billing SDK's result callback.
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
