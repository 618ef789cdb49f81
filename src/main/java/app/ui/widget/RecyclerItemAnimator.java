/*
 * Base item animator holding a public list of holders in flight and thin wrappers around the
 * framework's finish callbacks. Subclasses supply the animations themselves and isRunning.
 */
package app.ui.widget;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Item animator whose per-item animations end in ItemAnimatorListener.
 */
public abstract class RecyclerItemAnimator extends RecyclerView.ItemAnimator {
	/**
	 * Holders whose animation has started and not yet ended.
	 */
	public final ArrayList<RecyclerView.ViewHolder> pendingAnimations = new ArrayList<>();

	public static class AnimationInfo {
		public RecyclerView.ViewHolder holder;
	}

	public void dispatchAnimFinished(RecyclerView.ViewHolder holder) {
		dispatchAnimationFinished(holder);
	}

	/**
	 * Reports the end of all animations once none is running.
	 */
	public void dispatchIfIdle() {
		// isRunning comes from the subclass, so the all-finished signal fires only when the
		// subclass reports nothing still running.
		if (!isRunning())
			dispatchAnimationsFinished();
	}
}
