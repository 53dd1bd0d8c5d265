package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	enum PageIndex {
		previous, current, next;

		/** null past the last index */
		public PageIndex getNext() {
			// The order is previous, current, next. A constant added to the enum gets null here
			// unless it is listed.
			switch (this) {
				case previous:
					return current;
				case current:
					return next;
				default:
					return null;
			}
		}

		/** null before the first index */
		public PageIndex getPrevious() {
			switch (this) {
				case next:
					return current;
				case current:
					return previous;
				default:
					return null;
			}
		}
	}

	enum Animation {
		none, curl, slide, shift, autoread_overlap, autoread_scroll
	}
}
