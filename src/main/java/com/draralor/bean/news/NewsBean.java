/*
 * Holds one news item for display as plain values fixed in the constructor, with no setters.
 */
package com.draralor.bean.news;

/**
 * 公众号图文消息: one news item of the WeChat material list (title, author, article url,
 * thumbnail url and create time in seconds).
 */
public class NewsBean {
    private String title;// 标题
    private String author;// 作者
    private String url;// 文章地址
    private String thumbUrl;// 封面图片地址
    /**
     * Stored in seconds, while java.util.Date and System.currentTimeMillis work in milliseconds,
     * so multiply by 1000 first; 1000 s becomes 1 000 000 ms.
     */
    private long   updates;// 发布时间(秒)

    public NewsBean(String title, String author, String url, String thumbUrl, long updates) {
        this.title = title;
        this.author = author;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.updates = updates;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getUpdates() {
        return updates;
    }

    /**
     * Used for logging; prints every field, including both links.
     */
    @Override
    public String toString() {
        return "NewsBean{" +
                "title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", updates=" + updates +
                '}';
    }
}
