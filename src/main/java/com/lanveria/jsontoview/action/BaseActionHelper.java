/*
 * Turns one parsed BaseAction into a listener and attaches it to a view. The action's name selects
 * the listener class. Optional param, callback and anim values are copied onto that listener. The
 * listener is then registered as a checked-change or click listener, depending on the name and
 * view type, and stored on the view as a tag.
 */
package com.lanveria.jsontoview.action;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lanveria.R;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.event.click.ActOnClickListener;
import com.lanveria.jsontoview.event.click.CloseActivityOnClickListener;
import com.lanveria.jsontoview.event.click.DialogOnClickListener;
import com.lanveria.jsontoview.event.click.DialogSubmitOnClickListener;
import com.lanveria.jsontoview.event.click.DismissDialogOnClickListener;
import com.lanveria.jsontoview.event.click.DownLoadOnClickListener;
import com.lanveria.jsontoview.event.click.GoBackOnClickListener;
import com.lanveria.jsontoview.event.click.GoToOnClickListener;
import com.lanveria.jsontoview.event.click.HandleOnClickListener;
import com.lanveria.jsontoview.event.click.LuckOnClickListener;
import com.lanveria.jsontoview.event.click.NewViewOnClickListener;
import com.lanveria.jsontoview.event.click.SharedOnClickListener;
import com.lanveria.jsontoview.event.click.SubmitOnClickListener;
import com.lanveria.jsontoview.event.click.ToggleOnClickListener;
import com.lanveria.jsontoview.event.select.ChooesCheckedListener;
import com.lanveria.jsontoview.event.select.SelectListener;

/**
 * 类的基础功能 bosn事件设置
 */
public class BaseActionHelper {

    private static final String TAG = "BaseActionHelper";

    /**
     * Some names share a class: NEW and NEW_VIEW, HAND_VIEW and HAND, DIALOG and SHOW_DIALOG. A
     * name with no case leaves mListener null, so nothing is attached. A null name throws
     * NullPointerException from the enum switch.
     */
    public static void applyAction(View view, BaseAction baseAction) {
        BaseActionListener mListener = null;
        switch (baseAction.name) {
            case NEW:
            case NEW_VIEW:
                mListener = new NewViewOnClickListener();
                break;
            case COLSE:
                mListener = new CloseActivityOnClickListener();
                break;
            case DIALOG:
                mListener = new DialogOnClickListener();
                break;
            case HAND_VIEW:
                mListener = new HandleOnClickListener();
                break;
            case GOTO:
                mListener = new GoToOnClickListener();
                break;
            case CHOOSE:
                mListener = new ChooesCheckedListener();
                break;
            case ENTER:
                mListener = new ActOnClickListener();
                break;
            case SUBMIT:
                mListener = new DialogSubmitOnClickListener();
                break;
            case SUB:
                mListener = new SubmitOnClickListener();
                break;
            case TOGGLE:
                mListener = new ToggleOnClickListener();
                break;
            case DOWNLOAD:
                mListener = new DownLoadOnClickListener();
                break;
            case DISMISS:
                mListener = new DismissDialogOnClickListener();
                break;
            case SELECT:
                mListener = new SelectListener();
                break;
            case LOTTERY:
                mListener = new LuckOnClickListener();
                break;
            case GOBACK:
                mListener = new GoBackOnClickListener();
                break;
            case HAND:
                mListener = new HandleOnClickListener();
                break;
            case SHOW_DIALOG:
                mListener = new DialogOnClickListener();
                break;
            case SHARED:
                mListener = new SharedOnClickListener();
                break;
        }

        if (mListener != null) {
            if (baseAction.param != null) {
                mListener.setParam(baseAction.param);
            }

            // A callback is set only when call is not NO_VALID, and its value comes from
            // getCallBase.
            if (BaseAction.CALL.NO_VALID != baseAction.call) {
                mListener.setCallBack(getCallBase(baseAction.call));
            }

            if (baseAction.anim != null) {
                mListener.setAnim(baseAction.anim);
            }

            // SELECT attaches only to a CompoundButton and CHOOSE only to a RadioGroup; other view
            // types get no listener but are still tagged. Each cast throws ClassCastException if
            // the chosen listener class lacks that interface.
            if (baseAction.name == BaseAction.NAME.SELECT) {
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mListener);
                }
            } else if (baseAction.name == BaseAction.NAME.CHOOSE) {
                if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) mListener);
                }
            } else {
                // All other names are wired as click listeners, so their listener classes must
                // implement View.OnClickListener.
                view.setOnClickListener((View.OnClickListener) mListener);
            }
            // The key is an app resource id, as View.setTag(int, Object) requires. Code holding
            // only the view can read the listener back with the same key.
            view.setTag(R.attr.actionBarTabBarStyle, mListener);

        }
    }

    public static BaseActionListener.CallBack getCallBase(BaseAction.CALL call) {
        switch (call) {
        }
        return null;
    }


}
