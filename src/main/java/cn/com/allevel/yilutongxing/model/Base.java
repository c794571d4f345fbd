/*
 * Common supertype that makes every subclass Java-serializable; it declares no members of its own.
 */
package cn.com.allevel.yilutongxing.model;

import java.io.Serializable;

public class Base implements Serializable{

}
