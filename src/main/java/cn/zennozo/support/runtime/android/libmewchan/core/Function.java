package cn.zennozo.support.runtime.android.libmewchan.core;

import java.util.List;

/**
 * <code>Function</code> is what a caller hands in as a callback.
 */
public interface Function {

	/**
	 * Invokes the function.
	 *
	 * @param arguments  the arguments.
	 * @param thisObject the object the function is invoked on, or null.
	 * @return the result.
	 */
	public Object invoke(List<Object> arguments, Object thisObject);

}
