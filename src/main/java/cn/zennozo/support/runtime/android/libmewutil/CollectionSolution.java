package cn.zennozo.support.runtime.android.libmewutil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionSolution {

	private CollectionSolution() {
	}

	public static List<Object> generateList(Object... elements) {
		return new ArrayList<Object>(Arrays.asList(elements));
	}

	/**
	 * Returns a map of the keys and values given in turn.
	 */
	public static Map<Object, Object> generateMap(Object... keysAndValues) {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/**
	 * Returns the elements of <code>list</code> as an array of <code>elementClass</code>, or null
	 * for a null list.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] castArray(List<?> list, Class<T> elementClass) {
		if (list == null)
			return null;
		return list.toArray((T[]) Array.newInstance(elementClass, list.size()));
	}

}
