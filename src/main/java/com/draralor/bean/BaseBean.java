/*
 * Mutable holder for one list row; each field has a getter and setter, so type, data and flag can
 * all change after construction.
 */
package com.draralor.bean;

/**
 * 列表项: an item of a multi-type list. type picks the row layout (or holds a colour / drawable id),
 * data holds the row's content, flag marks the item as selected / shown.
 */
public class BaseBean {
    private int     type;
    private Object  data;
    private boolean flag;

    /**
     * flag starts false here; the three-argument constructor creates an item that begins selected
     * or shown.
     */
    public BaseBean(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public BaseBean(int type, Object data, boolean flag) {
        this.type = type;
        this.data = data;
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
