/*
 * Extends ListView with a header row that the user drags down from the top of the list to ask for
 * a refresh. Touch events drive a four-value state field. A press or move at the first row starts
 * a pull, and each move turns one third of the finger travel into header top padding. Releasing
 * past the header's height switches to refreshing and calls the registered OnRefreshListener. The
 * header is hidden by a top padding of minus its measured height and shown by zero padding, and
 * changeHeaderByState applies the text, arrow and padding for each state; callers must call
 * onRefreshComplete after every refresh, whether started by touch or by requestRefresh, or the
 * list stays in the refreshing state and ignores pulls.
 */
package cc.pelretra.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.pelretra.android.R;

public class PullToRefreshListView extends ListView {
  public static final String TAG = "PullToRefreshListView";

  /**
   * Only equality with these values is ever tested, so their numbers carry no meaning beyond being
   * distinct.
   */
  public static final int STATE_NORMAL = 0x01; // 正常状态
  public static final int STATE_REFRESHING = 0x02; // 正在刷新
  public static final int STATE_PULL_TO_REFRESH = 0x03; // 下拉刷新
  public static final int STATE_RELEASE_TO_REFRESH = 0x04; // 松开可以刷新

  /**
   * While this is STATE_REFRESHING, touches go straight to ListView and no pull can start.
   */
  private int state = STATE_NORMAL;

  private View mHeaderView;
  private OnRefreshListener mOnRefreshListener;
  /**
   * Measured once in init; used both as the hiding offset and as the drag distance needed to arm a
   * refresh.
   */
  private int mHeaderHeight; // header的高度
  private int mHeaderPaddingTop; // mHeader最上边的空白
  private int mHeaderPaddingBottom; // mHeader最下边的空白
  /**
   * Measured in addFooterView and used as the negative top padding in hideFooterView.
   */
  private int footerHeight;

  /**
   * Y of the touch where the current pull began; move offsets in applyHeaderPadding are measured
   * from it.
   */
  private int startY;

  private View footerView;
  private ImageView arrowIv;
  private ProgressBar progressBar;
  private TextView stateTv;
  private TextView lastUpdateTimeTv;

  public PullToRefreshListView(Context context) {
    super(context);
    init(context);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * The header is measured before any layout pass so its height is known at once, then added as a
   * non-selectable first row and hidden.
   */
  private void init(Context context) {

    mHeaderView = LayoutInflater.from(context).inflate(
        R.layout.pull_to_refresh_header, null);
    stateTv = (TextView) mHeaderView.findViewById(R.id.state_tv);
    lastUpdateTimeTv = (TextView) mHeaderView
        .findViewById(R.id.last_update_time_tv);
    arrowIv = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
    progressBar = (ProgressBar) mHeaderView
        .findViewById(R.id.pull_to_refresh_progress);

    // 为手动触发刷新提供header的高度
    measureView(mHeaderView);
    addHeaderView(mHeaderView, null, false);
    // Read after measureView; the paddings are captured before resetHeader changes the top
    // padding.
    mHeaderHeight = mHeaderView.getMeasuredHeight();
    mHeaderPaddingTop = mHeaderView.getPaddingTop();
    mHeaderPaddingBottom = mHeaderView.getPaddingBottom();

    System.out.println("1=" + mHeaderHeight + "2=" + mHeaderPaddingTop + "3="
        + mHeaderPaddingBottom);
    resetHeader();
  }

  public void setLastUpdateTime(String timeDesc) {
    lastUpdateTimeTv.setText(timeDesc);
  }

  public void log(String message) {
    Log.i("JJ", message);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    // During a refresh, pulls are ignored and the list scrolls normally until onRefreshComplete
    // resets the state.
    if (state == STATE_REFRESHING) {
      return super.onTouchEvent(ev);
    }
    int firstItem = getFirstVisiblePosition();
    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // A pull begins only when the header row is the first visible row and no pull is already in
      // progress.
      if (firstItem == 0) {
        if (state == STATE_NORMAL) {
          // 按下时
          setSelection(0);
          state = STATE_PULL_TO_REFRESH;
          changeHeaderByState();
          startY = (int) ev.getY();
        }
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // applyHeaderPadding also starts a pull here if the press happened before the list reached
      // the top.
      applyHeaderPadding(ev);
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Releasing while armed starts a refresh; releasing short of the header height hides the
      // header again. In both cases the event still reaches ListView afterwards.
      if (state == STATE_RELEASE_TO_REFRESH) {
        state = STATE_REFRESHING;
        changeHeaderByState();
        notifyRefresh();
      } else if (state == STATE_PULL_TO_REFRESH) {
        state = STATE_NORMAL;
        changeHeaderByState();
      }
      break;
    }
    return super.onTouchEvent(ev);
  }

  private void updateRotation() {
    float padding = mHeaderView.getPaddingTop() + mHeaderHeight;
    if (padding < 0 || padding > mHeaderHeight)
      return;
    float progress = padding / mHeaderHeight;
    float degree = progress * -180;
  }

  /**
   * 根据状态的变化改变headerView的显示内容
   */
  private void changeHeaderByState() {
    // The pull and release states only swap arrow and text, because their padding is set during
    // the drag. Normal hides the header with padding -mHeaderHeight, and refreshing shows it fully
    // with padding 0.
    switch (state) {
    case STATE_NORMAL:
      progressBar.setVisibility(View.GONE);
      arrowIv.setVisibility(View.VISIBLE);
      arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
      stateTv.setText("下拉可以刷新...");
      mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
      setVerticalScrollBarEnabled(true);
      break;
    case STATE_PULL_TO_REFRESH:
      arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
      stateTv.setText("下拉可以刷新...");
      break;
    case STATE_RELEASE_TO_REFRESH:
      arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
      stateTv.setText("松开可以刷新...");
      break;
    case STATE_REFRESHING:
      stateTv.setText("正在刷新...");
      progressBar.setVisibility(View.VISIBLE);
      arrowIv.setVisibility(View.GONE);
      arrowIv.setImageDrawable(null);
      mHeaderView.setPadding(0, 0, 0, 0);
      setVerticalScrollBarEnabled(true);
      break;
    }
  }

  /**
   * Runs the listener synchronously on the calling thread; without a listener the list still stays
   * refreshing until onRefreshComplete.
   */
  private void notifyRefresh() {
    if (mOnRefreshListener != null) {
      mOnRefreshListener.onRefresh();
    }
  }

  public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
    mOnRefreshListener = onRefreshListener;
  }

  /**
   * 手动触发刷新，没有动画效果
   */
  public void requestRefresh() {
    // Skips the pull states, so the header appears at full height in one step when
    // changeHeaderByState sets padding 0.
    state = STATE_REFRESHING;
    setSelection(0);
    changeHeaderByState();
    notifyRefresh();
  }

  /**
   * Repaints for the current state and notifies without changing state; the downward header
   * animation calls it when it finishes.
   */
  private void doRefresh() {
    changeHeaderByState();
    notifyRefresh();
  }

  /**
   * 当执行完刷新工作时，调用该函数即可
   */
  public void onRefreshComplete() {
    // Returning to normal hides the header and lets pulls start again.
    state = STATE_NORMAL;
    changeHeaderByState();
  }

  /**
   * Example with a 90 px header and the finger 300 px below startY: offsetY is 99 and the top
   * padding becomes 9. Since 99 > 90, the state becomes release-to-refresh. Dragging back below 90
   * returns to pull-to-refresh, and an offset of exactly 90 keeps the current state.
   */
  private void applyHeaderPadding(MotionEvent ev) {
    if (getFirstVisiblePosition() == 0) {
      if (state == STATE_NORMAL) {
        setSelection(0);
        state = STATE_PULL_TO_REFRESH;
        changeHeaderByState();
        startY = (int) ev.getY();
      }
      if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
        int currentY = (int) ev.getY();
        // Scaling by a third makes the header travel slower than the finger.
        int offsetY = (int) ((currentY - startY) * 0.333f);
        // Moves above the start point give a negative offset and are ignored, so the header keeps
        // its last padding.
        if (offsetY >= 0) {
          if (isVerticalFadingEdgeEnabled()) {
            setVerticalScrollBarEnabled(false);
          }
          // Keeps the header row pinned at the top while its padding grows.
          setSelection(0);
          mHeaderView.setPadding(0, offsetY - mHeaderHeight, 0, 0);
          mHeaderView.invalidate();
          if (state == STATE_PULL_TO_REFRESH) {
            if (offsetY > mHeaderHeight) {
              state = STATE_RELEASE_TO_REFRESH;
              changeHeaderByState();
            }
          } else if (state == STATE_RELEASE_TO_REFRESH) {
            if (offsetY < mHeaderHeight) {
              state = STATE_PULL_TO_REFRESH;
              changeHeaderByState();
            }
          }
        }
      }
    }
  }

  /**
   * Moves the header's top padding 7 px every 20 ms, either toward fully shown (animateDown) or
   * toward fully hidden. On the UI thread it then either refreshes or repaints for the current
   * state.
   */
  public class HeaderAnimateTask extends
      AsyncTask<Integer, Integer, Integer> {
    private boolean animateDown;
    private int nextPaddingTop;

    public HeaderAnimateTask(boolean animateDown) {
      this.animateDown = animateDown;
      nextPaddingTop = mHeaderView.getPaddingTop();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
      final int speed = 7; // 每次移动的像素
      while (true) {
        // Each step builds on the header's current padding, which onProgressUpdate sets.
        int paddingTop = mHeaderView.getPaddingTop();
        nextPaddingTop = (animateDown ? paddingTop + speed : paddingTop
            - speed);
        // Example going down from -90: the paddings -83, -76 … -6 are published. The next value,
        // 1, exceeds 0, so the loop ends and returns 0.
        if (animateDown) {
          if (nextPaddingTop > 0) {
            nextPaddingTop = 0;
            return nextPaddingTop;
          }
        } else {
          if (nextPaddingTop < -mHeaderHeight) {
            nextPaddingTop = 0;
            return nextPaddingTop;
          }
        }
        publishProgress(nextPaddingTop);
        sleep(20);
      }
    }

    private void sleep(long millis) {
      try {
        Thread.sleep(millis);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      mHeaderView.setPadding(0, values[0], 0, 0);
    }

    /**
     * The returned value is not used; the final padding comes from doRefresh or
     * changeHeaderByState for the current state.
     */
    @Override
    protected void onPostExecute(Integer result) {
      if (animateDown) {
        doRefresh();
      } else
        changeHeaderByState();
    }
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  /**
   * init header
   */
  private void resetHeader() {
    mHeaderView.setPadding(mHeaderView.getPaddingLeft(), -mHeaderHeight,
        mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
    mHeaderView.invalidate();
  }

  /**
   * calculate the size of input View
   * 
   * @param child
   */
  private void measureView(View child) {
    // Measures a view that has no parent yet. A positive fixed layout height is measured exactly,
    // while a wrap or match height is measured unconstrained so the view reports its natural
    // height. Width is measured against an unspecified zero-size parent.
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
          MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0,
          MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
  }

  @Override
  public void addFooterView(View v) {
    footerView = v;
    measureView(footerView);
    footerHeight = footerView.getMeasuredHeight();
    super.addFooterView(v);
  }

  /**
   * Collapses the footer by a negative top padding equal to its measured height and sets its other
   * paddings to 0. Does nothing if no footer was recorded.
   */
  public void hideFooterView() {
    if (footerView != null) {
      footerView.setPadding(0, -footerHeight, 0, 0);
      footerView.invalidate();
    }
  }

  public void showFooterView() {
    if (footerView != null) {
      footerView.setPadding(0, 0, 0, 0);
      footerView.invalidate();
    }
  }
}
