/*
 * Turns a view inside a LinearLayout into a swipeable pager. The constructor installs a touch
 * listener that records where each gesture starts and sorts it into horizontal or vertical. During
 * a horizontal drag the listener moves the view sideways by changing its left margin. On release
 * it chooses between a page flip and a click. A flip changes the 1-based page position, notifies
 * the optional IFlipOn listener, and plays a two-stage slide-out and slide-in animation; a
 * background thread only waits between the stages and posts each one to the UI thread.
 */
package com.privirix.margaritareminder.Core.UI;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class ViewUIPagerEfectBuilder {

    // TODO refactor this class, is not good written
    public boolean logThisClass= false;

    private View viewToDecorate;
    private Activity activity;
    private int pageCount;
    /**
     * Current page, kept 1-based. xToRigth and xToLeft hold the release point's distance from the
     * left and right screen edges; each release sets them and the flip animations read them.
     */
    private int pagePostion, xToRigth, xToLeft;
    /**
     * Filled once in the constructor. Its widthPixels is the full width restored on release and
     * the distance the flip animations travel.
     */
    private DisplayMetrics dm;
    /**
     * Accelerating curve for every slide-out; the decelerating one below is used for every
     * slide-in. Both are created once and reused.
     */
    private Interpolator accelerator;
    private Interpolator decelerator;
    /**
     * Optional outside listener, called first for every touch event; its return value is ignored.
     */
    private View.OnTouchListener onTouchEvent;
    private IFlipOn flipListener;

    /**
     * Extra margin in pixels added to the swipe threshold
     */
    private final int SAFE_ZONE = 1;
    private final int SAFE_LONG_CLICK= 600;


    /**
     * Offset in X axis between the touch point and the left margin
     */
    private int xDelta;
    /**
     * Raw coordinates of the last down event, plus the view's scroll offset at that moment. They
     * stay 0 until the first down, and the classification checks treat 0 as no gesture yet.
     */
    private int xOnDown, yOnDown, yListOnDown;


    /**
     * Computed before each action from the two direction flags, forced true on a move unless the
     * move is vertical, and cleared on down.
     */
    public boolean isScrolling;
    private boolean isScrollHorizontal;
    private boolean isScrollVertical;
    /**
     *
     *
     * @param a
     *            Context where the object is running
     *
     * @param view
     *            View that will have this object, only View's collection like
     *            LinerLayout, FrameLayout or the like can be implement this
     *            object
     *
     * @param numberOfPages
     *            number of pages that will be include to be processed
     */
    public ViewUIPagerEfectBuilder(Activity a, View view, int numberOfPages) {
        this.viewToDecorate = view;
        this.activity = a;
        this.pageCount = numberOfPages;
        // Paging always starts at the first page.
        this.pagePostion = 1;
        isScrollVertical= false;
        isScrollHorizontal= false;
        isScrolling= false;

        dm = new DisplayMetrics();
        ((WindowManager) a.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        accelerator = new AccelerateInterpolator();
        decelerator = new DecelerateInterpolator();

        // Replaces any touch listener set on the view before this call; use setOnTouchEvent to
        // keep an outside one.
        this.viewToDecorate.setOnTouchListener(onTouchListener);
    }

    public void setOnTouchEvent(View.OnTouchListener extenalOnTouch) {
        this.onTouchEvent = extenalOnTouch;
    }



    public void setOnFlipOnListener(IFlipOn flipListener) {
        this.flipListener = flipListener;
    }

    /**
     * Clamps to the range 1 to pageCount; for example, with 5 pages, 0 becomes 1 and 9 becomes 5.
     */
    public void setPagePosition(int page) {
        this.pagePostion = page;
        if (pagePostion < 1)
            pagePostion = 1;
        if (pagePostion > pageCount)
            pagePostion = pageCount;
    }

    public int getPagePosition() {
        return pagePostion;
    }

    /**
     * After this, flips still change the page and animate but notify no one.
     */
    public void removeOnFlipOnListener() {
        flipListener = null;
    }

    /**
     * Handler for touch.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (onTouchEvent != null)
                onTouchEvent.onTouch(v, event);

            // Raw screen coordinates do not change when the view's own margin changes during a
            // drag.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            if (logThisClass) {
                Log.d("*** prev crollHorizont", "Valor isScrollHorizontal: "
                        + isScrollHorizontal);
                Log.d("*** prev crollVertical", "Valor isScrollVertical: "
                        + isScrollVertical);
                Log.d("*** prev isScrollingIn", "Valor isScrolling: " + isScrolling);
            }

            // Horizontal is recomputed on every event: more than 50 px from the down point, for
            // example down at 200 and now at 260. Vertical is sticky: once more than 30 px of
            // vertical travel is seen while the gesture is not horizontal, it stays true until the
            // next down or up clears it.
            isScrollHorizontal = (Math.abs(x - xOnDown) > 50 )  && xOnDown> 0;
            isScrollVertical= isScrollVertical? isScrollVertical: (Math.abs( y - yOnDown)> 30) && yOnDown> 0 && ! isScrollHorizontal;
            isScrolling= isScrollHorizontal || isScrollVertical;

            if (logThisClass) {
                Log.d("*** isScrollHorizontal", "Valor isScrollHorizontal: "
                        + isScrollHorizontal);
                Log.d("*** isScrollVertical", "Valor isScrollVertical: "
                        + isScrollVertical);
                Log.d("*** isScrollingIn", "Valor isScrolling: " + isScrolling);

                Log.d("*** isScroll", "x: " + x + " xonDown: " + xOnDown);
                Log.d("*** isScroll", "y " + y + " yonDown: " + yOnDown);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The cast means the view's layout params must be LinearLayout params, so the
                    // view must sit in a LinearLayout.
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) v
                            .getLayoutParams();
                    // Offset between the finger and the view's left margin, so the view follows
                    // the finger without jumping; for example, margin 0 and x 200 give 200.
                    xDelta = x - lParams.leftMargin;
                    xOnDown = x;
                    yOnDown= y;
                    // Saved so that a horizontal drag can keep the content's vertical scroll
                    // position.
                    yListOnDown= v.getScrollY();

                    if (logThisClass) {
                        Log.d("*** isScroll", "ondown x: " + xOnDown );
                        Log.d("*** isScroll", "ondown y " + yOnDown);
                        Log.d("*** isScrliDn", "Valor isScrolling: " + isScrolling);
                    }
                    // xOnDown and yOnDown were just set from x and y, so this branch runs on every
                    // down: it clears the scrolling and vertical flags, fires a click on the
                    // decorated view and returns false.
                    if (x == xOnDown && y== yOnDown) {
                        isScrolling= false;
                        isScrollVertical= false;
                        viewToDecorate.performClick();
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    LinearLayout.LayoutParams relParam = (LinearLayout.LayoutParams) v
                            .getLayoutParams();
                    // Snaps the view back to no margin and full screen width before working out
                    // what the release means.
                    relParam.leftMargin = 0;
                    relParam.width = dm.widthPixels;
                    v.setLayoutParams(relParam);
                    // A vertical scroll ends here with no flip or click, and the release is left
                    // to other listeners.
                    if ( isScrollVertical){
                        // it is doing scroll down or up
                        isScrollVertical= false;
                        isScrollHorizontal=false;
                        return false;
                    }
                    isScrollVertical = false;
                    isScrollHorizontal=false;
                    LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) v
                            .getLayoutParams();

                    // Stored for the animation thread; for example, on a 1080 px screen a release
                    // at 300 gives 300 and 780.
                    xToRigth = x;
                    xToLeft = dm.widthPixels - x;
                    // A release more than 51 px right of the down point goes back one page: with
                    // down at 200, up at 260 passes because 260 > 251, while up at 250 does not.
                    // Page 1 has no previous page, so the event is consumed without animating.
                    if (x > xOnDown + SAFE_ZONE + 50) {
                        if (pagePostion == 1)
                            return true;
                        showAnimationRigth();
                        // The position changes and the listener runs right after the animation
                        // thread starts, not after the animation ends, so the listener already
                        // sees the new page through getPagePosition.
                        pagePostion--;
                        if (flipListener != null)
                            flipListener.flipOnRight();
                        return true;

                    } else if (x < xOnDown - SAFE_ZONE - 50) {
                        if (pagePostion == pageCount)
                            return true;
                        showAnimationLeft();
                        pagePostion++;
                        if (flipListener != null)
                            flipListener.flipOnLeft();
                        return true;

                    } else {

                        // Movement of 51 px or less either way counts as a tap.
                        v.performClick();
                        return false;
                    }

                case MotionEvent.ACTION_MOVE:
                    isScrolling= true;
                    // A vertical move is handed back to other listeners, such as a scrolling list.
                    if (isScrollVertical){
                        // it is doing scroll down or up
                        // this action is released to other listeners
                        isScrolling= false;
                        return false;

                    }
                    if (isScrollHorizontal){
                        // here the code to move the scroller efect
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v
                                .getLayoutParams();
                        // Moves the view with the finger: with xDelta 200, a finger at 320 gives a
                        // left margin of 120. The width stays at screen width so the shifted view
                        // is not squeezed, and the saved scroll offset is put back.
                        layoutParams.leftMargin = x - xDelta;
                        layoutParams.width = dm.widthPixels;
                        v.setScrollY(yListOnDown);
                        v.setLayoutParams(layoutParams);
                    }
                    ((ViewGroup) v.getParent()).invalidate();
                    return true;
            }

            // Actions not handled above, such as cancel, are not consumed.
            return false;

        }
    };


    /**
     * Slides the page out to the right, from the release point to the screen's right edge, in 100
     * ms. Then it brings the page in from the left edge to x 0 over 500 ms. Both animations touch
     * the view, so each is posted to the UI thread.
     */
    private void showAnimationRigth() {

        Thread mythread = new Thread() {
            @Override
            public void run() {
                try {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ObjectAnimator slideOutAnimation = ObjectAnimator
                                    .ofFloat(viewToDecorate, "X", new float[] { xToRigth,
                                            dm.widthPixels });

                            slideOutAnimation.setDuration(100);
                            slideOutAnimation.setInterpolator(accelerator);
                            slideOutAnimation.start();
                        }
                    });

                    // This wait matches the slide-out duration, so the second stage starts about
                    // when the first one ends.
                    sleep(100);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            ObjectAnimator slideInAnimation = ObjectAnimator
                                    .ofFloat(viewToDecorate, "X", new float[] { -dm.widthPixels, 0 });

                            slideInAnimation.setDuration(500);
                            slideInAnimation.setInterpolator(decelerator);
                            slideInAnimation.start();
                        }
                    });
                    // If the thread is interrupted during either sleep, the exception is printed;
                    // an interruption in the first sleep also means the slide-in is never posted.
                    sleep(300);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.out.println("finally");

                }
            }
        };
        mythread.start();
    }

    /**
     * Mirror of showAnimationRigth: slides out from minus the distance to the right edge to minus
     * the screen width, for example -780 to -1080 on a 1080 px screen, then slides in from the
     * right edge to 0.
     */
    private void showAnimationLeft() {

        Thread mythread = new Thread() {
            @Override
            public void run() {
                try {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ObjectAnimator slideOutAnimation = ObjectAnimator
                                    .ofFloat(viewToDecorate, "X", new float[] { -xToLeft ,
                                            -dm.widthPixels });

                            slideOutAnimation.setDuration(100);
                            slideOutAnimation.setInterpolator(accelerator);
                            slideOutAnimation.start();
                        }
                    });

                    // Same 100 ms wait as in the right-hand sequence, so the slide-in follows the
                    // slide-out.
                    sleep(100);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            ObjectAnimator slideInAnimation = ObjectAnimator
                                    .ofFloat(viewToDecorate, "X", new float[] { dm.widthPixels, 0 });

                            slideInAnimation.setDuration(500);
                            slideInAnimation.setInterpolator(decelerator);
                            slideInAnimation.start();
                        }
                    });
                    sleep(300);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.out.println("finally");

                }
            }
        };
        mythread.start();
    }
}
