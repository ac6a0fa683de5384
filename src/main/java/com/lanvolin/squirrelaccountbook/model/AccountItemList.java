/*
 * Wraps a list of AccountItem so the whole list can be passed as one Serializable object; setList
 * keeps the reference it is given.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;
import java.util.List;

/**
 * AccountItem 列表的包装对象
 */
public class AccountItemList implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<AccountItem> list;

    public List<AccountItem> getList() {
        return list;
    }

    public void setList(List<AccountItem> list3) {
        this.list = list3;
    }


}
