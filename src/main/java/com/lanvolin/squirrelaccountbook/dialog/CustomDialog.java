/*
 * Builds a two-button message dialog from the custom_dialog layout. Callers set the message,
 * button texts and listeners on the builder, then call create, which inflates the layout, fills in
 * or hides each part, and returns a dialog that is not yet shown. A button whose text was never
 * set is hidden with GONE. The returned dialog cannot be cancelled, so closing it is left to the
 * button listeners.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class CustomDialog extends Dialog {

    /**
     * theme is the style resource passed through to Dialog; create always uses R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the settings until create is called. Each setter returns the builder for chaining, and
     * each create call builds a new dialog from the current settings.
     */
    public static class CustomDialogBuilder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private String message;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private View customView;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Passing null text hides this button in create, even if a listener is given.
         */
        public CustomDialogBuilder setPositiveButton(final String positiveText, final DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(final String negativeText, final DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = layoutInflater.inflate(R.layout.custom_dialog, null);
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // With text but no listener, the button is visible but clicks do nothing. Nothing
                // here dismisses the dialog, so a listener that should close it must call dismiss
                // on the DialogInterface it receives.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener gets this dialog and Dialog.BUTTON1 as its which
                            // argument, while the negative button passes BUTTON2. One listener can
                            // therefore serve both buttons by checking which.
                            positiveListener.onClick(dialog, Dialog.BUTTON1);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, Dialog.BUTTON2);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // When message is null, the message view keeps whatever text the layout defines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                // 没用过
            }

            dialog.setContentView(layout);
            // Not cancelable, so the back key is ignored and Dialog also refuses to cancel on an
            // outside touch.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
