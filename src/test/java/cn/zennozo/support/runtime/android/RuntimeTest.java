/*
 * Plain JUnit checks. A nested map of strings, numbers, a boolean, null and lists must survive
 * toJSON then fromJSON, and a missing packaged file must raise IOException.
 */
package cn.zennozo.support.runtime.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.zennozo.support.runtime.android.libmewchan.core.Core;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.StorageSolution;

import java.io.IOException;

import org.junit.Test;

public class RuntimeTest {

	@Test
	public void jsonRoundTripsANestedMap() {
		Object value = CollectionSolution.generateMap(
				"name", "say \"hi\"",
				"count", 3,
				"ratio", 1.5,
				"on", true,
				"none", null,
				"items", CollectionSolution.generateList("a", CollectionSolution.generateMap("b", 2)));
		// The maps are equal only if fromJSON returns numbers of the same boxed types as went in
		// and turns JSON null back into a null value.
		assertEquals(value, Core.fromJSON(Core.toJSON(value)));
		assertEquals("\"text\"", Core.toJSON("text"));
		assertEquals("null", Core.toJSON(null));
	}

	@Test
	public void aMissingPackageFileThrows() {
		assertThrows(IOException.class, () -> StorageSolution.getPackageResource("res/raw/missing.json"));
	}

}
