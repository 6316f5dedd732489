/*
 * Splash screen that runs a 1250 ms linear animation from 0 to 100, updating a progress bar, a
 * percent label and a stage message on each frame. When the animation ends it opens MainActivity
 * and finishes. The activity is its own animator listener, and only the end event does anything.
 */
package com.alpha.applock.theme;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alpha.applock.plugin.christmasGift.R;

public class SplashActivity extends AppCompatActivity implements Animator.AnimatorListener {
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView descText;
    private ValueAnimator valueAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startProgressAnimation();
    }

    private void startProgressAnimation() {
        progressBar = findViewById(R.id.pb);
        descText = findViewById(R.id.tv_desc);
        percentText = findViewById(R.id.tv_percent);
        // A max of 100 matches the animator's end value, so each animated value is used directly
        // as the progress and the percent text.
        progressBar.setMax(100);

        valueAnimator = ValueAnimator.ofInt(0, 100).setDuration(1250);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces boxed Integer values, so the cast matches what getAnimatedValue
                // returns here.
                int val = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(val);
                percentText.setText(val + "%");

                // Stage text by value: 0–34 device check, 35–64 graphics, 65–100 loading; on the
                // linear 1250 ms run the first switch comes at about 437 ms.
                if (val < 35) {
                    descText.setText(R.string.check_device);
                } else if (val < 65) {
                    descText.setText(R.string.opt_graphics);
                } else {
                    descText.setText(R.string.loading_res);
                }
            }
        });
        valueAnimator.addListener(this);
        valueAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // ValueAnimator also calls onAnimationEnd after a cancel, so onDestroy removes this
        // listener before it cancels.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    protected void onDestroy() {
        valueAnimator.removeAllListeners();
        // Cancelling here stops further update callbacks from touching this activity's views after
        // it is destroyed.
        valueAnimator.cancel();
        super.onDestroy();
    }
}
