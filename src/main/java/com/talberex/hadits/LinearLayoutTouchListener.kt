/*
 * Turns a horizontal drag on a FrameLayout row into a swipe-to-dismiss gesture, where child 0 is
 * the data view and child 1 is an undo view. On a down event that hits a child, it stores the
 * start point, opens a VelocityTracker and wraps the layout in a RowContainer. Leftward move
 * events slide and fade the data view while the undo view fades in behind it. On up, distance or
 * fling speed decides whether the view slides out or springs back, and then the onSwipe callbacks
 * run. Down must come first, because move and up return false without a tracker.
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView

class LinearLayoutTouchListener(mainActivity: MainActivity) : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f

    private val activity: Activity = mainActivity

    /**
     * Set in init from the platform ViewConfiguration, so the -1 fling limits only last until
     * construction finishes.
     */
    private var mSlop: Int = 0
    private var mMinFlingVelocity: Int = -1
    private var mMaxFlingVelocity: Int = -1
    private var mAnimationTime: Long = 0
    private var mRecyclerView: FrameLayout? = null
    /**
     * Becomes ListView.INVALID_POSITION after each up or cancel, and an up only slides the view
     * out when this is valid.
     */
    private var mDownPosition: Int = 0
    /**
     * True once a move passes the slop and is mostly horizontal; up and cancel clear it, and both
     * dismissal rules require it.
     */
    private var mSwiping: Boolean = false
    private var mVelocityTracker: VelocityTracker? = null
    private var mDownX: Float = 0.toFloat()
    private var mDownY: Float = 0.toFloat()
    private var mPaused: Boolean = false
    private var mViewWidth = 1

    var onSwipe: OnSwipe? = null

    /**
     * Set on a down that hits a child and cleared on up; its presence decides whether a tracker is
     * opened.
     */
    private var mRowContainer: RowContainer? = null

    /**
     * Signed slop taken off the drag so the view starts moving from zero at the threshold instead
     * of jumping by the slop.
     */
    private var mSwipingSlop: Int = 0

    init {

        mainActivity.apply {
            val vc = ViewConfiguration.get(mainActivity.applicationContext)
            mSlop = vc.scaledTouchSlop
            // Sixteen times the system minimum, so only a fast flick counts as a fling.
            mMinFlingVelocity = 16 * vc.scaledMinimumFlingVelocity
            mMaxFlingVelocity = vc.scaledMaximumFlingVelocity
            mAnimationTime = mainActivity.applicationContext.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        }

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Refreshed on every event because the half-width threshold, the fade rate and the
        // slide-out distance all depend on it.
        mViewWidth = v.getWidth()
        // The cast throws unless the listener is attached to a FrameLayout.
        mRecyclerView = v as FrameLayout

        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                var child: View
                val childCount = mRecyclerView!!.childCount
                val listViewCoords = IntArray(2)
                mRecyclerView!!.getLocationOnScreen(listViewCoords)
                // Raw screen coordinates minus the layout's screen position give layout-local
                // points, which is the frame getHitRect uses for children.
                val x = event.rawX.toInt() - listViewCoords[0]
                val y = event.rawY.toInt() - listViewCoords[1]
                var hitView: View? = null
                val rect = Rect()

                for (i in 0 until childCount) {
                    child = mRecyclerView!!.getChildAt(i)
                    child.getHitRect(rect)
                    if (rect.contains(x, y)) {
                        hitView = child
                        break
                    }
                }

                if (hitView != null) {
                    if (mRecyclerView != null) {
                        mRecyclerView!!.childCount
                    }
                    // Child 0 and child 1 of the touched layout become the data and undo views,
                    // and the dismissed flag is reset so drags move the data view.
                    mRowContainer = RowContainer(mRecyclerView!!)
                    mRowContainer!!.dataContainerHasBeenDismissed = false
                }

                if (mRowContainer != null) {
                    mDownX = event.rawX
                    mDownY = event.rawY
                    // The data view is child 0 of this same layout, so this yields 0.
                    mDownPosition = mRecyclerView!!.indexOfChild(mRowContainer!!.dataContainer)
                    mVelocityTracker = VelocityTracker.obtain()
                    mVelocityTracker!!.addMovement(event)
                }
                // Returns false so the layout's own touch handling still receives the down.
                return false
            }
            MotionEvent.ACTION_UP -> {
                var dismiss = false
                var dismissRight = false
                val deltaX: Float
                val velocityX: Float
                var velocityTrackerVelocityX: Float
                if (mVelocityTracker == null) {
                    return false
                }
                deltaX = event.rawX - mDownX
                mVelocityTracker!!.addMovement(event)
                // Velocities are in pixels per second.
                mVelocityTracker!!.computeCurrentVelocity(1000)
                velocityX = mVelocityTracker!!.xVelocity
                val absVelocityX = Math.abs(velocityX)
                val absVelocityY = Math.abs(mVelocityTracker!!.yVelocity)

                // A drag dismisses when it is past half the width, for example more than 200 px on
                // a 400 px row; otherwise a fling within the velocity limits that is more
                // horizontal than vertical can dismiss.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true
                    dismissRight = deltaX > 0
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX && mSwiping) {
                    // A fling only dismisses when it goes the same way as the drag
                    dismiss = (velocityX < 0) == (deltaX < 0)
                    // The slide direction follows the fling's velocity sign even when dismiss
                    // stays false, so a rightward fling still reaches onSwipeLeftToRight.
                    velocityTrackerVelocityX = mVelocityTracker!!.xVelocity
                    dismissRight = velocityTrackerVelocityX > 0
                }

                // Slides the view a full width off the side it was flung or dragged toward and
                // fades it out.
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    mRowContainer!!.currentSwipingView.animate()
                            .translationX((if (dismissRight) mViewWidth else -mViewWidth).toFloat())
                            .alpha(0f)
                            .setDuration(mAnimationTime)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {

                                }
                            })
                } else {
                    // Returns the view to rest and fully opaque.
                    mRowContainer!!.currentSwipingView.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(mAnimationTime)
                            .setListener(null)
                    mRowContainer!!.undoContainer.visibility = View.GONE
                    // Hides the undo view and parks it one data-view width to the right, ready for
                    // the next drag.
                    mRowContainer!!.undoContainer.translationX = mRowContainer!!.dataContainer.width.toFloat()
                }
                // The right-to-left callback depends only on the drag passing half the width, not
                // on mSwiping or a fling.
                if (onSwipe != null) {
                    if (dismissRight) {
                        onSwipe!!.onSwipeLeftToRight(event)
                    } else {
                        if (Math.abs(deltaX) > mViewWidth / 2) {
                            onSwipe!!.onSwipeRightToLeft(event)
                        }
                    }
                }

                // Releases the tracker so the next gesture needs a fresh down.
                mVelocityTracker!!.recycle()
                mVelocityTracker = null
                mDownX = 0f
                mDownY = 0f

                mRowContainer = null
                mDownPosition = ListView.INVALID_POSITION
                mSwiping = false

            }
            MotionEvent.ACTION_MOVE -> {

                if (mVelocityTracker == null || mPaused) {
                    return false
                }
                mVelocityTracker!!.addMovement(event)
                val deltaX = event.rawX - mDownX
                val deltaY = event.rawY - mDownY

                // For example, with a slop of 8, deltaX -30 and deltaY 10 start a swipe, because
                // 10 is less than 15.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true
                    mSwipingSlop = if (deltaX > 0) mSlop else -mSlop
                    // Keeps parent views from intercepting the rest of the gesture.
                    mRecyclerView!!.requestDisallowInterceptTouchEvent(true)

                    // Sends the layout a cancel copy of this event so it drops its own handling of
                    // the gesture.
                    val cancelEvent = MotionEvent.obtain(event)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    mRecyclerView!!.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (mSwiping) {
                    // Rightward drags are consumed but do not move the view.
                    if (deltaX > 0)
                        return true

                    // With a slop of 8 and deltaX -20, the view moves -12.
                    mRowContainer!!.currentSwipingView.translationX = deltaX - mSwipingSlop

                    // The view fades twice as fast as it travels: on a 400 px row, deltaX -100
                    // gives 0.5, and anything past 200 px gives 0.
                    val alpha = Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth))
                    mRowContainer!!.currentSwipingView.alpha = alpha
                    mRowContainer!!.undoContainer.visibility = View.VISIBLE
                    mRowContainer!!.undoContainer.alpha = 1 - alpha

                    // Keeps the undo view's left edge at the data view's right edge, so it follows
                    // the slide.
                    mRowContainer!!.undoContainer.translationX = mRowContainer!!.dataContainer.x + mRowContainer!!.dataContainer.width
                    return true
                }

            }
            MotionEvent.ACTION_CANCEL -> {
                Log.d("Swipe", "Cancel Action")
                // Only a swipe in progress needs its views restored; the rest of the state is
                // cleared either way.
                if (mRowContainer != null && mSwiping) {
                    mRowContainer!!.currentSwipingView.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(mAnimationTime)
                            .setListener(null)

                    mRowContainer!!.undoContainer.translationX = mRowContainer!!.dataContainer.width.toFloat()
                    mRowContainer!!.undoContainer.visibility = View.GONE;
                }
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                mDownX = 0f
                mDownY = 0f
                mDownPosition = ListView.INVALID_POSITION
                mSwiping = false
            }
        }

        // Up, cancel, and moves that are not swiping end here and report the event as not
        // consumed.
        return false
    }


    /**
     * Expects the container to have at least two children: index 0 is used as data and index 1 as
     * undo.
     */
    inner class RowContainer(container: ViewGroup) {
        val container: View

        val currentSwipingView: View
            get() {
                // When the flag is set, drags move the undo view instead of the data view.
                if (dataContainerHasBeenDismissed) {
                    return undoContainer
                }
                return dataContainer
            }

        val dataContainer: View
        val undoContainer: View
        var dataContainerHasBeenDismissed: Boolean = false

        init {
            this.container = container
            this.dataContainer = container.getChildAt(0)
            this.undoContainer = container.getChildAt(1)
        }

    }

    companion object
}
