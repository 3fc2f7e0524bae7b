package com.caldefen.sjjsh.bean;

/** User detail answer; data is null for an unknown token. Java, as callers read data both ways. */
public class UserDetailBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String avatar;
        public String nickname;
        public String mobile;
        public int upfile_num;
        public int upimg_num;
        public int upvideo_num;
        public boolean member;
        public int member_num;
        public int remain_num;
    }
}
