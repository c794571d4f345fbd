package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * The answer to a successful vote; nothing in it is read.
 */
public class VoteData extends Base {
}
