package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.b.g;

public class DKVideoView extends g {
    public DKVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean A() {
        return false;
    }

    public xyz.doikki.videoplayer.c.a_2 getRenderView() {
        return e;
    }

    @Override
    public boolean o() {
        return super.o();
    }
}
