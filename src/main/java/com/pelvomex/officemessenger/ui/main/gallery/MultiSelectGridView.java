/*
 * Turns touches into multi-selection. Holding a press for 200 ms within the touch slop fires a
 * long click, which toggles the cell under the finger and starts drag-selection. While dragging,
 * the cells between the last and current positions are checked or unchecked depending on drag
 * direction and the start cell's state, and the grid auto-scrolls near its edges. Each change goes
 * to the cell's GalleryViewItem and to the GalleryAdapter, whose cells must be tagged with their
 * positions. A SelectionListener is told when selection starts, changes or becomes empty.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * GridView is a simple extension of {@link android.widget.GridView} supporting
 * long press selection and multiple selection.
 */
public class MultiSelectGridView extends GridView implements AbsListView.OnScrollListener {
  /**
   * The distance, 55 dp converted to pixels, by which the long-press hit point is moved upward.
   */
  private float longPressYOffset;
  private int scrollState;
  /**
   * A private copy of the latest event. It is kept because performLongClick reads it later from
   * the handler, after the framework has reused the original.
   */
  private MotionEvent lastEvent;

  private VerticalDirection scrollDirection;
  private HorizontalDirection horizontalDirection;
  private SelectionListener selectionListener;
  private int lastPosition;
  private boolean selectMode = true;
  /**
   * Set by a long press and cleared on ACTION_UP; while it is true, moves are consumed here
   * instead of scrolling the grid.
   */
  private boolean dragSelecting = false;
  /**
   * The checked state of the cell where the gesture went down. Drag results are XORed with it, so
   * a drag that starts on a checked cell unchecks cells.
   */
  private boolean dragSelectChecked = false;
  private float dragStartY;
  private float dragStartX;
  /**
   * Whether onSelectionStarted has been sent since the last onSelectionEmpty.
   */
  private boolean selectionActive = false;
  private boolean inLongPress = false;

  private Rect topScrollZone;
  private Rect bottomScrollZone;

  private Handler handler = null;
  /**
   * Runs on the UI handler after the delay; the performLongClick override here always returns
   * true, so longPressFired is always set.
   */
  class LongPressRunnable implements Runnable {
    @Override
    public void run() {
      boolean performed = performLongClick();
      if (performed) {
        longPressFired = true;
      }
    }
  }
  private LongPressRunnable pendingLongPress;
  private int touchSlop = 0;
  private boolean longPressFired;

  private float pressX = 0, pressY = 0;
  private long pressTime = 0;
  /**
   * The action of the previous event handled by the non-drag path, used to time a short tap.
   */
  private int lastAction;

  public MultiSelectGridView(Context context) {
    super(context);
    initialize();
  }

  public MultiSelectGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public MultiSelectGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
    initScrollZones();
  }

  /**
   * Creates bands 100 px tall at the top and bottom of this view. The three-argument
   * constructor calls this; the drag path creates them on first use and again when the view size changes.
   */
  private void initScrollZones() {
    int width = getWidth();
    int height = getHeight();
    topScrollZone = new Rect(0, 0, width, 100);
    bottomScrollZone = new Rect(0, height - 100, width, height);
  }

  private void initialize() {
    handler = new Handler();
    setOnScrollListener(this);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    // densityDpi/160 is the dp scale, so at 480 dpi this gives 3 × 55 = 165 px.
    longPressYOffset = (float) ((getResources().getDisplayMetrics().densityDpi / 160f) * 55);
  }

  private void toggleItemAtTouch() {
    int xoffset = (int) lastEvent.getX();
    int yoffset = (int) lastEvent.getY();
    int position = this.pointToPosition(xoffset, yoffset);
    if (position != INVALID_POSITION) {
        lastPosition = position;
        GalleryViewItem v = (GalleryViewItem) findViewWithTag(position);
        // Passes the number the cell would show if checked, which is one more than the current
        // selection count.
        v.setChecked(!v.isChecked(), true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
        setItemChecked(position, v.isChecked());
    }
    notifySelectionChanged();
  }

  private void cancelPendingLongPress() {
    if (pendingLongPress != null) {
      handler.removeCallbacks(pendingLongPress);
    }
  }

  private ArrayList<Integer> getCheckedItems() {
    return ((GalleryAdapter) getAdapter()).getCheckedPositions();
  }

  private int getCheckedItemsNumber() {
    return ((GalleryAdapter) getAdapter()).getCheckedCount();
  }

  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    // unused but required as OnScrollListener
  }

  @Override
  public void onScrollStateChanged(final AbsListView view, final int newState) {
    // Tracked so that touches during a finger scroll or fling go straight to GridView.
    scrollState = newState;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
        scrollState == OnScrollListener.SCROLL_STATE_FLING) {
      return super.onTouchEvent(event);
    }

    // obtain makes a copy; the previous copy is recycled so that it returns to the pool.
    if (lastEvent != null) {
      lastEvent.recycle();
    }
    lastEvent = MotionEvent.obtain(event);

    // Times a short tap. pressTime is stamped at the first event after a move and reset after any
    // other action. For DOWN, MOVE, UP it is stamped at UP itself, so that UP toggles; a plain
    // DOWN, UP leaves it at 0 and toggles nothing.
    if (lastAction == MotionEvent.ACTION_MOVE && pressTime==0) {
      pressTime = System.currentTimeMillis();
    } else if (lastAction != MotionEvent.ACTION_MOVE) {
      pressTime = 0;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressX = event.getX();
        pressY = event.getY();
        longPressFired = false;
        schedulePendingLongPress(0);
        break;
      case MotionEvent.ACTION_MOVE: {
        float x = event.getX(), y = event.getY();

        int dX = Math.abs((int)(pressX - x)), dY = Math.abs((int)(pressY - y));
        // Movement within the touch slop keeps the long press pending; a larger move cancels it.
        if ((dX < touchSlop && dY < touchSlop) || longPressFired) {
          // ignore if it's not outside touch slop, or long press already fired

        } else {
          cancelPendingLongPress();
        }
      } break;
      case MotionEvent.ACTION_UP: {
        Log.d("CLICK", "ACTION_UP");
        inLongPress = false;
        // fire item toggle on short press
        if (!longPressFired) {
          cancelPendingLongPress();
          // Toggles only when pressTime was stamped within the last 100 ms.
          if (pressTime != 0 && (pressTime + 100) > System.currentTimeMillis()) {
            toggleItemAtTouch();
          }
        }
      } break;
      case MotionEvent.ACTION_CANCEL: {
        if (!longPressFired) {
          cancelPendingLongPress();
        }

      } break;
    }

    // This second pass resets drag state on UP. On DOWN it records the start cell, that cell's
    // checked state, and the start point used to detect direction.
    switch (event.getAction()) {

      case MotionEvent.ACTION_UP:
        inLongPress = false;
        notifySelectionChanged();
        selectMode = !selectMode;
        dragSelectChecked = false;
        dragSelecting = false;
        scrollDirection = null;
        horizontalDirection = null;
        break;
      case MotionEvent.ACTION_DOWN:
        int xoffset = (int) event.getX();
        int yoffset = (int) event.getY();
        int position = this.pointToPosition(xoffset, yoffset);
        if (position != INVALID_POSITION) {
            lastPosition = position;
            dragSelectChecked = ((GalleryViewItem) findViewWithTag(position)).isChecked();
        }
        dragStartY = yoffset;
        dragStartX = xoffset;
        inLongPress = true;
        break;
    }

    // Only moves after a long press reach this branch, and they are consumed so the grid does not
    // scroll under the finger.
    if (dragSelecting && event.getAction() == MotionEvent.ACTION_MOVE) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // The zones are rebuilt when they are missing or when the view's size no longer matches
      // them.
      if (topScrollZone == null || bottomScrollZone == null
          || bottomScrollZone.bottom != getHeight() || bottomScrollZone.right != getWidth()) {
        initScrollZones();
      }
      // Inside the top or bottom 100 px band, each move scrolls the list by 10 px.
      if (topScrollZone.contains(x, y)) {
        scrollListBy(-10);
      } else if (bottomScrollZone.contains(x, y)) {
        scrollListBy(10);
      }
      // Vertical direction is fixed once the finger has moved 20 px from the start, and horizontal
      // direction once it has moved 10 px; each stays fixed until ACTION_UP.
      if (scrollDirection == null && Math.abs(y - dragStartY) >= 20) {
        if (y < dragStartY) {
          scrollDirection = VerticalDirection.UP;
        } else {
          scrollDirection = VerticalDirection.DOWN;
        }
      }

      if (horizontalDirection == null && Math.abs(x - dragStartX) >= 10) {
        if (x < dragStartX) {
          horizontalDirection = HorizontalDirection.LEFT;
        } else {
          horizontalDirection = HorizontalDirection.RIGHT;
        }
      }

      int pos = this.pointToPosition(x, y);
      // Walks every position from lastPosition to pos inclusive. Example with an unchecked start
      // and direction DOWN: moving from 3 to 7 evaluates true != false, which checks 3..7, and
      // moving back from 7 to 5 gives false, which unchecks 7..5. A vertical direction overrides
      // the horizontal one; with neither set, no cell changes.
      if (pos != INVALID_POSITION && lastPosition != pos) {
          int dir = (pos > lastPosition ? 1 : -1);
          int maxDist = Math.abs(lastPosition - pos);
          for (int i = 0; i <= maxDist; ++i) {
              int p = lastPosition + i * dir;
              View v = findViewWithTag(p);
              // Cells that are off screen have no view, so they are skipped and keep their state.
              if (v == null) {
                  continue;
              } else {
                  if (scrollDirection == null) {
                      if (horizontalDirection == HorizontalDirection.RIGHT)
                          ((GalleryViewItem) v).setChecked(pos > lastPosition != dragSelectChecked, true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                      else if (horizontalDirection == HorizontalDirection.LEFT) {
                          ((GalleryViewItem) v).setChecked(pos < lastPosition != dragSelectChecked, true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                      }
                  } else if (scrollDirection == VerticalDirection.DOWN) {
                      ((GalleryViewItem) v).setChecked(pos > lastPosition != dragSelectChecked, true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                  } else if (scrollDirection == VerticalDirection.UP) {
                      ((GalleryViewItem) v).setChecked(pos < lastPosition != dragSelectChecked, true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                  }

                  // Pushes the cell's resulting state into the adapter, which applies its own
                  // 20-item cap.
                  setItemChecked(p, ((GalleryViewItem) v).isChecked());
              }
          }
          lastPosition = pos;
      }
      return true;
    } else {
      lastAction = event.getAction();
      return super.onTouchEvent(event);
    }
  }

  @Override
  public boolean performLongClick() {
    dragSelecting = true;
    inLongPress = true;
    int xoffset = (int) lastEvent.getX();
    // The hit point is shifted up by longPressYOffset before the cell is looked up.
    int yoffset = (int) ((int) lastEvent.getY() - longPressYOffset);

    int position = this.pointToPosition(xoffset, yoffset);
    if (position != INVALID_POSITION) {
      lastPosition = position;
      GalleryViewItem v = (GalleryViewItem) findViewWithTag(position);
      v.setChecked(!v.isChecked(), true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
      setItemChecked(position, v.isChecked());
    }

    notifySelectionChanged();
    return true;
  }

  static enum VerticalDirection {
    DOWN, UP
  }

  static enum HorizontalDirection {
    LEFT, RIGHT
  }

  public void setSelectionListener(final SelectionListener l) {
    selectionListener = l;
  }

  private void notifySelectionChanged() {
    int checkedItems = getCheckedItemsNumber();
    if (selectionListener != null) {
      // An empty selection is reported only when no press is in progress. Otherwise the first
      // report is onSelectionStarted, and later ones are onSelectionChanged with the checked
      // positions.
      if (checkedItems == 0 && !inLongPress) {
        selectionListener.onSelectionEmpty();
        selectionActive = false;
      } else if (selectionActive) {
        selectionListener.onSelectionChanged(getCheckedItems());
      } else {
        selectionListener.onSelectionStarted();
        selectionActive = true;
      }
    }
  }

  public void setItemChecked(final int pos, final boolean checked) {
    // The listener is notified before the adapter records this change, so the count it reads
    // reflects the state before the update.
    notifySelectionChanged();
    ((GalleryAdapter) getAdapter()).setSelected(pos, checked);
  }

  static interface SelectionListener {
    void onSelectionStarted();

    void onSelectionEmpty();

    void onSelectionChanged(ArrayList<Integer> selectedItems);
  }

  private void schedulePendingLongPress(int timeOffset) {
    longPressFired = false;
    if(pendingLongPress == null) {
      pendingLongPress = new LongPressRunnable();
    }
    // The same runnable is reused each time. timeOffset shortens the 200 ms delay, and the only
    // caller passes 0.
    handler.postDelayed(pendingLongPress, 200L - timeOffset);
  }
}
