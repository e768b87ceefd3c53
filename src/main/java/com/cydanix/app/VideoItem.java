/*
 * Data holder that ApiClient.parse fills. Text fields are null when the API gives nothing, while
 * id and tid are empty strings instead.
 */
package com.cydanix.app;

import java.util.ArrayList;

/** 影片条目：列表卡片与详情页共用 */
public class VideoItem {
    public String id;
    public String tid;
    public String name;
    public String pic;
    public String note;
    public String type;
    public String year;
    public String area;
    public String lang;
    public String director;
    public String actor;
    public String des;
    /**
     * Episodes of all play sources in one flat list, told apart by flag.
     */
    public ArrayList<Episode> episodes = new ArrayList<>();

    /** 一集：名称、地址与所属播放源 */
    public static class Episode {
        public String name;
        public String url;
        public String flag;
    }
}
