/*
 * Holds helpers for RecyclerView lists: a vertical divider made from a drawable resource, and a
 * scroll listener that asks for the next page once the last row is on screen, then waits for the
 * row count to change before it asks again.
 */
package com.norravik.vollago.util;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

public class ListDecorations
{
	/**
	 * Draws the drawable between the rows of a vertical list.
	 */
	public static void addDivider(RecyclerView recyclerView, int drawableResId)
	{
		DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),
			DividerItemDecoration.VERTICAL);
		// Replaces the divider's default drawable with the given resource, read through the list's
		// own context.
		divider.setDrawable(ContextCompat.getDrawable(recyclerView.getContext(), drawableResId));
		recyclerView.addItemDecoration(divider);
	}

	/**
	 * The only way to get a listener, since its constructor is private.
	 */
	public static EndlessScrollListener endlessScrollListener(Runnable onLoadMore)
	{
		return new EndlessScrollListener(onLoadMore);
	}

	/**
	 * Runs onLoadMore when the last row comes into view, then waits until the row count changes
	 * before it runs it again. reset and release end the wait at once, e.g. when a load brought
	 * nothing or the list starts over.
	 */
	public static class EndlessScrollListener extends RecyclerView.OnScrollListener
	{
		private final Runnable onLoadMore;
		/**
		 * The row count right after the last onLoadMore, or -1 when no load is awaited.
		 */
		private int requestedCount = -1;

		private EndlessScrollListener(Runnable onLoadMore)
		{
			this.onLoadMore = onLoadMore;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			// A list with no adapter or no rows never asks for more.
			if (adapter == null || adapter.getItemCount() == 0) {
				return;
			}

			// With 20 rows, a load that adds a loading row leaves 21. While the count stays 21,
			// scrolling does nothing; once it is 40, the wait ends and the check below runs.
			if (requestedCount != -1) {
				if (adapter.getItemCount() == requestedCount) {
					return;
				}
				requestedCount = -1;
			}

			int lastVisible = RecyclerView.NO_POSITION;
			// Takes the highest adapter position among the attached child views. NO_POSITION is
			// -1, so any real position beats it.
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				lastVisible = Math.max(lastVisible,
					recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
			}

			// With 20 rows, the load runs only once row 19 is attached.
			if (lastVisible == adapter.getItemCount() - 1) {
				onLoadMore.run();
				// Counted after the run, so a loading row it adds at once does not end the wait.
				requestedCount = adapter.getItemCount();
			}
		}

		/**
		 * Clears the wait, so the next scroll that shows the last row loads again even if the
		 * count has not changed.
		 */
		public void reset()
		{
			requestedCount = -1;
		}

		public void release()
		{
			requestedCount = -1;
		}
	}
}
