/*
 * Spins a prize wheel for a click. Param is split into a dialog layout URL, a request URL and a
 * view tag, the pointer view is found by that tag, and the draw is fetched on the shared thread
 * pool. The response comes back to handler as message 1, which either shows the result dialog at
 * once for a negative status or calls start to rotate the pointer. When the rotation ends, the
 * animation listener posts message 2 and the handler shows the dialog from the kept response.
 */
package com.lanveria.jsontoview.event.click;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckOnClickListener extends BaseOnClickListener {
    private static final String TAG = "LuckOnClickListener";
    private static final long ONE_WHEEL_TIME = 500;//每一圈的时长
    /**
     * Running total of degrees turned, kept across spins so each rotation begins where the last
     * stopped; start reads startDegree % 360 to find the current sector.
     */
    private int startDegree = 0;

    boolean isStart = false;
    String jsonDialogViewUrl = null;
    private View view;
    private View point ;
    BaseActionListener.CallBack back ;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the listener, so
     * results posted from the pool thread are handled on that thread.
     */
    private Handler handler = new Handler() {
        // Keeps the last message-1 response; message 2 has no payload and reuses it for the dialog
        // shown after the spin.
        String data = null;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String response = msg.obj.toString();
                    if (response != null) {
                        data = response;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Missing keys read as 0, and count 0 makes start return without
                            // animating, so no dialog follows either.
                            int index = jsonObject.optInt("index", 0);
                            int count = jsonObject.optInt("count" , 0);
                            int status = jsonObject.optInt("status");

                            // Any negative status skips the spin and shows the dialog at once with
                            // the response as its data; a missing status reads as 0 and spins.
                            if(status == -10000 || status== -10001 || status < 0){
                                new ViewUtil().createView_Data(context , jsonDialogViewUrl , data , DialogViewHolder.class ,new ViewUtil.LoadViewOnListener() {
                                    public void loadSuccess(ViewUtil viewUtil , View rootView  , HashMap<String, View> viewMap) {
                                        LanveriaDialog dialog = new LanveriaDialog(context, rootView,viewMap);
                                        dialog.show();
                                        dialog.setCallBack(back);
                                    };

                                    @Override
                                    public void loadFailure(String info) {}
                                });
                                return;
                            }
                            if (point != null) {
                                start(point, index , count);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                case 2:
                    new ViewUtil().createView_Data(context , jsonDialogViewUrl , data , DialogViewHolder.class ,new ViewUtil.LoadViewOnListener() {
                        public void loadSuccess(ViewUtil viewUtil , View rootView , HashMap<String, View> viewMap) {
                            LanveriaDialog dialog = new LanveriaDialog(context, rootView,viewMap);
                            dialog.show();
                            dialog.setCallBack(back);
                        };
                        @Override
                        public void loadFailure(String info) {
                        }
                    });
                    break;
            }
        }
    };


    @Override
    public void Click(final View view) {
        this.view = view;
        if (param == null) {
            return;
        }
        if (isStart)
            return;

        String strs = param;
        // Expected form is layout|requestUrl|pointerTag; a missing part throws inside the empty
        // catch, leaving url or tag null, so no request is sent.
        String[] strss = strs.split("\\|");
        String url = null;
        String tag = null;
        try {
            jsonDialogViewUrl = strss[0];
            url = strss[1];
            tag = strss[2];
        } catch (Exception e) {}
        //点击转轮
        View rootView = view.getRootView();
        if (rootView!=null && tag!=null) {
            point = rootView.findViewWithTag(tag) ;
        }

        String submit = Config.get_submit(url, null);
        L.i("抽奖地址："+submit);
        if (url != null && point != null) {
            Runnable runnable = new NetWrokRunnable(submit, new NetworkCallBack() {
                @Override
                public void loadJsonDataSuccess(String data) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = data;
                    handler.sendMessage(message);
                }

                @Override
                public void loadJsonDataFailure() {
                    // A failed request goes to StaticParameter.handler as message 3 with the
                    // network-error text, and the wheel never starts.
                    Message message = StaticParameter.handler.obtainMessage();
                    message.what = 3;
                    message.obj = StaticParameter.network_error_toast;
                    StaticParameter.handler.sendMessage(message);
                }
            });
            ThreadPoolFactory.getThreadPool().execute(runnable);
        }
    }

	@Override
	public void setCallBack(BaseActionListener.CallBack callBack) {
		this.back = callBack ;
		super.setCallBack(callBack);
	}
    
    @Override
    public void setParam(String param) {
        this.param = param ;
    }

    /**
     * Stops the pointer on sector index of count equal sectors. With count 8 (45° each),
     * startDegree 90 and index 5, the pointer is on sector 2 and steps 3 sectors, so lastAngle is
     * 135. With 6 turns, degree is 2295, the animation runs 90→2385, and 2385 % 360 = 225 is
     * sector 5.
     */
    public void start(View pointer , int index , int count) {
        if(count <= 0){
            return ;
        }
        int angle = 360 / count;
        int[] circleCounts = new int[] { 5, 6, 7, 8 };
        //计算每个区域的开始角度
        int[] startAngles = new int[count];
        for (int i = 0; i < startAngles.length; i++){
            startAngles[i] = i * angle;
        }
        //计算需要转动的次数
        int circleCount = circleCounts[(int) (Math.random() * 4)];
        //计算开始的角度，原位置不动
        int startAngle = startDegree % 360 ;
        startAngle = startAngle / angle;
        // Sectors to move forward, wrapping past zero: count 8, current 6, index 2 gives 8 - 6 + 2
        // = 4. With index in 0..count-1 the result stays below count, as startAngles needs.
        if(startAngle > index){
            startAngle = count - startAngle;
            startAngle += index;
        }else{
            if(startAngle <= index){
                startAngle = index - startAngle;
            }
        }
        //计算最后所在的角度
        int lastAngle = startAngles[startAngle];
        //转动的角度=圈数*360+指针位置
        int degree = circleCount * 360 + lastAngle;
        //设定旋转动画
        RotateAnimation animation = new RotateAnimation(startDegree, startDegree + degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startDegree += degree;
        // lastAngle is under 360, so the division adds 0 and the duration is circleCount × 500 ms,
        // e.g. 3000 ms for 6 turns.
        animation.setDuration((circleCount + lastAngle / 360) * ONE_WHEEL_TIME);
        // A view animation never changes the view's own rotation, so without fill-after the
        // pointer would snap back while startDegree assumes it rests at the end angle.
        animation.setFillAfter(true);//保持位置状态不变
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(al);
        pointer.startAnimation(animation);
    }

    private Animation.AnimationListener al = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isStart = true;
            if (point != null) {
                // Disables the clicked view for the spin; onAnimationEnd enables it again.
                view.setEnabled(false);
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            isStart = false;
            if (point != null) {
                view.setEnabled(true);
            }
            // Now that the pointer has stopped, message 2 makes handler show the result dialog.
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    };
}
