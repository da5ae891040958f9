/*
 * Adapts a one-method delegate to Function. invoke passes only the argument list to the delegate
 * and returns its result, dropping thisObject.
 */
package cn.zennozo.support.runtime.android.libmewchan.core;

import java.util.List;

/**
 * <code>WrapperFunction</code> is a function whose body is its delegate.
 */
public class WrapperFunction implements Function {

	public static interface Delegate {
		public Object onFunctionInvoked(List<Object> arguments);
	}

	private Delegate delegate;

	public WrapperFunction(Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public Object invoke(List<Object> arguments, Object thisObject) {
		return delegate.onFunctionInvoked(arguments);
	}

}
