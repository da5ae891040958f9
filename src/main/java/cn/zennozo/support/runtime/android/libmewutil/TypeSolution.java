package cn.zennozo.support.runtime.android.libmewutil;

public final class TypeSolution {

	private TypeSolution() {
	}

	/**
	 * Changes the static type of <code>value</code>, unchecked.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value) {
		return (T) value;
	}

	/**
	 * Returns the long value of a number.
	 */
	public static long castLong(Object value) {
		return ((Number) value).longValue();
	}

}
