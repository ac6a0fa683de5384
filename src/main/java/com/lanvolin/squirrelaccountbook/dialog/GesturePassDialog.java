/*
 * Shows a full-screen, non-cancelable pattern lock that must be passed before it closes.
 * onCreateView inflates the layout, binds the views and a PatternPreferences checker, then
 * attaches a listener that checks each finished pattern with checkPattern. A result of 1 sets
 * GesturePassActivity.gestureState to 0 and dismisses; a result of 0 marks the pattern wrong,
 * clears it and shows a toast, and the fifth wrong try reveals a link to the login screen. The
 * static shown flag is raised in show and lowered in dismiss, so other code can tell whether the
 * dialog is up.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;

import java.util.List;

public class GesturePassDialog extends DialogFragment
{
    private TextView hintView;
    private TextView forgotView;
    private LockPatternView patternView;
    private PatternPreferences patternChecker;
    public static boolean shown = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The frameless style is set before super builds the Dialog, since the style is read when
        // the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.full_dialog1);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_gesturepass, container, false);
        bindViews(view);
        setPatternListener();
        return view;
    }

    private void bindViews(View view)
    {
        hintView = (TextView) view.findViewById(R.id.gesture_tv_hint);
        forgotView = (TextView) view.findViewById(R.id.gesture_tv_fp);
        patternView = (LockPatternView) view.findViewById(R.id.lpv_lock);

        patternChecker = new PatternPreferences(getActivity());

        // 初始化 提示
        hintView.setText("请输入手势密码");
        // Back presses and outside taps cannot close it, so the only ways out are a correct
        // pattern or the forgot-password path.
        setCancelable(false);
    }

    private void setPatternListener()
    {
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener()
        {
            // Counts wrong patterns for this listener only; the new listener made in each
            // onCreateView starts again at 0.
            private int wrongCount = 0 ;
            @Override
            public void onPatternStart()
            {
            }

            @Override
            public void onPatternCleared()
            {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.PatternCell> pattern)
            {
                // Only results 1 and 0 are acted on; any other value leaves the view and the count
                // unchanged.
                final int result = patternChecker.checkPattern(pattern);
                if (result == 1)
                {
                    GesturePassActivity.gestureState = 0 ;
                    dismiss();
                }
                else if (result == 0)
                {
                    wrongCount++ ;
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.clearPattern();
                    Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_LONG).show();
                    // The equality test wires the forgot link once, on the fifth wrong try; later
                    // wrong tries keep counting while the link stays visible.
                    if(wrongCount == 5)
                    {
                        forgotView.setVisibility(View.VISIBLE);
                        forgotView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                CommonUtils.showConfirmDialog(getActivity() , "您是否忘记了手势密码？试试常规登录吧，登录验证成功可自动清除手势密码。", "确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();

                                        // Closes the confirm dialog and then this dialog, which
                                        // also clears shown, before opening LoginActivity with the
                                        // type extra set to 1.
                                        dismiss();

                                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                                .putExtra("type", 1);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern)
            {

            }
        });
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        shown = true ;
        return super.show(transaction, tag);
    }

    @Override
    public void dismiss()
    {
        shown = false ;
        super.dismiss();
    }
}
