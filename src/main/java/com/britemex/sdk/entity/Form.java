/*
 * Holds the paging parameters for a list request. One constructor pages by page number and the
 * other pages from a starting item id. listVersion is set only through its setter.
 */
package com.britemex.sdk.entity;

public class Form {

    private int pageIndex;
    private int pageSize;
    private String listVersion;
    private String indexItemId;

    /**
     * Page-number paging: indexItemId and listVersion stay null.
     */
    public Form(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    /**
     * Item-anchored paging: pageIndex stays 0 and listVersion stays null, so the two modes differ
     * by which of pageIndex and indexItemId is set.
     */
    public Form(int pageSize, String indexItemId) {
        this.pageSize = pageSize;
        this.indexItemId = indexItemId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getListVersion() {
        return listVersion;
    }

    public void setListVersion(String listVersion) {
        this.listVersion = listVersion;
    }

    public String getIndexItemId() {
        return indexItemId;
    }

    public void setIndexItemId(String indexItemId) {
        this.indexItemId = indexItemId;
    }

    /**
     * String fields are wrapped in single quotes, so an unset listVersion prints as 'null'.
     */
    @Override
    public String toString() {
        return "Form{" +
                "pageIndex=" + pageIndex +
                ", pageSize=" + pageSize +
                ", listVersion='" + listVersion + '\'' +
                ", indexItemId='" + indexItemId + '\'' +
                '}';
    }
}
