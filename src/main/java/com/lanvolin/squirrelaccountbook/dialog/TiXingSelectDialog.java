/*
 * Empty BottomSheetDialog subclass whose only constructor is protected.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.support.design.widget.BottomSheetDialog;

public class TiXingSelectDialog extends BottomSheetDialog {
    protected TiXingSelectDialog() {
        super(null);
    }
}
