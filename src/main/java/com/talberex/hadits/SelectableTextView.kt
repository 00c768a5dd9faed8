/*
 * Highlights a range of characters with a background color span and lets the user adjust it with
 * two draggable handle popups. showSelectionControls passes the two offsets to the controller,
 * which turns them into pixel positions, shows both handles and then selects the range through
 * setSelection, which wraps it in a SelectionInfo. A drag on a handle goes from
 * CursorHandle.onTouchEvent to SelectionCursorController.updatePosition, which maps the finger to
 * a character offset, moves that end of cursorSelection, moves the popup and reports the start
 * handle's position. mTempCoords is one scratch array shared by the view, both handles and the
 * controller, so every caller must read what it needs before the next writer runs. Inside an
 * ObservableScrollView, scrolling re-snaps the handles to the selection once the scrolling has
 * settled.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The context is dereferenced with !!, so a null context throws during construction.
 */
class SelectableTextView(context: Context?, attrs: AttributeSet?) : androidx.appcompat.widget.AppCompatTextView(context!!, attrs) {
    /**
     * Milliseconds the view waits after the last scroll event before it re-snaps the handles.
     */
    internal val debounceDelay = 50L
    /**
     * When true, show() gives the end handle the left pointer drawable and the start handle the
     * right pointer drawable.
     */
    var rtl: Boolean = false

    /**
     * Color passed to setDefaultSelectionColor; setSelection(start, length, delay) forwards it to
     * the four-argument overload.
     */
    private var mDefaultSelectionColor = 0
    /**
     * Span that SelectionInfo applies to the text; it stays null until setDefaultSelectionColor is
     * called.
     */
    private var spanObject: Any? = null
    /**
     * Receives the start handle's coordinates after a drag and after a re-snap; snapToSelection
     * dereferences it with !!, so it must be set before the handles are shown in a scrolling
     * parent.
     */
    private var onUpdateCursorLocation: OnUpdateCursorLocation? = null

    /**
     * The current selection of this text view
     */
    lateinit var cursorSelection: SelectionInfo
        private set

    /**
     * the controller for the cursor/handle
     */
    private lateinit var mSelectionController: SelectionCursorController
    /**
     * The pending re-snap; each new scroll event cancels it and replaces it.
     */
    private var debounceJob: Job? = null

    /**
     * Runs before the mTempCoords initializer below, so nothing reached from init() may read
     * mTempCoords.
     */
    init {
        init()
    }

    private val mTempCoords = IntArray(2)

    /**
     * Returns the start handle's position array: a copy of its placement coordinates after show,
     * replaced by the finger's screen coordinates during a drag.
     */
    fun getPointerPosition():IntArray{
        return mSelectionController.mStartHandle.position
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Walks up the view tree to the nearest ObservableScrollView; with no such ancestor no
        // scroll listener is added and the handles are not re-snapped on scroll.
        var parent: ViewParent? = parent
        while (parent !is ObservableScrollView && parent != null) {
            parent = parent.parent
        }
        if (parent == null) {
            return
        }
        (parent as ObservableScrollView).addOnScrollChangedListener(object : OnScrollChangedListener {
            override fun onScrollChanged(who: ObservableScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
                // Debounce: re-snap the handles only after scrolling has settled
                debounceJob?.cancel()
                // With a 50 ms delay, a burst of scroll events 20 ms apart runs snapToSelection
                // once, 50 ms after the last event.
                debounceJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(debounceDelay)
                    mSelectionController?.snapToSelection()
                }
            }
        })
    }

    /**
     * An empty SelectionInfo is created first so that removeSelection has an object to work on
     * before any setSelection. The controller is registered for touch-mode changes so that leaving
     * touch mode hides the handles.
     */
    private fun init() {
        cursorSelection = SelectionInfo()
        mSelectionController = SelectionCursorController()
        val viewTreeObserver = viewTreeObserver
        viewTreeObserver?.addOnTouchModeChangeListener(mSelectionController)
    }


    /**
     * Builds a new span object, so only selections made after this call use the new color; a
     * selection already shown keeps its old span.
     */
    fun setDefaultSelectionColor(defaultSelectionColor : Int){
        mDefaultSelectionColor = defaultSelectionColor
        spanObject = BackgroundColorSpan( defaultSelectionColor )
    }

    /**
     * Set the selection from start number of length symbols
     *
     * @param color unused, the default selection color is applied
     * @param start   the start
     * @param length the length of the selection
     * @param delay the delay in ms before the selection is removed, negative keeps it
     */
    fun setSelection(color : Int, start: Int, length: Int, delay: Int) {
        // end may be past the text; it is clamped below so the span stays within the text. Example
        // with 10 characters: start 3, length 7 gives end 10 and selectionEnd 10, while length 8
        // gives end 11 and selectionEnd 10.
        val end = start + length
        var selectionEnd = end

        if (end > text.length) {
            selectionEnd = text.length
        }
        // A zero or negative length gives an empty selection at start; for example, start 5 and
        // length -2 give end 3, which is raised to 5.
        if (selectionEnd <= start) {
            selectionEnd = start
        }
        // The old highlight is removed while cursorSelection still refers to it, because after the
        // next assignment it can no longer be reached through the field.
        removeSelection()
        cursorSelection =
            SelectionInfo(text, spanObject, start, selectionEnd, this)
        cursorSelection.select()
        Log.d("Hadits","setSelection 1 point to "+start+":"+length)
        // A negative delay posts nothing, so the highlight stays until the next removeSelection or
        // setSelection.
        removeSelection(delay)
    }

    /**
     * Uses the stored default color and the given removal delay.
     */
    fun setSelection( start: Int, length: Int, delay: Int){
        Log.d("Hadits","setSelection point to duration "+start+":"+length)
        setSelection(mDefaultSelectionColor,start,length,delay)
    }

    /**
     * A delay of -1 keeps the selection until it is replaced or removed.
     */
    fun setSelection( start: Int, length: Int){
        Log.d("Hadits","setSelection point to "+start+":"+length)
        setSelection(start,length,-1)
    }

    /**
     * Remove the Selection off this text
     */
    fun removeSelection() {
        cursorSelection.remove()
    }
    fun removeSelection(delay: Int) {
        removeSelection(cursorSelection, delay)
    }

    /**
     * The Runnable captures the SelectionInfo that was passed in, so it removes that selection
     * even if cursorSelection has been replaced by then. Delay 0 still runs later, on the next
     * pass of the main thread's message queue.
     */
    fun removeSelection(cursorSelection: SelectionInfo?, delay: Int) {
        if (delay >=0) {
            this.postDelayed(Runnable {
                cursorSelection!!.remove()
            }, delay.toLong())
        }
    }

    /**
     * Show the selection/handle controls
     *
     * @param startOffset the start offset for the controls
     * @param endOffset   the end offset for the controls
     */
    fun showSelectionControls(startOffset: Int, endOffset: Int) {
        mSelectionController.show(startOffset, endOffset)
    }

    /**
     * Adds the nearest ScrollView ancestor's scroll to this view's own scrollY; for example, 0
     * plus a parent scroll of 300 gives 300. It is read only by the log in getHysteresisOffset.
     */
    private val scrollYInternal: Int
        get() {
            var scrollY = scrollY

            var parent = parent
            while (parent !is ScrollView && parent != null) {
                parent = parent.getParent()
            }
            // The same lookup as in onAttachedToWindow, but it stops at any ScrollView.
            val scrollBar = parent as ScrollView?
            if (parent != null) {
                val sy = scrollBar!!.scrollY
                scrollY = getScrollY() + sy
                scrollBar!!.getLocationInWindow(mTempCoords)
                Log.d(
                    "Scroll",
                    "onScroll scrollView scrollY:" + sy + ", y:" + scrollY + ", scrollY:" + getScrollY() + ",coords:" + mTempCoords[1]
                )
            }
            return scrollY
        }


    /**
     * Return the offset of a character inside the text view at x, y position, in pixels
     *
     * @param x the x coordinate position
     * @param y the y coordinate position
     * @return the offset of the character inside this textView x, y is reside
     */
    fun getOffset(x: Int, y: Int): Int {
        val layout = layout
        if (layout != null) {
            val line = layout.getLineForVertical(y)
            return layout.getOffsetForHorizontal(line, x.toFloat())
        }

        // -1 means there is no layout yet, because the view has not been laid out.
        return -1
    }

    /**
     * Like getOffset, but y is first shifted past the top padding and the result is corrected for
     * a hit that lands on the right part of a character.
     */
    fun getPreciseOffset(x: Int, y: Int): Int {
        var y = y
        val layout = layout
        y -= paddingTop
        if (layout != null) {
            val line = layout!!.getLineForVertical(y)
            val offset0 = layout!!.getOffsetForHorizontal(line, x.toFloat())

            val xAtOffset0 = layout!!.getPrimaryHorizontal(offset0).toInt()

            // If the character found starts to the right of x, the offset to its left is returned
            // instead; for example, if x is 98 and the found character begins at 100, its left
            // neighbour is returned.
            if (xAtOffset0 > x) {
                return layout!!.getOffsetToLeftOf(offset0)
            }
        }
        // This path gets the y that has already had the padding taken off.
        return getOffset(x, y)
    }

    // Offset under the screen point x, y; keeps to the line of the current offset
    // while the point is within half a line height of it.
    private fun getHysteresisOffset(x: Int, y: Int, currentOffset: Int): Int {
        val lineHeight = lineHeight
        val mLayout = this.layout
        if (mLayout != null) {
            val location = IntArray(2)
            // The finger position arrives in screen pixels; subtracting the view's screen location
            // gives layout coordinates.
            getLocationOnScreen(location)
            val relY = y - location[1]
            val relX = x - location[0]
            val mLine = layout.getLineForVertical(relY)

            var adjustedCurrentOffset = currentOffset
            // An offset that begins a line also marks the end of the line before. When the finger
            // is past the midpoint between that line's last character and the right edge of the
            // finger's line, the offset before it is used, so prevLine becomes the earlier line.
            if (isEndOfLineOffset(currentOffset)) {
                val xAtOffset = layout.getPrimaryHorizontal(currentOffset - 1).toInt()
                val lineRightEdge = layout.getLineRight(mLine).toInt()
                val midway = lineRightEdge - (lineRightEdge - xAtOffset) / 2
                if (relX > midway) {
                    adjustedCurrentOffset = currentOffset - 1
                }
            }
            val prevLine = layout.getLineForOffset(adjustedCurrentOffset)
            val prevLineTop = layout.getLineTop(prevLine)
            val prevLineBot = layout.getLineBottom(prevLine)
            // Half the height of the current line. For example, a line from 80 to 120 gives 20: a
            // finger at relY 135 on the next line stays on the current line (15 < 20), while at
            // 145 it moves to the next line.
            val hysteresis = (prevLineBot - prevLineTop) / 2

            val newLine: Int
            // Only a move to the next line or the previous line is held back; a jump of two or
            // more lines is taken at once.
            if (mLine == prevLine + 1 && relY - prevLineBot < hysteresis) {
                newLine = prevLine
            } else if (mLine == prevLine - 1 && prevLineTop - relY < hysteresis) {
                newLine = prevLine
            } else {
                newLine = mLine
            }
            var newOffset = layout.getOffsetForHorizontal(newLine, relX.toFloat())
            // This check keeps newOffset + 1 inside the text before it is tested.
            if (newOffset < text.length - 1) {
                // When newOffset is the last character of its line and the finger is past the
                // midpoint between that character's left edge and the line's right edge, the
                // offset moves one forward, after that character.
                if (isEndOfLineOffset(newOffset + 1)) {
                    val xAtOffset = layout.getPrimaryHorizontal(newOffset).toInt()
                    val endRightEdge = layout.getLineRight(newLine).toInt()
                    val newMidway = endRightEdge - (endRightEdge - xAtOffset) / 2
                    if (relX > newMidway) {
                        newOffset += 1
                    }
                }
            }
            Log.d(TextView::class.java.simpleName, "Hearest point to ...offset:"+newOffset+",linehieght:"+lineHeight+", x:"+relX+ " y:"+relY + " Yori:"+y+ ", scrollY:"+scrollYInternal+", coordY: "+location[1])
            Log.d(TextView::class.java.simpleName, "Hearest Point to line:"+newLine+", prevLine:"+prevLine+", lineTop:"+prevLineTop+", lineBottom:"+prevLineBot+", histeris:"+hysteresis)

            return newOffset
        } else {
            // -1 when there is no layout.
            return -1
        }
    }

    /**
     * A single selection handle: a View drawn from a pointer drawable and shown inside its own
     * PopupWindow. Touch moves are passed on to the owning controller.
     */
    inner class CursorHandle
    constructor(private val mController: SelectionCursorController) : View(context) {
        // The drawable's intrinsic size, used both for measuring and for shifting the
        // right-pointer handle.
        var mHeight: Int
        var mWidth: Int
        // Clipping is turned off in init, so the popup can be placed partly outside the window.
        private val mContainer: PopupWindow
        // A right-pointer handle (isLeft false) is shifted right by its own width in show.
        var isLeft: Boolean
        // A label that appears only in log messages.
        var varName: String
        // Set in show to a copy of the placement coordinates and in updatePosition to the finger's
        // coordinates.
        var position: IntArray
        var initialPosition: IntArray
        // The handle's last placement; the other handle reads these values in updatePosition as
        // the anchor that the two handles may not cross.
        var positionX: Int = 0
        var positionY: Int = 0

        // Holds whichever pointer drawable the handle currently uses, left or right, despite its
        // name.
        private lateinit var leftCursor: Drawable


        // Reloads the drawable and takes on its size; invalidate redraws the handle with the new
        // image.
        fun setAsLeftCursor() {
            leftCursor = ContextCompat.getDrawable(context, R.drawable.left_pointer)!!
            mHeight = this.leftCursor.intrinsicHeight
            mWidth = this.leftCursor.intrinsicWidth
            Log.d("TextView", "SelectTxtView asLeft cursor " + varName)
            isLeft = true
            invalidate()

        }

        fun setAsRightCursor() {
            leftCursor = ContextCompat.getDrawable(context, R.drawable.right_pointer)!!
            mHeight = this.leftCursor.intrinsicHeight
            mWidth = this.leftCursor.intrinsicWidth
            isLeft = false
            Log.d("TextView", "SelectTxtView AsRight cursor " + varName)
            invalidate()
        }


        private var mIsDragging: Boolean = false
        // The point of the handle that is lined up with the text position; both values are set to
        // 0 in init, so that point is the top-left corner.
        private val mHotspotX: Int
        private var mHotspotY: Int
        private var mAdjustX: Int = 0
        private var mAdjustY: Int = 0
        private var mOldX: Int = 0
        private var mOldY: Int = 0

        // Always returns true, so the handle takes every touch that starts on it.
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            val rawX = ev.rawX.toInt()

            val rawY = ev.rawY.toInt()

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Offset the finger touch point by the spot where
                    // the user grabbed the handle.
                    mAdjustX = mHotspotX - ev.x.toInt()
                    mAdjustY = mHotspotY - ev.y.toInt()
                    mOldX = rawX + mAdjustX
                    mOldY = rawY + mAdjustY
                    mIsDragging = true
                }

                MotionEvent.ACTION_MOVE -> {
                    val newPosX = rawX + mAdjustX
                    val newPosY = rawY + mAdjustY
                    // The controller gets both the new and the previous hotspot position; mOld is
                    // updated afterwards for the next move.
                    mController.updatePosition(this, newPosX, newPosY, mOldX, mOldY)
                    mOldX = newPosX
                    mOldY = newPosY
                }

                MotionEvent.ACTION_UP // The user released the handle.
                -> mIsDragging = false

                MotionEvent.ACTION_CANCEL -> mIsDragging = false
            }
            return true
        }

        val isShowing: Boolean
            get() = mContainer.isShowing()

        /** Takes the handle off the screen; a drag in progress ends with it. */
        fun hide() {
            mIsDragging = false
            mContainer.dismiss()
        }


        // x and y come from getXY, in layout coordinates minus scroll. Both coords and location
        // are mTempCoords, so after these two calls the array holds the view's screen location.
        fun show(x: Int, y: Int) {
            val coords = mTempCoords
            val location = mTempCoords
            this@SelectableTextView.getLocationInWindow(coords)
            this@SelectableTextView.getLocationOnScreen(location)
            val height = this@SelectableTextView.height
            // This local position, the screen y of the view's bottom edge, shadows the handle's
            // field position; the field is written through this.position.
            val position = location[1] + height
            coords[0] += x - mHotspotX
            coords[1] += y - mHotspotY
            if (isLeft) {
                coords[0] = coords[0]
            } else {
                // The right pointer is drawn to the right of its text position.
                coords[0] = coords[0] + mWidth
            }

            Log.d("ShowCursor",
                "Show at [cursor "+isLeft+"] onScroll point to Position [c0:" + coords[0] + ", c1:" + coords[1] + "],x:" + x + ", y:" + y + ", height:" + height + ", position:" + position)


            // The theme's action bar height, or 0 when the theme does not set it.
            val actionBarHeight =
                context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize)).getDimension(
                    0,
                    0f
                ).toInt()
            val sbHeight = getStatusBarHeight()

            // position and initialPosition are copies of coords, so a later write to mTempCoords
            // does not change them.
            this.position = coords.copyOf()
            positionX = coords[0]
            positionY = coords[1]
            initialPosition = coords.copyOf()
            val metrics = displayMetrics()
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels
            // The vertical placement is clamped. Below action bar plus status bar, the handle is
            // raised to that height (for example 56 + 24 = 80, so y 50 is shown at 80). Above the
            // screen height minus both bars, it is lowered to that limit. Below the view's bottom
            // edge, it is pinned there. Otherwise it goes exactly at coords.
            val minStatusbarActionBar = actionBarHeight + sbHeight
            if (coords[1] < minStatusbarActionBar) {
                positionX = coords[0]
                positionY = minStatusbarActionBar
                mContainer.showAtLocation(
                    this@SelectableTextView, 0, positionX,
                    positionY
                )
            } else {
                val maxStatusbarActionBar = screenHeight - sbHeight - actionBarHeight
                if (coords[1] > maxStatusbarActionBar) {
                    positionX = coords[0]
                    positionY = maxStatusbarActionBar
                    mContainer.showAtLocation(
                        this@SelectableTextView, 0, positionX,
                        positionY
                    )
                } else if (coords[1] > position) {
                    positionX = coords[0]
                    positionY = position
                    mContainer.showAtLocation(this@SelectableTextView, 0, coords[0], position)
                } else {
                    mContainer.showAtLocation(this@SelectableTextView, 0, coords[0], coords[1])
                }
            }
        }

        // Full size of the default display in pixels, as reported by the window manager.
        fun displayMetrics(): DisplayMetrics {
            val metrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
                .getMetrics(metrics)
            return metrics
        }

        // Looks up the platform's status_bar_height dimension; returns 0 when that resource is not
        // found.
        fun getStatusBarHeight(): Int {
            var result = 0
            val resourceId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId)
            }
            Log.d("SB", "SelectTxtView Statubar " + varName)
            return result
        }

        // Does nothing while the popup is hidden. x and y are the hotspot's screen position, so
        // the hotspot is subtracted to get the popup's corner, and -1 keeps the popup's current
        // size.
        fun pointTo(x: Int, y: Int) {
            if (isShowing) {
                positionX = x - mHotspotX
                positionY = y - mHotspotY
                Log.d("TextView", "Point To x:" + x + ",y:" + y + ",yOri:" + y + ",  height TV:" + height)
                mContainer.update(x - mHotspotX, y - mHotspotY, -1, -1)
            }
        }

        // The handle always takes the drawable's size and ignores the parent's measure specs.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(mWidth, mHeight)
        }

        override fun onDraw(c: Canvas) {

            leftCursor!!.setBounds(0, 0, mWidth, mHeight)
            leftCursor!!.draw(c)

        }

        // Every handle starts as a left pointer; the controller then calls setAsLeftCursor or
        // setAsRightCursor.
        init {
            varName = "Handle"
            isLeft = true
            position = intArrayOf(0, 0)
            initialPosition = intArrayOf(0, 0)

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            leftCursor = ContextCompat.getDrawable(context, R.drawable.left_pointer)!!

            mContainer = PopupWindow(this)
            mContainer.isClippingEnabled = false
            mContainer.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            mContainer.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

            mHeight = leftCursor!!.intrinsicHeight
            mWidth = leftCursor!!.intrinsicWidth

            mHotspotX = 0
            mHotspotY = 0

            Log.d(TextView::class.java.simpleName, "SelectTxtView init cursor height " + mHeight)
            invalidate()
        }
    }

    /**
     * Owns the start and end handles and links their drags to cursorSelection. isShowing is true
     * from show until hide, and updatePosition and snapToSelection do nothing unless it is set.
     */
    inner class SelectionCursorController : ViewTreeObserver.OnTouchModeChangeListener{
        private var isShowing: Boolean = false
        val mStartHandle: CursorHandle = CursorHandle(this)
        private val mEndHandle: CursorHandle


        init {
            mStartHandle.varName = "StartHandle"
            mStartHandle.setAsLeftCursor()
            mEndHandle = CursorHandle(this)
            mEndHandle.varName = "EndHandle"
            mEndHandle.setAsRightCursor()
        }

        /**
         * Moves both handles back onto the current selection's offsets after a scroll. Because a
         * drag can make start greater than end, the handle at the lower offset is picked for the
         * left position; for example, start 10 and end 4 make the end handle V1 and the start
         * handle V2.
         */
        fun snapToSelection(){
            if (isShowing){
                var start = cursorSelection.start
                var end = cursorSelection.end
                var _min = Math.min(start,end)
                var _max = Math.max(start, end)
                var V1 = if (_min == start) mStartHandle else mEndHandle
                var V2 = if (_max == end) mEndHandle else mStartHandle

                val rtlText = rtl

                val coords = mTempCoords
                val yOri = scrollY
                val scrollX = scrollX
                // Both handles are dismissed and shown again at the new coordinates instead of
                // being updated in place.
                V1.hide()
                V2.hide()

                getAdjusteStartXY(_min, scrollX, yOri, coords)
                V1.show(coords[0], coords[1])
                Log.d(TextView::class.java.simpleName, "SnaptoSelection onScroll 1 point to start:"+start + " , end:"+end+", x:"+coords[0]+", y:"+coords[1]+": scrollX:"+scrollX+", scrollY:"+yOri)
                // Reports the lower handle's position as returned by getAdjusteStartXY, not its
                // screen position.
                onUpdateCursorLocation!!.OnUpdateCursorLocation(coords[0],coords[1])
                getAdjustedEndXY(_max, scrollX, yOri, coords)
                V2.show(coords[0], coords[1])
                Log.d(TextView::class.java.simpleName, "SnaptoSelection onScroll 2 point to start:"+start + " , end:"+end+", x:"+coords[0]+", y:"+coords[1])

            }
        }


        /**
         * The offsets may be given in either order; for example, show(12, 5) places the handles at
         * 5 and 12 and selects start 5 with length 7.
         */
        fun show(start: Int, end: Int) {
            if (isShowing) {
                // hide also removes the old highlight before the new one is made.
                hide()
            }

            val _min = Math.min(start, end)
            val _max = Math.max(start, end)


            val coords = mTempCoords
            val yOri = scrollY
            val scrollX = scrollX


            getAdjusteStartXY(_min, scrollX, yOri, coords)
            mStartHandle.show(coords[0], coords[1])
            getAdjustedEndXY(_max, scrollX, yOri, coords)
            mEndHandle.show(coords[0], coords[1])

            // Drawables are assigned after the handles are shown; in RTL text the start handle
            // gets the right pointer.
            if (rtl) {
                mEndHandle.setAsLeftCursor()
                mStartHandle.setAsRightCursor()
            } else {
                mStartHandle.setAsLeftCursor()
                mEndHandle.setAsRightCursor()
            }

            // Set before select so that drags are accepted as soon as the selection exists.
            isShowing = true

            Log.d(
                TextView::class.java.simpleName + ":show",
                "Point to rtl:" + rtl + ", c0:" + coords[0] + ", c1:" + coords[1] + ", scrollX:" + scrollX + ", scrollY:" + yOri + " "
            )


            select(_min, _max)
        }

        /**
         * Both popups are always dismissed, but the highlight is removed only if the handles were
         * marked as showing.
         */
        fun hide() {
            mStartHandle.hide()
            mEndHandle.hide()

            if (isShowing) {
                removeSelection()
                isShowing = false
            }
        }



        /**
         * x and y are the dragged handle's hotspot in screen coordinates, and x0 and y0 are its
         * previous position. The finger is mapped to an offset with hysteresis, the move is
         * checked so the handles cannot cross, the matching end of cursorSelection is updated, the
         * popup is moved, and the start handle's position is reported.
         */
        fun updatePosition(cursor: CursorHandle, x: Int, y: Int, x0: Int, y0: Int) {
            var x = x
            var y = y
            if (isShowing) {
                val previousOffset = if ((cursor === mStartHandle)) cursorSelection.start else cursorSelection.end
                val offset: Int
                // Use the handle's active point (line that border's with edit text)
                if (cursor === mStartHandle) {
                    offset = getHysteresisOffset(x, y, previousOffset)
                } else {
                    // The cursor is now right justified, so we must subtract that width.
                    offset = getHysteresisOffset(x - cursor.measuredWidth, y, previousOffset)
                }

                val metrics = cursor.displayMetrics()
                val screenWidth = metrics.widthPixels
                val screenHeight = metrics.heightPixels
                val actionBarHeight =
                    context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize)).getDimension(
                        0,
                        0f
                    ).toInt()
                val minStatusbarActionBar = actionBarHeight + cursor.getStatusBarHeight()

                val coords = this@SelectableTextView.mTempCoords
                this@SelectableTextView.getLocationOnScreen(coords)

                // Keep the handle inside the screen horizontally
                if (x < this@SelectableTextView.paddingLeft) {
                    x = this@SelectableTextView.paddingLeft
                } else if (x > screenWidth - cursor.mWidth) {
                    x = screenWidth - cursor.mWidth
                }

                // The view's screen top plus the screen height; a y beyond that, but still above
                // the bottom bar area, is pulled back to it.
                val maxTextViewPos = coords[1] + screenHeight
                val lineHeight = this@SelectableTextView.lineHeight

                if (y <= screenHeight - minStatusbarActionBar && y > maxTextViewPos) {
                    y = maxTextViewPos
                }

                var start: Int
                var end: Int
                if (cursor === mStartHandle) {

                    // Get Right pointer x and y
                    val anchorX = mEndHandle.positionX
                    val anchorY = mEndHandle.positionY


                    Log.d(
                        TextView::class.java.simpleName,
                        "startHandle move point to left(x:" + x + ", y:" + y + "), right(" + anchorX + ", " + anchorY + ")"
                    )
                    // The start handle may not go below the end handle: any y greater than the end
                    // handle's y ends the move with nothing changed.
                    if (x > anchorX && y > anchorY || y > anchorY) return
                } else {
                    val anchorX = mStartHandle.positionX
                    val anchorY = mStartHandle.positionY
                    // The end handle is held back when it is both left of the start handle's right
                    // edge and above it, or more than half a handle width above it. For example,
                    // with width 40 and anchorY 500, y 479 is rejected.
                    if (x < anchorX + cursor.mWidth && y < anchorY || y < anchorY - cursor.mWidth / 2) return
                }


                // Only a changed offset rewrites the selection; select() then applies the span to
                // the new range.
                if (offset != previousOffset) {
                    if (cursor === mStartHandle) {
                        cursorSelection.setStart(offset)
                    } else {
                        cursorSelection.setEnd(offset)
                    }

                    // update the UI
                    cursorSelection.select()
                }

                cursor.position = intArrayOf(x, y)
                start = Math.min(cursorSelection.start, cursorSelection.end)
                end = Math.max(cursorSelection.start, cursorSelection.end)

                // The popup follows the finger even when the offset did not change, so the handle
                // moves smoothly between characters.
                cursor.pointTo(x, y)
                Log.d(
                    TextView::class.java.simpleName,
                    "updatePosition Point To offset:" + offset + ", start:" + start + ", end:" + end + ", len:" + (end - start) + " [x:" + x + ",y:" + y + "]"
                )

                // Only the start handle's moves are reported.
                if (onUpdateCursorLocation != null && (cursor === mStartHandle)) {
                    onUpdateCursorLocation!!.OnUpdateCursorLocation(x,y)
                }

            }
        }

        /**
         * Turns two offsets into start and length; setSelection(start, length) uses delay -1, so
         * the highlight stays.
         */
        private fun select(start: Int, end: Int) {
            Log.d(TextView::class.java.simpleName, "Select Point to $start:$end")

            setSelection(Math.min(start, end), Math.abs(end - start))
        }


        // Hide the handles when leaving touch mode.
        override   fun onTouchModeChanged(isInTouchMode:Boolean) {
            Log.d("Hadits","TouchModeChange")
            // hide also removes the highlight if the handles were showing.
            if (!isInTouchMode) {
                hide()
            }
        }

    }

    interface OnCursorStateChangedListener

    /**
     * Writes the x of the offset and the bottom of its line, both minus scroll, into point. When
     * there is no layout it writes -1, -1.
     */
    private fun getXY(endOffset: Int, scrollX: Int, scrollY: Int, point: IntArray) {
        point[1] = -1
        point[0] = -1
        val layout = layout
        if (layout != null) {
            val selectionEndLine = layout.getLineForOffset(endOffset)
            val lineBottom = layout.getLineBottom(selectionEndLine)
            val selectionEndX = layout.getPrimaryHorizontal(endOffset).toInt()
            point[0] = selectionEndX - scrollX
            point[1] = lineBottom - scrollY
        }
    }


    /**
     * A step of one character, used to look at the character after the start offset.
     */
    private val DEFAULT_END_LEFT_OFFSET = 1


    private fun isEndOfLineOffset(offset: Int): Boolean {
        return offset > 0 && layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1
    }


    /**
     * Applies only when the offset is inside the text and a layout exists. If the next offset
     * begins a new line and the start character's x equals its line's right edge, the start handle
     * is placed one offset further along.
     */
    private fun getAdjusteStartXY(startOffset: Int, scrollX: Int, scrollY: Int, point: IntArray) {
        var startOffset = startOffset
        if (startOffset < text.length && layout != null) {
            if (isEndOfLineOffset(startOffset + DEFAULT_END_LEFT_OFFSET)) {
                // Place the cursor at the RHS of the last character, rather than being underneath
                // the first character of the next line.
                val startXY = layout.getPrimaryHorizontal(startOffset)
                val lineRight = layout.getLineRight(layout.getLineForOffset(startOffset))
                if (startXY == lineRight) {
                    startOffset += DEFAULT_END_LEFT_OFFSET
                }
            }
        }
        getXY(startOffset, scrollX, scrollY, point)
    }

    private fun getAdjustedEndXY(endOffset: Int, scrollX: Int, scrollY: Int, point: IntArray) {

        if (layout != null) {
            if (endOffset > 0) {
                if (isEndOfLineOffset(endOffset)) {
                    val lineNo = layout.getLineForOffset(endOffset - 1)
                    var x = layout.getLineRight(lineNo)
                    val y = layout.getLineBottom(lineNo)
                    point[0] = x.toInt() - scrollX
                    point[1] = y - scrollY
                    return
                }
            }
        }
        getXY(endOffset, scrollX, scrollY, point)

    }




    fun setOnCursorStateChangedListener(onCursorStateChangedListener: OnCursorStateChangedListener?) {

    }

    /**
     * Dismisses both handles and removes the highlight if they were showing.
     */
    fun hideCursor() {
        mSelectionController.hide()
    }

    fun setOnUpdateCursorLocation(onUpdateCursorLocation: OnUpdateCursorLocation?) {
        this.onUpdateCursorLocation = onUpdateCursorLocation
    }


}
