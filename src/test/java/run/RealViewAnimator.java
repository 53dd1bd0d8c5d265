package run;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real ViewAnimator run (robolectric.properties names it): Robolectric's own shadow keeps
 * a current child of its own, so a TextSwitcher's setText, which fills the real next child, would
 * show an empty line.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
