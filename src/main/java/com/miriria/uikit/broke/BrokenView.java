package com.miriria.uikit.broke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-size overlay on an activity's content that draws a view's pieces falling.
 */
public class BrokenView extends View {
    private BrokenCallback callback;
    private AbsBrokenAnimator animator;
    // the view whose pieces are falling; shown again on reset
    private View brokenView;
    private boolean fallingEnded;

    public BrokenView(Context context) {
        super(context);
    }

    /**
     * Returns the BrokenView covering the activity's content, adding it on first use.
     */
    public static BrokenView add2Window(Activity activity) {
        // Only direct children are searched. A new view is added last, so it draws above the
        // others.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BrokenView) {
                return (BrokenView) content.getChildAt(i);
            }
        }
        BrokenView view = new BrokenView(activity);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setCallback(BrokenCallback callback) {
        this.callback = callback;
    }

    public void fall(View view) {
        fall(view, new BrokenConfig());
    }

    /**
     * Cuts the view into config.complexity pieces and lets them fall for config.fallDuration;
     * a fall still running is reset first. Does nothing for a view not yet laid out.
     */
    public void fall(View view, BrokenConfig config) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Reset first, so a previous fall reports its end and shows its view again before the new
        // one starts.
        reset();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] viewLocation = new int[2];
        int[] location = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(location);
        // Pieces are placed relative to this overlay, which need not start at the window's
        // top-left.
        int left = viewLocation[0] - location[0];
        int top = viewLocation[1] - location[1];
        // right after add2Window this view is not laid out yet; it will fill its parent
        int bottom = getHeight() > 0 || getParent() == null ? getHeight() : ((View) getParent()).getHeight();

        // A grid of rows, the first count % rows rows holding one piece more than the others.
        int count = Math.max(1, config.complexity);
        // Example: complexity 10 gives rows = round(3.16) = 3 and rows of 4, 3 and 3 pieces, 10 in
        // all.
        int rows = Math.max(1, (int) Math.round(Math.sqrt(count)));
        Piece[] pieces = new Piece[count];
        int index = 0;
        for (int r = 0; r < rows; r++) {
            int cols = count / rows + (r < count % rows ? 1 : 0);
            int y0 = height * r / rows;
            int y1 = height * (r + 1) / rows;
            for (int c = 0; c < cols; c++) {
                int x0 = width * c / cols;
                int x1 = width * (c + 1) / cols;
                // A cell under one pixel wide or high gets no bitmap.
                Bitmap piece = y1 > y0 && x1 > x0
                        ? Bitmap.createBitmap(bitmap, x0, y0, x1 - x0, y1 - y0) : null;
                // falls until its top is below the bottom of this view
                pieces[index++] = new Piece(left + x0, top + y0, piece,
                        Math.max(1, bottom - top - y0));
            }
        }

        brokenView = view;
        fallingEnded = false;
        animator = new FallingAnimator(this, view, pieces);
        animator.setDuration(config.fallDuration);
        animator.start();
        // onStart and onFalling are both reported at once, right after the animator starts.
        if (callback != null) {
            callback.onStart(view);
            callback.onFalling(view);
        }
        invalidate();
    }

    /**
     * Called by the animator on each frame once no piece is visible; reports the end only once.
     */
    public void onBrokenFallingEnd(View view) {
        if (fallingEnded) {
            return;
        }
        // Set before the callback, so a reset called from onFallingEnd does not report the end
        // again.
        fallingEnded = true;
        if (callback != null) {
            callback.onFallingEnd(view);
        }
    }

    /**
     * Shows the broken view again and drops the animator with its pieces.
     */
    public void reset() {
        AbsBrokenAnimator running = animator;
        // cleared first: cancelling calls back into reset from the animator's listener
        animator = null;
        if (running != null && running.isStarted()) {
            running.cancel();
        } else if (running != null && brokenView != null) {
            // ended on its own (isStarted is already false in onAnimationEnd): the last frames may
            // not have been drawn, so the falling end is reported here if it was not yet
            onBrokenFallingEnd(brokenView);
        }
        if (brokenView != null) {
            brokenView.setVisibility(View.VISIBLE);
            brokenView = null;
        }
        // Redraws so the pieces of a reset fall disappear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After reset the overlay stays in place but draws nothing.
        if (animator != null) {
            animator.draw(canvas);
        }
    }
}
