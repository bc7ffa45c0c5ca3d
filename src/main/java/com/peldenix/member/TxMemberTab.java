/*
 * Tab container that hosts TxMember activities, one per tab, each told its mode through the "type"
 * extra. The tab set depends on TxPaySdk.userAccount at creation: login and register when it is
 * empty, account info and password change otherwise. The first tab is selected on start.
 */
package com.peldenix.member;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

/**
 * CalssName: TxMemberTab
 * <p>
 * Function:
 * 1.用户未登录，显示两个标签页{登录、注册}
 * 2.用户已登录，显示两个标签页{账户信息、修改密码}
 * <p>
 */

public class TxMemberTab extends ActivityGroup {
    //选定tabLayout管理器
    public TabHost tabHost;
    //标签页的灌入
    private void addTab(String name, int drawable, Intent intent) {
        // The tab name serves as both the tag and the label; the four names used here are
        // distinct, as tags should be.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(name);
        View tabTop = LayoutInflater.from(this).inflate(R.layout.txipay_member_tabtop, null);
        TextView tvName = (TextView) tabTop.findViewById(R.id.tv_tab);
        ImageView imageTab = (ImageView) tabTop.findViewById(R.id.memberLogo);
        tvName.setText(name);
        imageTab.setImageResource(drawable);
        // setContent with an Intent runs the activity inside the tab through the local activity
        // manager passed to setup.
        tabHost.addTab(tabSpec.setIndicator(tabTop).setContent(intent));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除窗体默认标题栏
        setContentView(R.layout.txipay_member_tab);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup(this.getLocalActivityManager());
        //登录情况
        if (TxPaySdk.userAccount.equals("")) {
            addTab("会员登录", R.drawable.txipay_ico_login, new Intent(this, TxMember.class).putExtra("type", "login"));
            addTab("免费注册", R.drawable.txipay_ico_register, new Intent(this, TxMember.class).putExtra("type", "reg"));
        } else {
            addTab("账号信息", R.drawable.txipay_ico_information, new Intent(this, TxMember.class).putExtra("type", "showInfo"));
            addTab("修改密码", R.drawable.txipay_ico_password, new Intent(this, TxMember.class).putExtra("type", "updatePwd"));
        }
        tabHost.setCurrentTab(0);
    }
}
