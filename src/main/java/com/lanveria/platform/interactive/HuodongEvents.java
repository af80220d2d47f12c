/*
 * Singleton that forwards event-list, web-jump and one-step jump requests to EventsController;
 * only eventJump first resolves its key to a payload through PublicEvent.getParam.
 */
package com.lanveria.platform.interactive;

import com.lanveria.events.EventsController;

public class HuodongEvents {
    private static HuodongEvents mEvent;
    public static HuodongEvents getInstance(){
        if(mEvent == null){
            mEvent = new HuodongEvents();
        }
        return mEvent;
    }
    /*活动跳转*/
    public void jumpWeb(String id){
        EventsController.getInstance().loadEvent(id);
    }
    /*获取活动列表*/
    public void getEventsData(){
        EventsController.getInstance().getEventsData();
    }
    /*一键跳转活动*/
    public void eventJump(String param){
        String datas = PublicEvent.getInstance().getParam(param);
        EventsController.getInstance().eventJump(datas);
    }
}
