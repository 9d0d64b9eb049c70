/*
 * Builds and runs a small popup window attached to an activity, with a tab bar that switches
 * between a notice web page, a recommendation web page and, when enabled, a speed control panel.
 * The constructor fills in the window parameters and builds the whole view tree once. After that,
 * show and hide add and remove the tree through the activity's WindowManager. The speed panel
 * keeps the current level in speed and the level to restore after a pause in oldSpeed, and passes
 * every change to Speed.getInstance().setSpeed. A single onTouch handler serves the root view and
 * both step buttons: it hides the popup on touches outside it and swaps button artwork on press
 * and release.
 */
package com.mitanor.speed.ui.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aiwu.gamespeed.Speed;
import com.fendelix.jswebview.engine.view.MWebView;
import com.mitanor.speed.MitanorSpeed;
import com.mitanor.speed.util.Device;
import com.mitanor.speed.util.Intents;
import com.mitanor.speed.util.UI;

/**
 * 加速开关浮标
 */
class FloatingMenuView implements View.OnTouchListener {
	private LinearLayout ll;
	private WindowManager _wm;
	/**
	 * Filled in by the constructor and reused unchanged by every show call.
	 */
	private WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
	/**
	 * Changed only by show and hide, so it reflects whether this object last added or removed the
	 * view.
	 */
	private boolean isShowing = false;
	private boolean enableSpeed;
	private String notifyUrl;
	private String recommendUrl;

	public FloatingMenuView(Activity activity, String notifyUrl,
							String recommendUrl, boolean enableSpeed) {
		// Runs before the views are built because initTop reads strSpeed, notice and recommend for
		// the tab labels. Field initializers that set them to null have already run by this point,
		// so they do not wipe these values.
		setLang();

		_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		_params.format = PixelFormat.RGBA_8888;
		_params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// This window type attaches the popup to the activity's own window, which is why the
		// activity's WindowManager is taken below rather than a system-wide one.
		_params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// Not focusable and not touch-modal, so keys and touches outside the popup still reach the
		// activity. Watching outside touches is what delivers the ACTION_OUTSIDE events that
		// onTouch uses to close the popup.
		_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		// The URLs must be stored before initView runs, because the web pages built there load
		// them immediately.
		this.notifyUrl = notifyUrl;
		this.recommendUrl = recommendUrl;
		this.enableSpeed = enableSpeed;
		this._wm = activity.getWindowManager();
		// Views are built on the application context, not the activity.
		initView(activity.getApplicationContext());

	}

	private void setLang() {
		// If config, data or lang is missing, the three label fields stay null and initTop falls
		// back to its built-in Chinese labels.
		if (MitanorSpeed.config != null && MitanorSpeed.config
				.data != null && MitanorSpeed.config.data.lang != null) {
			strSpeed = MitanorSpeed.config.data.lang.speed;
			notice = MitanorSpeed.config.data.lang.notice;
			recommend = MitanorSpeed.config.data.lang.recommend;
		}
	}

	/**
	 * 禁用加速
	 */
	private void disableSpeed() {
		// Used while paused: disabled buttons get no clicks, so speedUp and speedDown cannot
		// change the level until the toggle resumes.
		buttonUp.setEnabled(false);
		buttonDown.setEnabled(false);
		setImageBitmap(buttonUp, "mitanor_plus_press.png");
		setImageBitmap(buttonDown, "mitanor_minus_press.png");
		buttonUp.setBackgroundColor(Color.parseColor("#cccccc"));
		buttonDown.setBackgroundColor(Color.parseColor("#cccccc"));
	}

	/**
	 * 启用加速
	 */
	private void enableSpeed() {
		buttonUp.setEnabled(true);
		buttonDown.setEnabled(true);
		setImageBitmap(buttonUp, "mitanor_plus_normal.png");
		setImageBitmap(buttonDown, "mitanor_minus_normal.png");
		buttonUp.setBackgroundColor(Color.parseColor("#4ec261"));
		buttonDown.setBackgroundColor(Color.parseColor("#4ec261"));
	}

	private ImageButton buttonUp;
	private ImageButton buttonDown;

	private TextView txtSpeed;

	/**
	 * Stacks the three pages vertically so the tab bar only needs to flip visibility. The notice
	 * page starts visible, matching the showContent call at the end of initView.
	 */
	private LinearLayout initContent(Context c) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(c);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(params);
		linearLayout.addView(initNotifyView(c));
		linearLayout.addView(initRecommentView(c));
		linearLayout.addView(initSpeedView(c));

		// Relies on the init methods above having set the three page fields; they return early
		// with the existing view if called again.
		speedView.setVisibility(View.GONE);
		recommendView.setVisibility(View.GONE);
		notifyView.setVisibility(View.VISIBLE);
		return linearLayout;
	}
	private LinearLayout speedView;
	private LinearLayout notifyView;
	private LinearLayout recommendView;

	/**
	 * 加速
	 *
	 * @param c
	 * @return
	 */
	private LinearLayout initSpeedView(Context c) {
		// Guard that builds the page only once; later calls return the same instance.
		if (speedView != null) return speedView;

		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
				Device.dp2px(c, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		speedView = new LinearLayout(c);
		speedView.setOrientation(LinearLayout.HORIZONTAL);
		speedView.setLayoutParams(pageParams);
		speedView.setVerticalGravity(Gravity.CENTER_VERTICAL);

		buttonDown = new ImageButton(c);
		buttonDown.setLayoutParams(buttonParams);
		buttonDown.setPadding(0, 0, 0, 0);
		buttonDown.setBackgroundColor(Color.parseColor("#4ec261"));
		setImageBitmap(buttonDown, "mitanor_minus_normal.png");
		buttonDown.setTag("buttonDown");
		speedView.addView(buttonDown);
		buttonDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedDown(v);
			}
		});
		buttonDown.setOnTouchListener(this);

		txtSpeed = new TextView(c);
		txtSpeed.setText("1倍");
		txtSpeed.setTextColor(Color.BLACK);
		txtSpeed.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the label take whatever space the buttons leave in the
		// 300dp row.
		txtSpeed.setLayoutParams(new LinearLayout.LayoutParams(
				Device.dp2px(c, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		txtSpeed.setPadding(0, 0, 0, 0);
		speedView.addView(txtSpeed);

		buttonUp = new ImageButton(c);
		buttonUp.setLayoutParams(buttonParams);
		buttonUp.setTag("buttonUp");
		buttonUp.setPadding(0, 0, 0, 0);
		buttonUp.setBackgroundColor(Color.parseColor("#4ec261"));
		setImageBitmap(buttonUp, "mitanor_plus_normal.png");
		buttonUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedUp(v);
			}
		});
		buttonUp.setOnTouchListener(this);
		speedView.addView(buttonUp);

		ImageButton buttonToggle = new ImageButton(c);
		buttonToggle.setLayoutParams(buttonParams);
		buttonToggle.setTag("buttonToggle");
		buttonToggle.setPadding(0, 0, 0, 0);
		setImageBitmap(buttonToggle, "mitanor_pause.png");
		buttonToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedToggle(v);
			}
		});
		speedView.addView(buttonToggle);
		// The toggle keeps its default background, unlike the green step buttons.
		speedView.setPadding(0, Device.dp2px(c, 5), 0, Device.dp2px(c, 5));
		return speedView;
	}

	/**
	 * 公告
	 *
	 * @param c
	 * @return
	 */
	private LinearLayout initNotifyView(Context c) {
		// Built once and then shown or hidden by showContent.
		if (notifyView != null) return notifyView;

		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
				Device.dp2px(c, 300), Device.dp2px(c, 200));
		notifyView = new LinearLayout(c);
		notifyView.setOrientation(LinearLayout.HORIZONTAL);
		notifyView.setLayoutParams(pageParams);
		notifyView.setVerticalGravity(Gravity.CENTER_VERTICAL);

		MWebView mWebView = new MWebView(c);
		mWebView.setLayoutParams(pageParams);
		mWebView.registerInterface(this);
		// Passes this instance to the web view's registerInterface before loading the notice URL.
		mWebView.loadUrl(notifyUrl);
		notifyView.addView(mWebView);
		return notifyView;
	}

	private LinearLayout initRecommentView(Context c) {
		if (recommendView != null) return recommendView;

		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
				Device.dp2px(c, 300), Device.dp2px(c, 200));
		recommendView = new LinearLayout(c);
		recommendView.setOrientation(LinearLayout.HORIZONTAL);
		recommendView.setLayoutParams(pageParams);
		recommendView.setVerticalGravity(Gravity.CENTER_VERTICAL);

		MWebView mWebView = new MWebView(c);
		mWebView.setLayoutParams(pageParams);
		mWebView.registerInterface(this);
		// Same layout as the notice page, loading recommendUrl instead.
		mWebView.loadUrl(recommendUrl);
		recommendView.addView(mWebView);
		return recommendView;
	}

	private TextView topNotice;
	private TextView topRecommend;
	private TextView topTitle;

	/**
	 * 顶部标签按钮区域
	 *
	 * @param c
	 * @return
	 */
	private LinearLayout initTop(Context c) {
		LinearLayout l1 = new LinearLayout(c);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l1.setBackgroundColor(Color.parseColor("#4ec261"));
		// The strip is green while the tabs are white, so the 2dp bottom padding shows as a green
		// underline beneath the tabs.
		l1.setPadding(0, 0, 0, Device.dp2px(c, 2));

		this.topNotice = new TextView(c);
		this.topNotice.setText(TextUtils.isEmpty(notice) ? "游戏公告" : notice);
		this.topNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Device.dp2px(c, 14));
		this.topNotice.setTextColor(0xffffffff);
		this.topNotice.setGravity(Gravity.CENTER);
		this.topNotice.setPadding(Device.dp2px(c, 5), Device.dp2px(c, 10), 0,
				Device.dp2px(c, 10));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layoutParams.setMargins(0, 0, 0, 0);
		this.topNotice.setLayoutParams(layoutParams);
		this.topNotice.setBackgroundColor(Color.parseColor("#ffffff"));
		l1.addView(this.topNotice);
		topNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(true, false, false);
			}
		});
		this.topRecommend = new TextView(c);
		this.topRecommend.setText(TextUtils.isEmpty(recommend) ? "游戏推荐" : recommend);
		this.topRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Device.dp2px(c, 14));
		this.topRecommend.setTextColor(0xffffffff);
		this.topRecommend.setGravity(Gravity.CENTER);
		this.topRecommend.setPadding(Device.dp2px(c, 5), Device.dp2px(c, 10),
				0, Device.dp2px(c, 10));

		this.topRecommend.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		this.topRecommend.setBackgroundColor(Color.parseColor("#ffffff"));
		l1.addView(this.topRecommend);
		topRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(false, true, false);
			}
		});

		// When speed is disabled no third tab is created, so topTitle stays null and the speed
		// page can never be selected.
		if (enableSpeed) {
			this.topTitle = new TextView(c);
			this.topTitle.setText(TextUtils.isEmpty(strSpeed) ? "加速助手" : strSpeed);
			this.topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Device.dp2px(c, 14));
			this.topTitle.setTextColor(0xffffffff);
			this.topTitle.setGravity(Gravity.CENTER);
			this.topTitle.setPadding(Device.dp2px(c, 5), Device.dp2px(c, 10), 0,
					Device.dp2px(c, 10));
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			layoutParams1.setMargins(0, 0, 0, 0);
			this.topTitle.setLayoutParams(layoutParams1);
			this.topTitle.setBackgroundColor(Color.parseColor("#ffffff"));

			topTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showContent(false, false, true);
				}
			});

			l1.addView(this.topTitle);
		}
		return l1;
	}

	/**
	 * Every caller passes exactly one true flag. The selected tab gets a green background and
	 * white text, the others a white background and green text, and only the matching page stays
	 * visible. The null checks cover the missing speed tab, but the three page views must already
	 * exist.
	 */
	private void showContent(boolean notice, boolean recommend, boolean speed) {
		if (topTitle != null) {
			topTitle.setBackgroundColor(speed ? Color.parseColor("#4ec261") : Color.parseColor("#ffffff"));
		}
		if (topNotice != null) {
			topNotice.setBackgroundColor(notice ? Color.parseColor("#4ec261") : Color.parseColor("#ffffff"));
		}
		if (topRecommend != null) {
			topRecommend.setBackgroundColor(recommend ? Color.parseColor("#4ec261") : Color.parseColor("#ffffff"));
		}

		if (topTitle != null) {
			topTitle.setTextColor(speed ? Color.parseColor("#ffffff") : Color.parseColor("#4ec261"));
		}
		if (topNotice != null) {
			topNotice.setTextColor(notice ? Color.parseColor("#ffffff") : Color.parseColor("#4ec261"));
		}
		if (topRecommend != null) {
			topRecommend.setTextColor(recommend ? Color.parseColor("#ffffff") : Color.parseColor("#4ec261"));
		}
		notifyView.setVisibility(notice ? View.VISIBLE : View.GONE);
		recommendView.setVisibility(recommend ? View.VISIBLE : View.GONE);
		speedView.setVisibility(speed ? View.VISIBLE : View.GONE);


	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(Context context) {
		// Root holds, in order, the tab bar, the stacked pages and a clickable icon at the bottom.
		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(initTop(context));
		ll.addView(initContent(context));
		ImageView market = new ImageView(context);
		market.setTag("toMitanor");
		setImageBitmap(market, "mitanor_icon.png");
		market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMitanor(v);
			}
		});
		ll.addView(market);
		// The root gets the shared touch listener so outside touches reach onTouch; its tag is
		// null and matches neither button branch.
		ll.setOnTouchListener(this);
		ll.setBackgroundColor(Color.WHITE);
		ll.setPadding(Device.dp2px(context, 5), Device.dp2px(context, 5), Device.dp2px(context, 5), Device.dp2px(context, 5));
		// Sets the initial tab colors, which initTop left all white.
		showContent(true, false, false);
	}

	/**
	 * 给imageView 设置图片
	 *
	 * @param v
	 * @param path
	 */
	private void setImageBitmap(final ImageView v, final String path) {
		// The decode is deferred through post, so it runs from the view's message queue rather
		// than during construction. Every image is scaled to 43dp by 43dp.
		v.post(new Runnable() {
			@Override
			public void run() {
				v.setImageBitmap(UI.getBitmapFromAssetsFile(v.getContext(), path, Device.dp2px(v.getContext(), 43), Device.dp2px(v.getContext(), 43)));
			}
		});
	}

	/**
	 * 减速
	 *
	 * @param v
	 */
	private void speedDown(View v) {
		// Levels run -1, 1, 2, 3, and 0 is skipped. From 3, presses step 3→2→1→-1, and the next
		// press only shows the lower-limit toast.
		if (speed == -1) {
			UI.showToast(v.getContext(), "已达减速下限");
			return;
		}

		if (speed == 1) {
			speed = -1;
			Speed.getInstance().setSpeed(v.getContext(), speed);
		} else {
			speed--;
			Speed.getInstance().setSpeed(v.getContext(), speed);
		}
		txtSpeed.setText(speed + "倍");
		// Recorded so that resuming after a pause returns to this level.
		oldSpeed = speed;
	}

	/**
	 * 加速
	 *
	 * @param v
	 */
	private void speedUp(View v) {
		// Mirror of speedDown: from -1, presses step -1→1→2→3, and at 3 only the upper-limit toast
		// is shown.
		if (speed == 3) {
			UI.showToast(v.getContext(), "已达加速上限");
			return;
		}

		if (speed == -1) {
			speed = 1;
			Speed.getInstance().setSpeed(v.getContext(), speed);
		} else {
			speed++;
			Speed.getInstance().setSpeed(v.getContext(), speed);
		}
		txtSpeed.setText(speed + "倍");
		oldSpeed = speed;

	}

	/**
	 * 跳转到官网
	 *
	 * @param v
	 */
	private void toMitanor(View v) {
		// Passes a package name and a link intent to UI.startApk.
		UI.startApk(v.getContext(), "com.mitanor.market", Intents.openLink("http://market.example"));
	}

	/**
	 * 显示悬浮窗
	 */
	public void show() {
		// The window parameters are applied on add and then once more through updateViewLayout,
		// after which the flag is set.
		if (ll != null) {
			_wm.addView(ll, _params);
			_wm.updateViewLayout(ll, _params);
			isShowing = true;
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	public void hide() {
		if (ll != null) {
			// Removes the same root view that show added.
			_wm.removeView(ll);
			isShowing = false;
		}
	}

	/**
	 * 当前是否显示着悬浮窗
	 *
	 * @return
	 */
	public boolean isShowing() {
		return this.isShowing;
	}

	/**
	 * True while speed is running; speedToggle flips it after each change.
	 */
	private boolean isSpeeding = true;
	/**
	 * Package-private current level, one of -1, 1, 2 or 3, starting at 1.
	 */
	int speed = 1; // 当前加速档位
	/**
	 * Changed only by speedUp and speedDown, so a pause leaves it intact.
	 */
	public int oldSpeed = 1; // 加速到达暂停前的档位。暂停、开启加速后速度重置点
	public String strSpeed = null;
	public String notice = null;
	public String recommend = null;

	/**
	 * 暂停加速与启用加速控制
	 *
	 * @param v
	 */
	private void speedToggle(View v) {
		// Pausing forces level 1 but keeps oldSpeed. For example, at 3, pausing sets 1 and shows
		// the pause label, and resuming sets 3 again and re-enables the step buttons.
		if (isSpeeding) {
			speed = 1;
			Speed.getInstance().setSpeed(v.getContext(), speed);
			txtSpeed.setText("暂停");
			setImageBitmap((ImageView) v, "mitanor_play.png");
			disableSpeed();
		} else {
			speed = oldSpeed;
			Speed.getInstance().setSpeed(v.getContext(), speed);
			txtSpeed.setText(speed + "倍");
			setImageBitmap((ImageView) v, "mitanor_pause.png");
			enableSpeed();
		}
		isSpeeding = !isSpeeding;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Arrives because of the watch-outside-touch flag. The popup closes only if show had
		// marked it visible.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (isShowing()) hide();
		}

		// String.valueOf turns a missing tag into the text "null", so the root view falls through
		// both branches.
		String tag = String.valueOf(v.getTag());
		if (TextUtils.equals(tag, "buttonUp")) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setImageBitmap((ImageButton) v, "mitanor_plus_press.png");
				v.setBackgroundColor(Color.parseColor("#cccccc"));
			}
			// Releasing the finger restores the normal artwork and green background that the press
			// swapped out.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setImageBitmap((ImageButton) v, "mitanor_plus_normal.png");
				v.setBackgroundColor(Color.parseColor("#4ec261"));
			}
		}

		if (TextUtils.equals(tag, "buttonDown")) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setImageBitmap((ImageButton) v, "mitanor_minus_press.png");
				v.setBackgroundColor(Color.parseColor("#cccccc"));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setImageBitmap((ImageButton) v, "mitanor_minus_normal.png");
				v.setBackgroundColor(Color.parseColor("#4ec261"));
			}
		}
		// Returning false leaves the event unconsumed, so the buttons' click listeners still fire
		// after these artwork changes.
		return false;
	}
}
