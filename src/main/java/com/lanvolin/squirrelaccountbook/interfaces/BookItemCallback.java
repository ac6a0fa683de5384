/*
 * Callback that hands one account book entry to its receiver.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;

// 账本条目回调接口
public interface BookItemCallback {

    void accept(AccountBookInfo book);
}
