// Stand-in for the Polyv video SDK's Video (video info parsed from the video host's videojson).
package com.easefun.polyvsdk;

public class Video {

    private String vid;
    private int status;
    private int seed;
    private boolean outflow;
    private boolean timeoutflow;
    private int df_num;

    public String getVid() {
        return vid;
    }

    public int getStatus() {
        return status;
    }

    public int getSeed() {
        return seed;
    }

    public boolean isOutflow() {
        return outflow;
    }

    public boolean isTimeoutFlow() {
        return timeoutflow;
    }

    public int getDfNum() {
        return df_num;
    }

    @Override
    public String toString() {
        return "Video{vid=" + vid + ", status=" + status + ", seed=" + seed + ", outflow=" + outflow
                + ", timeoutflow=" + timeoutflow + ", df_num=" + df_num + "}";
    }
}
