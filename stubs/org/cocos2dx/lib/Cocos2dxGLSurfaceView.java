// Stand-in for the cocos2d-x engine's GL view (the engine itself is native and cannot load here).
// A plain GLSurfaceView with no renderer: it only takes the place of the game's surface.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
