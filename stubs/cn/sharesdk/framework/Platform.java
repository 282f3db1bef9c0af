package cn.sharesdk.framework;

// SKELETON: to be written (issue 8).
public class Platform {
    public static final int SHARE_TEXT = 1, SHARE_IMAGE = 2, SHARE_WEBPAGE = 4;
    public String getName() { return null; }
    public boolean isClientValid() { return false; }
    public void setPlatformActionListener(PlatformActionListener l) { }
    public void share(ShareParams sp) { }
    public static class ShareParams {
        public void setText(String s) { }
        public void setTitle(String s) { }
        public void setTitleUrl(String s) { }
        public void setUrl(String s) { }
        public void setImagePath(String s) { }
        public void setImageUrl(String s) { }
        public void setShareType(int t) { }
    }
}
