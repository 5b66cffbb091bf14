/*
 * Stand-in for SwitchView (com.duma.ld.mylibrary, a two-state switch widget; not served), under its own names
 * and with only the members the app calls: a click flips the state and tells the onClickCheckedListener;
 * isChecked() tells whether it is on.
 */
package com.duma.ld.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    public interface onClickCheckedListener {
        void onClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private onClickCheckedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) listener.onClick();
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnClickCheckedListener(onClickCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight(), width = getWidth(), radius = height / 2;
        paint.setColor(checked ? Color.GREEN : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, width, height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? width - radius : radius, radius, radius * 0.8f, paint);
    }
}
