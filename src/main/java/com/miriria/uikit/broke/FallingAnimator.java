/*
 * Drives the falling stage by animating a fraction from 0 to 1 with acceleration. It hides the
 * source view when it starts and resets the broken view when it ends or is cancelled. Each draw
 * advances every piece to the current fraction, draws the pieces still live, reports the falling
 * end once none remain, and requests another redraw.
 */
package com.miriria.uikit.broke;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class FallingAnimator extends AbsBrokenAnimator {
    private  final View mView;
    private  final Piece[] pieces;
    private  final BrokenView mBrokenView;

    //构造器，构造需要的属性
    public FallingAnimator(BrokenView brokenView, View view, Piece[] pieces) {
        this.mBrokenView = brokenView;
        this.mView = view;
        this.pieces = pieces;

        setFloatValues(0, 1);
        setInterpolator(new AccelerateInterpolator(2.0f));
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Posted so the visibility change runs through the view's message queue rather
                // than directly inside the animator callback.
                mView.post(() -> mView.setVisibility(View.INVISIBLE));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                brokenView.reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                brokenView.reset();
            }
        });
    }

    //动画绘图
    @Override
    public boolean draw(Canvas canvas) {
        if (!isStarted()) {
            return false;
        }
        //getAnimatedFraction()当前运动的值
        float value = getAnimatedFraction();
        //所有碎片从列表中循环出来，循环数量，根据碎片数量决定
        int count = pieces.length;
        for (Piece piece : pieces) {
            // A piece with no bitmap, or one whose advance returns false, is not drawn and counts
            // as gone.
            if (piece.bitmap == null || !piece.advance(value)) {
                count--;
                continue;
            }
            //画布移动解包 绘制
            canvas.drawBitmap(piece.bitmap, piece.matrix, null);
        }
        //如果全部碎片都消失后用户自定义处理
        if (count == 0) {
            mBrokenView.onBrokenFallingEnd(mView);
        }
        // Invalidating on each draw keeps frames coming while the animation runs.
        mBrokenView.invalidate();
        return true;
    }
}
