// Stand-in for the cocos2d-x Java-to-JavaScript bridge (native in the engine, which cannot load here).
// evalString records each script it is asked to run in EVALUATED, which tests read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** Every script passed to evalString, in call order. Tests may read and clear it. */
    public static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        EVALUATED.add(value);
        return 1;
    }
}
