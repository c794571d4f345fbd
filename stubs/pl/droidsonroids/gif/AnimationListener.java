// Stand-in for the GIF library's loop listener (the served library needs native code that cannot load here).
package pl.droidsonroids.gif;

public interface AnimationListener {

    /** Called after each loop; loopNumber counts from 0. */
    void onAnimationCompleted(int loopNumber);
}
