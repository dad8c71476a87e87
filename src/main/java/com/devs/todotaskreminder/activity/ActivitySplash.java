/*
 * Shows an animated splash the first time isFirstLaunch is true and then hands off to
 * MainActivity; on later launches it forwards at once. The top bar slides down, its end listener
 * starts the left bar sliding in, and that listener shows the titles and reveals the centre view,
 * with a circular reveal on Lollipop and later or a fade otherwise. A delayed handler post opens
 * MainActivity after four seconds, independent of the animation chain. onDestroy removes that post
 * and clears the animations.
 */
package com.devs.todotaskreminder.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.utils.AppSession;

public class ActivitySplash extends AppCompatActivity {

    private static final String TAG = ActivitySplash.class.getSimpleName();
    private View viewLeft, viewTop, viewReval;
    private TextView tvTitle, tvSubTitle;
    /**
     * Multiplied by 250 this gives 500 ms for each bar slide and the top bar's start offset;
     * multiplied by 500 it gives 1000 ms for the reveal or fade.
     */
    private static final int ALPHA_DURATION = 2;
    /**
     * Seconds before forwarding to MainActivity; multiplied by 1000 for postDelayed, giving 4000
     * ms.
     */
    private static final int SPLASH_DURATION = 4;

    private AppSession appSession;
    /**
     * Created on the main thread, so the delayed Runnable runs there; onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appSession = AppSession.getInstance(this);
        // The flag is cleared right after this check, so the animation plays only while
        // isFirstLaunch is still true.
        if(!appSession.isFirstLaunch()){
            startActivity(new Intent(ActivitySplash.this,MainActivity.class));
            finish();
            // Returning stops the rest of onCreate, so no layout is set and no animation starts on
            // an activity that is already finishing.
            return;
        }
        appSession.setFirstLaunch(false);

        setContentView(R.layout.activity_spash);

        // Timeline: top bar slides from 500 to 1000 ms, left bar from 1000 to 1500 ms, reveal from
        // 1500 to 2500 ms, handoff at 4000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                finish();
            }
        },SPLASH_DURATION*1000);

        viewReval = findViewById(R.id.reval_view);
        viewTop = findViewById(R.id.top_bar);
        viewLeft = findViewById(R.id.left_bar);
        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);


        // Moves the bar from one of its own heights above its place (y from -1 to 0, relative to
        // itself) down to its laid-out position; x stays fixed.
        Animation animation= new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
        animation.setDuration(ALPHA_DURATION*250);
        animation.setStartOffset(ALPHA_DURATION*250);
        // setFillAfter keeps the bar at its final position after the animation ends.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        viewTop.startAnimation(animation);
        viewTop.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animateLeftBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void animateLeftBar(){
        // Moves the bar in from one of its own widths to the left; y stays fixed.
        Animation animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0f,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        animation.setDuration(ALPHA_DURATION*250);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        viewLeft.startAnimation(animation);
        viewLeft.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle.setVisibility(View.VISIBLE);
                // createReval needs API 21; older devices fade the view in over the same 1000 ms
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    createReval();
                }else{
                    Animation fadeIn=new AlphaAnimation(0f,1.0f);
                    fadeIn.setDuration(ALPHA_DURATION*500);
                    fadeIn.setFillAfter(true);
                    viewReval.startAnimation(fadeIn);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createReval(){
        int x = (viewReval.getLeft()+viewReval.getRight())/2;
        int y = (viewReval.getTop()+viewReval.getBottom())/2;
        int startRadius = 0;
        // The end radius is the larger of the view's width and height; for example, 400 by 300 px
        // gives 400.
        int endRadius = Math.max(viewReval.getWidth(), viewReval.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(viewReval, x, y, startRadius, endRadius);
        // The view is made visible just before the animator starts, so it appears through the
        // growing circle rather than fully drawn at once.
        viewReval.setVisibility(View.VISIBLE);
        anim.setDuration(ALPHA_DURATION*500);
        anim.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending posts keeps the delayed handoff from starting MainActivity after this
        // activity is gone, for example when the user backs out of the splash.
        handler.removeCallbacksAndMessages(null);
        // The null checks cover the forwarding path, where onCreate returns before any view is
        // looked up.
        if(viewLeft!=null) viewLeft.clearAnimation();
        if(viewTop!=null) viewTop.clearAnimation();
        if(viewReval!=null) viewReval.clearAnimation();
   }
}
