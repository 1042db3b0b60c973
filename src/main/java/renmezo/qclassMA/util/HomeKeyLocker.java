/*
 * Shows an invisible, non-cancelable overlay dialog over an activity that swallows touches, and
 * through collapseNow it repeatedly collapses the status bar. lock creates and shows the dialog
 * once, and later calls do nothing until unlock dismisses it and clears the field, so lock and
 * unlock must alternate for a fresh overlay. collapseNow starts a Handler loop that keeps
 * reposting itself while the focus and pause flags are both false.
 */
package renmezo.qclassMA.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import renmezo.qclassMA.R;

public class HomeKeyLocker {
    private OverlayDialog mOverlayDialog;

    public void lock(Activity activity) {
        if (mOverlayDialog == null) {
            mOverlayDialog = new OverlayDialog(activity);
            mOverlayDialog.show();
        }
    }

    public void unlock() {
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
            mOverlayDialog = null;
        }
    }

    private static class OverlayDialog extends AlertDialog {
        Handler collapseNotificationHandler;
        public OverlayDialog(Activity activity) {
            super(activity, R.style.OverlayDialog);

            // Kept so the collapse runnable can call getSystemService on the activity.
            mActivity = activity;
            WindowManager.LayoutParams params =  getWindow().getAttributes();
            // The dialog is a zero-sized panel at the bottom with no dimming, so nothing visible
            // is drawn over the activity.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.dimAmount=0.0f;
            params.width = 0;
            params.height = 0;

            params.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(params);
            // Applied after setAttributes so they are not overwritten by it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 16777215);


            setOwnerActivity(activity);

            // Because the dialog is not cancelable, the back key does not dismiss it; only unlock
            // does.
            setCancelable(false);
        }
        
        @Override
		protected final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			FrameLayout contentView = new FrameLayout(getContext());
			contentView.setBackgroundColor(Color.TRANSPARENT);
			setContentView(contentView);
		}
        
        /**
         * Returning true without calling super also keeps the dialog's own content from receiving
         * any touch.
         */
        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            // Prevent touches from reaching the background
            return true;
        }
        private Activity mActivity;

    	/**
    	 * Both flags gate the collapse loop in collapseNow, which runs only while both are false.
    	 */
    	boolean currentFocus = false;
    	boolean  isPaused = false;
        
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        	super.onWindowFocusChanged(hasFocus);
			CrashLog.d("Focus debug", "Focus changed !");
        	if(!hasFocus) {
        		CrashLog.d("Focus debug", "Lost focus !");
        		new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        	}
        }
        public void collapseNow() {
              // Initialize 'collapseNotificationHandler'
              if (collapseNotificationHandler == null) {                      
                    // The Handler is created on the first call and bound to the calling thread's
                    // Looper, so collapseNow must run on a thread that has one, such as the main
                    // thread.
                    collapseNotificationHandler = new Handler();                                
              }  
              
              // While the window has no focus and the application is not paused,
              // keep collapsing the notification bar.

			  if (!currentFocus && !isPaused) {
					// The first collapse runs after 50 ms, and after that the runnable reposts
					// itself every 10 ms.
					collapseNotificationHandler.postDelayed(new Runnable() {
						public void run() {
			            	// Looks up StatusBarManager.collapsePanels by reflection and invokes
			            	// it on the object returned for the "statusbar" service.
			            	Object statusBarService = mActivity.getSystemService("statusbar");
			            	Class<?> statusbarManager = null;
			            	try {
			            		statusbarManager = Class.forName("android.app.StatusBarManager");
			            	} catch (ClassNotFoundException e) {
			            		e.printStackTrace();
							}
			            	Method collapseStatusBar = null;

			            	try {
			            		collapseStatusBar = statusbarManager.getMethod("collapsePanels");
			            	} catch (NoSuchMethodException e) {
			            		e.printStackTrace();
							}

			            	collapseStatusBar.setAccessible(true);

			            	try {
			            		collapseStatusBar.invoke(statusBarService);
			            	} catch (IllegalArgumentException e) {
			            		e.printStackTrace();
							} catch (IllegalAccessException e) {
			            		e.printStackTrace();
							} catch (InvocationTargetException e) {
			            		e.printStackTrace();
							}

			            	// Post this Runnable again until the window focus is returned.
			            	if (!currentFocus && !isPaused) {
			            		collapseNotificationHandler.postDelayed(this, 10L);
			            	}
						}
					}, 50L);
			  }
        }
    }
}
