// Stand-in for one ad from the ad service: a plain grey box of the ad's size with a small dark
// close mark in its corner. Answers come later on the main looper, as from the real service.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    /** Pattern type of a picture ad. */
    static final int PICTURE = 1;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BoundData boundData = new BoundData(PICTURE);

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setBackgroundColor(Color.LTGRAY);
        View closeMark = new View(context);
        closeMark.setBackgroundColor(Color.DKGRAY);
        closeMark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClosed(NativeExpressADView.this);
            }
        });
        int mark = (int) (24 * density);
        addView(closeMark, new LayoutParams(mark, mark));
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToWindow()) {
                    // Success is never followed by onADExposure here, while the real view reports
                    // exposure once it is shown.
                    listener.onRenderSuccess(NativeExpressADView.this);
                } else {
                    listener.onRenderFail(NativeExpressADView.this);
                }
            }
        });
    }

    public BoundData getBoundData() {
        // This is always a picture ad here; the real bound data carries the served ad's pattern
        // type, video included.
        return boundData;
    }

    /** Releases the view: pending answers are dropped and the close mark goes. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public static class BoundData {
        private final int adPatternType;

        BoundData(int adPatternType) {
            this.adPatternType = adPatternType;
        }

        public int getAdPatternType() {
            return adPatternType;
        }
    }
}
