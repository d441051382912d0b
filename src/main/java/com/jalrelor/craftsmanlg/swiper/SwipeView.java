package com.jalrelor.craftsmanlg.swiper;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide-to-confirm bar: dragging the thumb to the end completes the swipe, letting go earlier
 * cancels it. Either way the thumb returns to the start.
 */
public class SwipeView extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private onSwipeListener externalListener;

    public SwipeView(Context context) {
        super(context);
        init();
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(100);
        setProgress(0);
        setOnSeekBarChangeListener(this);
    }

    public void setExternalListener(onSwipeListener listener) {
        this.externalListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a drag that starts on the thumb moves it; a tap on the track would jump to the end.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() - getThumbOffset() + getThumb().getBounds().right) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean complete = getProgress() >= getMax();
        setProgress(0);
        if (complete) {
            externalListener.onSwipeComplete();
        } else {
            externalListener.onSwipeCanceled();
        }
    }

    public interface onSwipeListener {
        void onSwipeComplete();

        void onSwipeCanceled();
    }
}
