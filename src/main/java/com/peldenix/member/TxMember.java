/*
 * Member screen that switches among login, register, account info and password change, based on
 * the "type" extra and on whether TxPaySdk.userAccount is set. onCreate picks one of three layouts
 * and binds only that layout's views, so each handler method works only in the layout that owns
 * its views. The login, register and update methods copy the inputs into the String fields and
 * validate them. If they pass, the methods show the loading indicator and start
 * AccountRequestRunnable on a new thread.
 */
package com.peldenix.member;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;

/**
 * CalssName: TxMember
 * <p>
 * Function:
 * 1. 注册
 * 2. 登录
 * 3. 个人信息显示
 * 4. 修改密码
 * 5. 余额获取
 * 6. 退出登录
 * <p>
 */
public class TxMember extends TxBaseActivity {
    SharedPreferences prefs ;
    /**
     * Shared by the login form and the password change layout; the info layout leaves both null.
     */
    public EditText uidInput = null, pwdInput = null;
    private Button loginRegButton = null;
    /**
     * 仅用于注册时显示的布局
     */
    private LinearLayout onlyRegLayout = null;
    private EditText pwdConfirmInput = null, userNameInput = null,
            payPwdInput = null, payPwdConfirmInput = null;

    EditText nowPwdInput = null;

    /**
     * Snapshots of the inputs, taken just before validation; the request thread starts only after
     * they are filled.
     */
    String  uidText = null, nowPwdText = null, pwdText = null,
            userNameText = null, payPwdText = null;
    private String payPwdConfirmText = null, pwdConfirmText = null;

    private LinearLayout userInfoLayout = null;
    private LinearLayout updatePwdLayout = null;
    /**
     * Bound only in the info layout. userView also serves as the marker onRestart uses to tell
     * that this layout is active.
     */
    private TextView userView = null, nickNameView = null, balanceView = null,
            statusView = null;
    TextView policyView = null;
    private CheckBox policyCheckBox = null;
    final MemberHelper memberHelper = new MemberHelper(this);
    /**
     * bundle取出来的信息表明前端是登录，注册，显示用户信息,修改密码
     */
    String mode = "";
    /**
     * 修改密码模式 0-选择、1-修改登录密码、2-修改支付密码
     */
    int pwdMode = 0;
    /**
     * 修改密码时候用来标记是修改什么密码
     */
    private String[] pwdTypeNames = {"", "登录", "支付"};
    private String pwdTypeName = "";
    /**
     * 修改密码选择界面
     */
    private LinearLayout chooseLayout = null;
    /**
     * Hides the loading indicator and toasts each reply, calling onRestart first when what is 1.
     */
    Handler handler = new MemberHandler(this);
    Handler accountHandler = new AccountResultHandler(this);
    private ScrollView scrollView;

    /**
     * Status 1 shows as normal and any other value as frozen. Callers must be in the info layout,
     * because these four views are null elsewhere.
     */
    private void refreshUserInfo() {
        Float userBalance = TxPaySdk.centsToYuan(TxPaySdk.userBalance);
        String status = "正常";
        if (TxPaySdk.userStatus != 1) {
            status = "已冻结";
        }
        userView.setText(TxPaySdk.userAccount);
        nickNameView.setText(TxPaySdk.userNickname);
        balanceView.setText(userBalance + " 元");
        statusView.setText(status);
    }

    /**
     * Finishing after the start means going back from the charge screen does not land here.
     */
    public void charge(View v) {
        startActivity(new Intent(this,TxCoinCharge.class));
        finish();
    }

    /**
     * Shows the loading indicator, then fetches on a new thread so the network call stays off the
     * main thread.
     */
    public void getBalance(View v) {
        TxPaySdk.showLoading(this, null);
        new Thread(new BalanceFetchRunnable(this)).start();
    }


    public void loginReturn(View v) {    //关闭本界面，resultCode为默认值0
        finish();
    }

    /**
     * Result code 1, unlike the 0 left by loginReturn, tells the caller the user logged out so it
     * can refresh.
     */
    public void logout(View v) {
        //清空信息(退出登录)
        TxPaySdk.logout(this, true);
        //刷新父节点界面,并且关闭本视图
        setResult(1, new Intent(this, TxEntrance.class));
        finish();
    }

    /**
     * Requires an intent with a "type" extra; without it getExtras or getString gives null and
     * mode.equals fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取回数据
        Bundle typeBundle = getIntent().getExtras();
        mode = typeBundle.getString("type");

        // Password change needs a logged-in account. With an empty account, mode "updatePwd" skips
        // both of the first branches and reaches the form, where it gets the register layout
        // because it is not "login".
        if (mode.equals("updatePwd") && TxPaySdk.userAccount.length() != 0) {
            setContentView(R.layout.txipay_member_updatepwd);
            scrollView = (ScrollView) findViewById(R.id.scrviewUpdate);
            updatePwdLayout = (LinearLayout) findViewById(R.id.layoutUpdatePwd);
            //修改密码的选择布局
            chooseLayout = (LinearLayout) findViewById(R.id.layoutChooseUpdate);
            pwdInput = (EditText) findViewById(R.id.editTextPwd);
            pwdConfirmInput = (EditText) findViewById(R.id.editTextPwdConfirm);
            nowPwdInput = (EditText) findViewById(R.id.editTextNowPwd);

            // The edit page starts hidden; setLoginPwd or setPayPwd shows it and hides the choice
            // page.
            updatePwdLayout.setVisibility(View.GONE);
        } else if (!TxPaySdk.userAccount.equals("")) {
            setContentView(R.layout.txipay_member_info);
            userInfoLayout = (LinearLayout) findViewById(R.id.layoutUserInfo);
            userInfoLayout.setVisibility(View.VISIBLE);
            nickNameView = (TextView) findViewById(R.id.textUserNickName);
            balanceView = (TextView) findViewById(R.id.textUserBalance);
            statusView = (TextView) findViewById(R.id.textUserStatus);
            userView = (TextView) findViewById(R.id.textUser);
            // Only showInfo fills the views now; any other mode here leaves them blank until
            // onRestart runs.
            if (mode.equals("showInfo")) {
                refreshUserInfo();
            }
        } else {
            setContentView(R.layout.txipay_member);
            policyCheckBox = (CheckBox) findViewById(R.id.checkboxPolicy);
            uidInput = (EditText) findViewById(R.id.editTextUid);
            pwdInput = (EditText) findViewById(R.id.editTextPwd);
            policyView = (TextView) findViewById(R.id.textUserPolicy);

            //注册页面服务与条款
            policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            policyView.setOnTouchListener(new PolicyTouchListener(this));

            pwdConfirmInput = (EditText) findViewById(R.id.editTextPwdConfirm);
            userNameInput = (EditText) findViewById(R.id.editTextUserName);
            payPwdInput = (EditText) findViewById(R.id.editTextUserPaypwd);
            payPwdConfirmInput = (EditText) findViewById(R.id.editTextUserPaypwdcf);
            loginRegButton = (Button) findViewById(R.id.buttonLoginReg);
            onlyRegLayout = (LinearLayout) findViewById(R.id.layoutOnlyReg);

            // Any mode other than "login", including "reg", shows the register fields and wires
            // the button to MemberActionClickListener.
            if (mode.equals("login")) { //如果是登录模式，隐藏注册信息
                onlyRegLayout.setVisibility(View.GONE);
                loginRegButton.setText(getString(R.string.txipay_btn_user_login));
                loginRegButton.setOnClickListener(new LoginClickListener(this));
            } else {
                onlyRegLayout.setVisibility(View.VISIBLE);
                loginRegButton.setText(getString(R.string.txipay_btn_user_reg));
                loginRegButton.setOnClickListener(new MemberActionClickListener(this));
            }
        }
    }

    /**
     * On the first back press while editing a password, this returns to the choice page instead of
     * closing. Repeats of a held key and all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!(pwdMode > 0)) {
                return super.onKeyDown(keyCode, event);
            } else {
                chooseLayout.setVisibility(View.VISIBLE);
                updatePwdLayout.setVisibility(View.GONE);
                pwdMode = 0;// 恢复默认值
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MemberHandler also calls this directly on what 1. The userView check skips the refresh
     * outside the info layout.
     */
    @Override
    public void onRestart() {
        if (userView != null) refreshUserInfo();
        super.onRestart();
    }

    /**
     * pwdMode must be set before resetPwdInputs, which reads it to choose the password name.
     */
    public void setLoginPwd(View v) {
        pwdMode = 1;
        resetPwdInputs();
    }

    public void setPayPwd(View v) {
        pwdMode = 2;
        resetPwdInputs();
    }

    /**
     * 重新初始化输入框及提示
     */
    private void resetPwdInputs() {
        // Example: after setPayPwd, pwdMode 2 picks "支付", so both hints ask for the pay password.
        // This works only in the password change layout, where these views are bound.
        pwdTypeName = pwdTypeNames[pwdMode];
        chooseLayout.setVisibility(View.GONE);
        updatePwdLayout.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
        //清空条目
        nowPwdInput.setText(""); pwdInput.setText(""); pwdConfirmInput.setText("");
        nowPwdInput.setHint("请填写您当前的" + pwdTypeName + "密码");
        pwdInput.setHint("请填写您要设置的" + pwdTypeName + "密码");

    }
    /**
     * Same result as the back key on the edit page: choice page shown, edit page hidden, mode back
     * to 0.
     */
    public void updateReturn(View v) {
        chooseLayout.setVisibility(View.VISIBLE);
        updatePwdLayout.setVisibility(View.GONE);
        pwdMode = 0;// 恢复默认值
    }

    void onPasswordUpdated() {
        updateReturn(null);
    }
    /***********************************************************
     * 账号注册、登录验证
     ***********************************************************/
    public void userLogin() {
        // The account pattern needs a letter followed by 5 to 23 letters, digits or underscores, 6
        // to 24 characters in all. "a_1234" passes, while "1abcde" fails on its first character.
        uidText = uidInput.getText().toString();
        pwdText = pwdInput.getText().toString();
        //账号和密码格式
        if (!uidText.matches("[a-zA-Z]{1}[a-zA-Z0-9_]{5,23}")) {
            TxPaySdk.showMessageDialog(this, "账号格式不对！长度是6-24位。以字母开头，字母、数字、下划线自由组合", null);
        } else if (!pwdText.matches("[\\S\\s]{6,20}")) {
            TxPaySdk.showMessageDialog(this, "密码格式不对！长度是6-20位的任意字符。", null);
        } else {
            // Reached only when both formats pass; the request then runs on its own thread.
            TxPaySdk.showLoading(this, null);
            new Thread(new AccountRequestRunnable(this)).start();
        }
    }
    /**
     * Length rules follow pwdMode: 6 to 20 characters for the login password and 8 to 20 for the
     * pay password. They apply to both the current and the new value.
     */
    public void userUpdatePwd(View v) {
        pwdText = pwdInput.getText().toString();
        pwdConfirmText = pwdConfirmInput.getText().toString();
        nowPwdText = nowPwdInput.getText().toString();
        //注意修改登录密码和支付密码的代码两个地方
        if (pwdMode == 1) {
            if (!nowPwdText.matches("[\\S\\s]{6,20}")) {
                TxPaySdk.showMessageDialog(this, "您输入的当前密码格式不对！长度是6-20位的任意字符。", null);
                return;
            }
            if (!pwdText.matches("[\\S\\s]{6,20}")) {
                TxPaySdk.showMessageDialog(this, "您要设置的密码格式不对！长度是6-20位的任意字符。", null);
                return;
            }
        } else if (pwdMode == 2) {
            if (!nowPwdText.matches("[\\S\\s]{8,20}")) {
                TxPaySdk.showMessageDialog(this, "您输入的当前支付密码格式不对！长度是8-20位的任意字符。", null);
                return;
            }
            if (!pwdText.matches("[\\S\\s]{8,20}")) {
                TxPaySdk.showMessageDialog(this, "您要设置的支付密码格式不对！长度是8-20位的任意字符", null);
                return;
            }
        }
        // After the length checks, the new password must match its confirmation and differ from
        // the current one; only then does the request start.
        if (!pwdConfirmText.equals(pwdText)) {
            TxPaySdk.showMessageDialog(this, "两次支付密码输入不一致", null);
        } else if (nowPwdText.equals(pwdText)) {
            TxPaySdk.showMessageDialog(this, "你要设置的新密码不能和当前密码一样", null);
        } else {
            TxPaySdk.showLoading(this, null);
            new Thread(new AccountRequestRunnable(this)).start();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: account, password, its
     * confirmation, pay password length and confirmation, nickname, and then the terms checkbox.
     */
    public final void userRegister() {
        uidText = uidInput.getText().toString();
        pwdText = pwdInput.getText().toString();
        pwdConfirmText = pwdConfirmInput.getText().toString();
        userNameText = userNameInput.getText().toString();
        //绑定支付密码信息
        payPwdText = payPwdInput.getText().toString();
        payPwdConfirmText = payPwdConfirmInput.getText().toString();

        //账号和密码格式
        if (!uidText.matches("[a-zA-Z]{1}[a-zA-Z0-9_]{5,23}")) {
            TxPaySdk.showMessageDialog(this, "账号格式不对！长度是6-24位。以字母开头，字母、数字、下划线自由组合", null);
        } else if (!pwdText.matches("[\\S\\s]{6,20}")) {
            TxPaySdk.showMessageDialog(this, "密码格式不对！长度是6-20位的任意字符。", null);
        } else if (!pwdConfirmText.equals(pwdText)) {
            TxPaySdk.showMessageDialog(this, "两次密码输入不一致", null);
        } else if (!payPwdText.matches("[\\S\\s]{8,20}")) {
            TxPaySdk.showMessageDialog(this, "支付密码格式不对！长度是8-20位的任意字符", null);
        } else if (!payPwdText.equals(payPwdConfirmText)) {
            TxPaySdk.showMessageDialog(this, "两次支付密码输入不一致", null);
        } else if (mode.equals("reg") && (userNameText.length() < 2 || userNameText.length() > 20)) {
            TxPaySdk.showMessageDialog(this, "用户昵称格式有误", null);
        }
        else if (!policyCheckBox.isChecked()) {
            TxPaySdk.showMessageDialog(this, "请先阅读并同意相关服务条款",null);
        }else {
            TxPaySdk.showLoading(this, null);
            new Thread(new AccountRequestRunnable(this)).start();
        }
    }

}
