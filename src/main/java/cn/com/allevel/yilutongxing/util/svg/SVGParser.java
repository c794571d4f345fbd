/*
 * Holds only an empty private nested Properties class.
 */
package cn.com.allevel.yilutongxing.util.svg;

public class SVGParser {

    private static class Properties {
    }
}
