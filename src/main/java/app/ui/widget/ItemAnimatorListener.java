/*
 * Clears up after one item animation ends. It resets alpha and translation so the view starts from
 * a neutral state, reports the holder finished to the item animator, drops it from the pending
 * set, and lets the animator dispatch its finished event if nothing else is running.
 */
package app.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ItemAnimatorListener extends AnimatorListenerAdapter {
	public final ViewPropertyAnimator animator;
	public final RecyclerItemAnimator.AnimationInfo info;
	public final View itemView;
	public final RecyclerItemAnimator adapter;

	public ItemAnimatorListener(RecyclerItemAnimator adapter, RecyclerItemAnimator.AnimationInfo info,
	                            ViewPropertyAnimator animator, View itemView) {
		this.adapter = adapter;
		this.info = info;
		this.animator = animator;
		this.itemView = itemView;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Detaching first stops a later animation on the same animator from calling this listener
		// again.
		animator.setListener(null);
		itemView.setAlpha(1);
		itemView.setTranslationX(0);
		itemView.setTranslationY(0);
		adapter.dispatchAnimFinished(info.holder);
		adapter.pendingAnimations.remove(info.holder);
		adapter.dispatchIfIdle();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Nothing to do when the animation starts.
	}
}
