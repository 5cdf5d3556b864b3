/*
 * Shows a full-screen splash logo. onCreate first requests immersive mode, then inflates the logo
 * layout and fades the splash image in over three seconds. When the fade ends, the activity
 * finishes itself with a fade transition, so how long it stays open depends on the animation and
 * not on user input. hideVirtualButton looks up the View system-UI flags by reflection and applies
 * their combined mask to the window's decor view.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lczl.legend.R;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated; the flags are set on the window's decor view, which
        // getDecorView creates if it does not exist yet.
        hideVirtualButton();
        setContentView(R.layout.logo_splash);

        ImageView logoImage = (ImageView) findViewById(R.id.splash);
        // Alpha runs from 0.1 to 1.0, so the logo starts faintly visible rather than fully
        // transparent; halfway through the 3000 ms, at 1500 ms, alpha is 0.55.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(3000);
        logoImage.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes itself once the fade completes, about three seconds after
                // creation.
                SplashActivity.this.finish();

                // Called right after finish so the closing transition uses the platform fade
                // animations.
                SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    // Hides the status and navigation bars in sticky immersive mode, looking the flags up by reflection.
    protected void hideVirtualButton() {
        // On versions below KitKat, nothing is hidden and the bars stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If any lookup yields null, unboxing it throws NullPointerException,
                // caught below, and no flags are applied.
                int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = Cocos2dxReflectionHelper.<Integer>getConstantValue(
                        View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = Cocos2dxReflectionHelper.<Integer>getConstantValue(
                        View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int SYSTEM_UI_FLAG_HIDE_NAVIGATION = Cocos2dxReflectionHelper.<Integer>getConstantValue(
                        View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_FULLSCREEN = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class,
                        "SYSTEM_UI_FLAG_FULLSCREEN");
                int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = Cocos2dxReflectionHelper.<Integer>getConstantValue(
                        View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int SYSTEM_UI_FLAG_LAYOUT_STABLE = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class,
                        "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                // All six flags are ORed into one int mask and passed to setSystemUiVisibility in
                // a single reflective call.
                Cocos2dxReflectionHelper.<Void>invokeInstanceMethod(this.getWindow().getDecorView(),
                        "setSystemUiVisibility", new Class[] {int.class}, new Object[] {
                                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE});
            } catch (NullPointerException e) {
                // A failed lookup is only logged; the splash still runs, with the system bars left
                // visible.
                Log.e("SplashActivity", "hideVirtualButton", e);
            }
        }
    }
}
