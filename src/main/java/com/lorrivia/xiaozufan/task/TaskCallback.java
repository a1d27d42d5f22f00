/*
 * A generic two-outcome callback that the request tasks use to report a parsed result or a
 * failure.
 */
package com.lorrivia.xiaozufan.task;

public interface TaskCallback<T> {
	public void success(T info);

	public void fail(T info);
}
