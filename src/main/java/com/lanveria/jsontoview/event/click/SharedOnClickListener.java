/*
 * Shares content chosen by param. AnalysisUtil.get resolves param against the current page data,
 * and the result goes to the Android_Client method picked by a keyword in param.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.client.Android_Client;
import com.lanveria.jsontoview.entity.FBEntity;
import com.lanveria.jsontoview.entity.QQEntity;
import com.lanveria.jsontoview.entity.WXEntity;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.AnalysisUtil;

public class SharedOnClickListener extends BaseOnClickListener {


    @Override
    public void Click(View view) {
        if(param == null || param.trim().equalsIgnoreCase("")){
            return ;
        }

        String currentData = getCurrentData();
        Android_Client android_client = new Android_Client();
        // A null result means nothing is found for param in the current data, so nothing is
        // shared.
        Object object = AnalysisUtil.get(param, currentData);
        if (object==null) {
            return ;
        }

        // Branches are tested in order and the first match wins. contains is case-sensitive, so
        // any lowercase keyword selects a branch. A param matching none shares nothing.
        if ("conf.spec_show.qq".equalsIgnoreCase(param) || param.contains("qq")) {

            QQEntity qqEntity = new QQEntity(object.toString());
            android_client.shareToQQ(qqEntity.type, qqEntity.title, qqEntity.summary, qqEntity.url, qqEntity.image_json);

        }else if ("conf.spec_show.wx".equalsIgnoreCase(param) || param.contains("wx")) {

            WXEntity wxEntity = new WXEntity(object.toString());
            android_client.shareToWX(wxEntity.way,wxEntity.title,wxEntity.image,wxEntity.url);

        }else if ("conf.spec_show.sms".equalsIgnoreCase(param) || param.contains("sms")) {
            // SMS takes the resolved value's text as is, while the other branches parse it into an
            // entity first.
            android_client.shareToMessage(object.toString());

        }else if ("conf.spec_show.fb".equalsIgnoreCase(param) || param.contains("fb")) {
            FBEntity fbEntity = new FBEntity(object.toString());
            android_client.shareToFB(fbEntity.title,fbEntity.contentDes,fbEntity.contentUrl,fbEntity.ImageUrl);

        }


    }

    @Override
    public void setParam(String param) {
        this.param = param;
    }
}
