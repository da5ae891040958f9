package cn.zennozo.support.runtime.android.libmewchan.telvenor;

public final class FlexibleLayoutHelper {

	/**
	 * <code>FlexibleLayoutSubview</code> is a view that keeps its flexible layout parameters.
	 */
	public static interface FlexibleLayoutSubview {
		public int getFlexibleLayoutParameters();

		public void setFlexibleLayoutParameters(int flexibleLayoutParameters);
	}

	private FlexibleLayoutHelper() {
	}

}
