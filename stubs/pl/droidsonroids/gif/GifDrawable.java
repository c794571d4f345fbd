// Stand-in for the GIF library's drawable (the served library decodes with native code that cannot load here):
// shows the first frame; "playing" runs one loop per LOOP_MILLIS on the main looper and calls the listeners.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends BitmapDrawable implements Animatable {

    /** How long one loop of the animation lasts here. */
    public static final long LOOP_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private int loopCount = 0;
    private int loopsDone = 0;
    private boolean running = false;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int loopNumber = loopsDone++;
            if (loopCount != 0 && loopsDone >= loopCount) {
                running = false;
            } else if (loopCount != 0 || !listeners.isEmpty()) {
                handler.postDelayed(this, LOOP_MILLIS);
            }
            for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    };

    /** Like the library, the animation starts playing as soon as it is decoded. */
    public GifDrawable(InputStream stream) throws IOException {
        super(decode(stream));
        start();
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("no GIF stream");
        }
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    /** 0 loops forever; n stops after n loops. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Back to the first frame; seeking to 0 also restarts the loop count. */
    public void seekTo(int position) {
        if (position == 0) {
            loopsDone = 0;
        }
    }

    @Override
    public void start() {
        if (loopCount != 0 && loopsDone >= loopCount) {
            loopsDone = 0;
        }
        running = true;
        handler.removeCallbacks(loopEnd);
        handler.postDelayed(loopEnd, LOOP_MILLIS);
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
