/*
 * Draggable floating icon, added to the activity's window, that opens and closes a
 * FloatingMenuView when tapped. The constructor registers a configuration-change receiver,
 * captures the visible display frame, builds the icon, adds it through the WindowManager and then
 * places it from positions saved in Prefs. Touch handling moves the icon during a drag, treats a
 * quick press as a click, and on release saves a coarse screen zone and position before placing
 * the icon again. dispose removes the view and unregisters the receiver.
 */
package com.mitanor.speed.ui.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitanor.speed.util.Device;
import com.mitanor.speed.util.Prefs;
import com.mitanor.speed.util.UI;

@SuppressLint("NewApi")
public class FloatingMenu implements View.OnClickListener {
    private String noticeUrl;
    private String recommendAppUrl;
    private boolean enableSpeed;
    public Activity _activity;
    private WindowManager _wm;
    private ImageView _icon;
    private WindowManager.LayoutParams _paramsIcon
            = new WindowManager.LayoutParams();

    /**
     * The visible display frame, used to compute the drop zone and to clamp the icon's y position;
     * it is replaced when the configuration changes.
     */
    private Rect _rect = new Rect();
    private FloatingMenuView menuView = null;

    public FloatingMenu(Activity activity, String noticeUrl, String recommendAppUrl, boolean enableSpeed) {
        this.noticeUrl = noticeUrl;
        this.recommendAppUrl = recommendAppUrl;
        this.enableSpeed = enableSpeed;

        _activity = activity;

        // The receiver is registered on the activity, and dispose unregisters it.
        _activity.registerReceiver(_receiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        _activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(_rect);

        _icon = new ImageView(activity);
        // The bitmap is set in a posted runnable and scaled to 48 dp square.
        _icon.post(new Runnable() {
            @Override
            public void run() {
                _icon.setImageBitmap(UI.getBitmapFromAssetsFile(activity, "mitanor_icon.png", Device.dp2px(activity, 48), Device.dp2px(activity, 48)));
            }
        });
        _icon.setOnTouchListener(_touchListener);
        _icon.setOnClickListener(this);

        _paramsIcon.gravity = Gravity.LEFT | Gravity.TOP;
        _paramsIcon.format = PixelFormat.RGBA_8888;
        _paramsIcon.width = WindowManager.LayoutParams.WRAP_CONTENT;
        _paramsIcon.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An application-type window added through the activity's own WindowManager, so it belongs
        // to that activity's window.
        _paramsIcon.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 在WindowManager中设置一个flag，以免扩大组件的弹出事件的焦点范围。
        _paramsIcon.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.
                FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams
                .FLAG_NOT_FOCUSABLE;

        // 保存WindowManager对象，以便后期操作组件。
        _wm = activity.getWindowManager();
        // 将组件添加进来
        _wm.addView(_icon, _paramsIcon);
        // 显示出来
        _wm.updateViewLayout(_icon, _paramsIcon);
        // 对组件尺寸进行计算,设置成不限制大小。
        _icon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View
                .MeasureSpec.UNSPECIFIED));
        // 重新定位
        repositionIcon();
    }

    private void docking() {
        // col is 0 for the left half and 1 for the right; row is 0 to 2 by thirds. Example: width
        // 1080, height 1920, x 700, y 1000 gives col 1400/1080 = 1, row 3000/1920 = 1, so gravity
        // is 11.
        int col = (_paramsIcon.x + _icon.getLeft()) * 2 /
                _rect.width();
        int row = _paramsIcon.y * 3 / _rect.height();
        Floating.gravity = row * 10 + col;

        saveMenuGravity(Floating.gravity);

        saveMenuPosition(_paramsIcon.x, _paramsIcon.y);

    }

    public static int getMenuGravity() {
        // Falls back to 21 (bottom third, right half) when nothing has been saved.
        return Prefs.get("GRAVITY_PATH", 21);
    }

    public static Floating.MenuPoint getMenuPosition() {
        // Stored as "x/y"; any value that does not split into exactly two parts falls back to 0,0,
        // and non-numeric parts make Integer.valueOf throw.
        String pointStr = Prefs.get("GRAVITY_POINT", "0/0");
        String[] points = pointStr.split("/");
        String pointX = "0", pointY = "0";
        if (points.length == 2) {
            pointX = points[0];
            pointY = points[1];
        }
        return new Floating.MenuPoint(Integer.valueOf(pointX), Integer
                .valueOf(pointY));
    }

    private void repositionIcon() {
        Floating.gravity = getMenuGravity();
        Floating.menuPoint = getMenuPosition();

        // x is always reset to 0, so the icon snaps to the left edge; only the saved y is kept.
        _paramsIcon.x = 0;
        _paramsIcon.y = Floating.menuPoint.y;

        // Clamps y to the range 0 to height minus icon height; with height 1920 and an icon 144
        // high, a saved 1850 becomes 1776.
        if (_paramsIcon.y < 0) {
            _paramsIcon.y = 0;
        } else if (_paramsIcon.y > (_rect.height() - _icon.getMeasuredHeight())) {
            _paramsIcon.y = _rect.height() - _icon.getMeasuredHeight();
        }
        // The window is not updated once the activity is finishing.
        if (_activity == null || _activity.isFinishing()) {
            return;
        }

        this._wm.updateViewLayout(_icon, _paramsIcon);
        this.show();
    }

    public static void saveMenuGravity(int gravity) {
        Prefs.set("GRAVITY_PATH", gravity);
    }

    public static void saveMenuPosition(int x, int y) {
        Prefs.set("GRAVITY_POINT", String.valueOf(x) + "/" + String.valueOf(y));
    }

    private View.OnTouchListener _touchListener = new View.OnTouchListener() {
        private float touchX, touchY;
        private boolean isDown;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent evt) {
            if (v == _icon) {
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // touchX adds the view's left offset to the touch point inside the icon,
                        // so raw x minus touchX gives the icon's window x.
                        touchX = evt.getX() + _icon.getLeft();
                        touchY = evt.getY();
                        isDown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        _paramsIcon.x = (int) (evt.getRawX() - touchX);
                        _paramsIcon.y = (int) (evt.getRawY() - touchY);
                        // isDown stays true only while move events arrive within 200 ms of the
                        // press; a longer drag produces no click on release.
                        isDown = (evt.getEventTime() - evt.getDownTime()) <
                                200;
                        _wm.updateViewLayout(_icon, _paramsIcon);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDown) {
                            // The listener returns true and so consumes the events, which means
                            // the view's own click dispatch never runs; the click is therefore
                            // fired here instead.
                            onClick(v);
                            isDown = false;
                        }
                        touchY = touchX = 0;
                        // docking saves the drop position before repositionIcon reads it back.
                        docking();
                        repositionIcon();
                        break;
                }
            } else {
                if (evt.getAction() == MotionEvent.ACTION_OUTSIDE) isDown = false;
            }
            return true;
        }
    };

    public void dispose() {
        _wm.removeView(_icon);
        _activity.unregisterReceiver(_receiver);
    }

    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("onReceive", action);
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // Recomputes the frame after a configuration change such as rotation, then clamps
                // and places the icon again.
                _rect = new Rect();
                _activity.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(_rect);
                repositionIcon();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // 监控快速点击事件的类
        if (UI.isFastClick()) return;

        if (v == _icon) {
            // The menu view is created once and then reused, toggling between shown and hidden.
            if (menuView == null) {
                menuView = new FloatingMenuView(_activity, noticeUrl, recommendAppUrl, enableSpeed);
            }

            if (menuView.isShowing()) {
                menuView.hide();
            } else {
                menuView.show();
            }
        }
    }

    public void dismiss() {
        // GONE hides the icon but leaves it attached to the WindowManager.
        this._icon.setVisibility(View.GONE);
    }

    public void show() {
        this._icon.setVisibility(View.VISIBLE);
    }
}
