/*
 * Plain bean holding an item count, a vote count, a share background string and a time string.
 * Each is stored and returned as given, with no checks.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

public class Garden extends Base {

    private int itemCount;
    private String shareBackground;

    public int getItemCount() {
        return itemCount;
    }

    public String getShareBackground() {
        return shareBackground;
    }

    public String getTime() {
        return time;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setShareBackground(String shareBackground) {
        this.shareBackground = shareBackground;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * time is kept as a String rather than a long timestamp, so it is stored and returned as
     * received, with no parsing.
     */
    private String time;
    private int voteCount;
}
