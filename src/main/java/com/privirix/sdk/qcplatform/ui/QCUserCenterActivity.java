/*
 * Shows the user center as one window that swaps among four panels (guest, account, bind account,
 * change password). It keeps a stack of earlier panels so the title bar's back arrow can return to
 * them. Layout buttons call the public View-taking methods, and the bind and password forms
 * validate input, show a spinner and pass this activity to QCAccountManager as the callback.
 * Results come back through handleEvent, which moves to the main thread and queues a message for
 * finishHandle; that handler hides the spinner and either closes the activity or moves to another
 * panel.
 */
package com.privirix.sdk.qcplatform.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.sdk.qc.R;
import com.privirix.sdk.qcplatform.QCAccountManager;
import com.privirix.sdk.qcplatform.QCPlatformHandle;
import com.privirix.sdk.qcplatform.QCSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCUserCenterActivity extends Activity implements QCPlatformHandle {
    enum QCUserCenterUIStat { // 用户中心界面类型

        GuestUI,
        AccountUI,
        BindAccount,
        ModifyPwd
    }

    /**
     * Marker put in Message.arg1 for finishHandle. Any other value, such as the 0 sent on failure,
     * only hides the progress dialog.
     */
    private static final int FINISHED = 10;

    RelativeLayout head;
    RelativeLayout guestUI;
    TextView guest_info;
    RelativeLayout accUI;
    TextView acc_info;
    ImageView close_img;
    RelativeLayout bindAccUI;
    RelativeLayout modifyPwdUI;
    TextView title_info;
    ImageView title_back;
    /**
     * Panel shown now. showUI reads it; switchUI, doBackStat and finishHandle change it.
     */
    QCUserCenterUIStat currStat;
    /**
     * Panels left by switchUI, newest on top. While it is empty, the title bar shows the close
     * button instead of the back arrow.
     */
    Stack<QCUserCenterUIStat> statStack;
    ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_qcuser_center);
        initUI();
    }

    /**
     * A quick-login account that is not yet bound starts on the guest panel, and any other account
     * starts on the account panel. The stack starts empty, so the first panel shows the close
     * button. Every view must be looked up before showUI runs, because showUI touches all of them.
     */
    void initUI() {
        this.currStat = QCAccountManager.instance.currIsQuickLogin && !QCAccountManager.instance.currIsBind ?
                QCUserCenterUIStat.GuestUI : QCUserCenterUIStat.AccountUI;
        this.statStack = new Stack<QCUserCenterUIStat>();
        this.head = (RelativeLayout) findViewById(R.id.qc_lu_head);
        this.title_info = (TextView) findViewById(R.id.qc_lu_tv_title_info);
        this.title_back = (ImageView) findViewById(R.id.qc_lu_tv_title_back);
        this.close_img = (ImageView) findViewById(R.id.qc_lu_tv_close_img);
        this.guest_info = (TextView) findViewById(R.id.qc_lu_tx_quicklogin_acc_info);
        this.acc_info = (TextView) findViewById(R.id.qc_lu_tx_acc_info);
        this.guestUI = (RelativeLayout) findViewById(R.id.qc_lu_guest_center);
        this.accUI = (RelativeLayout) findViewById(R.id.qc_lu_user_center);
        this.bindAccUI = (RelativeLayout) findViewById(R.id.qc_lu_bind_account);
        this.modifyPwdUI = (RelativeLayout) findViewById(R.id.qc_lu_modify_pwd);
        // Created once and reused: it is shown before each bind or password request and is not
        // cancelable, so the user waits for the reply.
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(this.getText(R.string.qc_login_ui_waitting_lable));
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        showUI();
    }

    /**
     * Pushes the current panel before changing it, so doBackStat can return to it. For example,
     * going from account to modify password leaves [AccountUI] on the stack.
     */
    void switchUI(QCUserCenterUIStat stat) {
        this.statStack.push(this.currStat);
        this.currStat = stat;
        showUI();
    }

    void showUI() {
        // Exactly one of the four panel layouts becomes visible, matching currStat. The title and,
        // for the two main panels, the account line are then filled in.
        this.guestUI.setVisibility(this.currStat == QCUserCenterUIStat.GuestUI ? View.VISIBLE : View.GONE);
        this.accUI.setVisibility(this.currStat == QCUserCenterUIStat.AccountUI ? View.VISIBLE : View.GONE);
        this.bindAccUI.setVisibility(this.currStat == QCUserCenterUIStat.BindAccount ? View.VISIBLE : View.GONE);
        this.modifyPwdUI.setVisibility(this.currStat == QCUserCenterUIStat.ModifyPwd ? View.VISIBLE : View.GONE);
        this.title_info.setVisibility(View.VISIBLE);
        switch (this.currStat) {
            case GuestUI: {
                this.title_info.setText(R.string.qc_center_ui_stat_guest);
                String format = this.getResources().getString(R.string.qc_center_guest_info_format);
                this.guest_info.setText(String.format(format, QCAccountManager.instance.currAccount));
                break;
            }
            case AccountUI: {
                this.title_info.setText(R.string.qc_center_ui_stat_acc);
                String format = this.getResources().getString(R.string.qc_center_acc_info_format);
                // The bound account name wins when it is non-empty; otherwise the current account
                // is shown.
                String account = (QCAccountManager.instance.currbindAccount != null && QCAccountManager.instance.currbindAccount.length() != 0) ?
                        QCAccountManager.instance.currbindAccount : QCAccountManager.instance.currAccount;
                this.acc_info.setText(String.format(format, account));
                break;
            }
            case BindAccount: {
                this.title_info.setText(R.string.qc_center_ui_stat_bind);
                break;
            }
            case ModifyPwd: {
                this.title_info.setText(R.string.qc_center_ui_stat_modify);
                break;
            }
            default: {
                this.title_info.setText(0);
                break;
            }
        }
        // The back arrow and close button are never shown together: the arrow appears while there
        // is a panel to return to, and the close button appears otherwise.
        if (!this.statStack.empty()) {
            this.title_back.setVisibility(View.VISIBLE);
            this.close_img.setVisibility(View.GONE);
        } else {
            this.title_back.setVisibility(View.GONE);
            this.close_img.setVisibility(View.VISIBLE);
        }
    }

    public void switchToBindAccount(View view) {
        this.switchUI(QCUserCenterUIStat.BindAccount);
    }

    public void switchToModifyPwd(View view) {
        this.switchUI(QCUserCenterUIStat.ModifyPwd);
    }

    public void gotoFanepage(View view) {
        QCAccountManager.instance.GoToFanpage(this);
    }

    /**
     * Builds a plain-text send intent addressed to the support address from resources. The subject
     * format receives "gameID_channel" and the user id. The body lists game id, channel, user id
     * and the four getVersion values, each indented on its own line, and that block is then placed
     * into the body format string.
     */
    public void gotoKeFu(View view) {
        String sendTo = QCSdk.GetStringResource(R.string.qc_mail_send_to);
        String titleFormat = QCSdk.GetStringResource(R.string.qc_mail_title_format);
        String bodyFormat = QCSdk.GetStringResource(R.string.qc_mail_context_format);
        String title = String.format(titleFormat,
                String.format("%s_%s", QCAccountManager.instance.getGameID(), QCAccountManager.instance.getGameChannel()),
                QCAccountManager.instance.getUserID());
        StringBuilder body = new StringBuilder();
        body.append("game_id:").append(QCAccountManager.instance.getGameID()).append("\n");
        body.append("game_channel:").append(QCAccountManager.instance.getGameChannel()).append("\n");
        body.append("id:").append(QCAccountManager.instance.getUserID()).append("\n");
        body.append("version:").append("\n");
        String[] arr = this.getVersion();
        for (String item : arr) {
            body.append("          ").append(item).append("\n");
        }
        body = new StringBuilder(String.format(bodyFormat, body.toString()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(intent);
    }

    /**
     * Returns four strings in fixed order: kernel version, Android release, device model and build
     * display id. The kernel value is the third whitespace-separated word of the first line of
     * /proc/version, so "Linux version 4.14.116 ..." gives "4.14.116". If reading throws
     * IOException, that slot keeps "null" while the other three are still filled.
     */
    public String[] getVersion() {
        String[] version = new String[]{"null", "null", "null", "null"};
        String line = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/version"), 8192);
            line = reader.readLine();
            String[] fields = line.split("\\s+");
            version[0] = fields[2];
            reader.close();
        } catch (IOException e) {
        }
        version[1] = Build.VERSION.RELEASE;// 固件版本
        version[2] = Build.MODEL;// 型号
        version[3] = Build.DISPLAY;// ROM系统版本
        return version;
    }

    public void doLogout(View view) {
        QCAccountManager.instance.Logout();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a message. The two passwords
     * must match, the account must be a non-empty address accepted by isEmail, and the password
     * must be 6 to 16 characters (5 fails, 16 passes). Only then is the spinner shown and the bind
     * request sent with this activity as the callback, so handleEvent receives the result.
     */
    public void doBindAccount(View view) {
        EditText accET = (EditText)findViewById(R.id.qc_lu_et_bind_username);
        EditText pwdET = (EditText)findViewById(R.id.qc_lu_et_bind_password);
        EditText repwdET = (EditText)findViewById(R.id.qc_lu_et_re_bind_password);
        String account = accET.getText().toString();
        String password = pwdET.getText().toString();
        String repassword = repwdET.getText().toString();
        if(!repassword.equals(password)) // 两次密码不一致
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_re_password_error));
            return;
        }
        if(account == null || account.length() == 0 || !isEmail(account)) // 提示输入帐号
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_enter_account));
            return;
        }
        if(password == null || password.length() < 6 || password.length() > 16) // 提示输入密码
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_enter_password));
            return;
        }
        this.progDialog.show();
        QCAccountManager.instance.BindAccount(account, password, this);
    }

    /**
     * Same pattern as doBindAccount. The new passwords must match, then the old and new passwords
     * must each be 6 to 16 characters, and only then are the spinner and request started; the
     * result comes back through handleEvent.
     */
    public void doModifyPwd(View view) {
        EditText oldPwdET = (EditText)findViewById(R.id.qc_lu_et_old_pwd);
        EditText pwdET = (EditText)findViewById(R.id.qc_lu_et_new_password);
        EditText repwdET = (EditText)findViewById(R.id.qc_lu_et_re_new_password);
        String oldPwd = oldPwdET.getText().toString();
        String password = pwdET.getText().toString();
        String repassword = repwdET.getText().toString();
        if(!repassword.equals(password)) // 两次密码不一致
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_re_new_password_error));
            return;
        }
        if(oldPwd == null || oldPwd.length() < 6 || oldPwd.length() > 16) // 提示输入旧密码
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_enter_old_password));
            return;
        }
        if(password == null || password.length() < 6 || password.length() > 16) // 提示输入密码
        {
            QCSdk.ShowMessage(this.getResources().getString(R.string.qc_login_ui_notify_enter_new_password));
            return;
        }
        this.progDialog.show();
        QCAccountManager.instance.ModifyPassword(oldPwd, password, this);
    }

    /**
     * Returns to the previous panel; finishHandle also calls it with a null view, which is unused.
     * With an empty stack it recomputes the starting panel from the account manager's current
     * flags.
     */
    public void doBackStat(View view) {
        if(!this.statStack.empty()) {
            this.currStat = this.statStack.pop();
        }
        else {
            this.currStat = QCAccountManager.instance.currIsQuickLogin && !QCAccountManager.instance.currIsBind ?
                    QCUserCenterUIStat.GuestUI : QCUserCenterUIStat.AccountUI;
        }
        showUI();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for an out-of-window press keeps it away from Activity.onTouchEvent,
        // which can finish an activity on outside touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // swallow touches that land outside the window
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so values below zero or past the decor view's
     * size lie outside, widened on every side by the scaled touch slop. With slop 16 and width
     * 600, x = -20 or 617 is outside while x = 610 is inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public void doClose(View view) {
        this.finishEvent(FINISHED, null);
    }

    /**
     * Routes every finish through finishHandle so the spinner and panel changes are handled in one
     * place. The id goes in arg1 and the optional event in obj.
     */
    protected void finishEvent(int id, Object obj) {
        Message msg = new Message();
        msg.arg1 = id;
        msg.obj = obj;
        this.finishHandle.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. It
     * always hides the spinner first. FINISHED with no event dismisses the spinner and closes the
     * activity. FINISHED with BindAcc empties the stack and shows the account panel, so the back
     * arrow cannot lead back to the bind form. FINISHED with ModifyPwd goes back one panel, like
     * the back arrow.
     */
    Handler finishHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progDialog.hide();
            switch (msg.arg1) {
                case FINISHED: {
                    if(msg.obj == null) {
                        progDialog.dismiss();
                        finish();
                    }
                    else {
                        QCPlatformEvent evt = (QCPlatformEvent) msg.obj;
                        switch (evt) {
                            case BindAcc: {
                                statStack.clear();
                                currStat = QCUserCenterUIStat.AccountUI;
                                showUI();
                                break;
                            }
                            case ModifyPwd: {
                                doBackStat(null);
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {break;}
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // A back key press calls CancelLogin on the account manager and then closes the window.
        // Returning true keeps the default back handling from also running; key-up events and
        // other keys go to the default dispatch.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    QCAccountManager.instance.CancelLogin();
                    this.finishEvent(FINISHED, null);
                    return true;
                }
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public static boolean isEmail(String email) {
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * The work is posted to the main looper so views are touched only on the UI thread. Any
     * nonzero errCode sends id 0, which only hides the spinner and leaves the form as it is.
     * Success sends FINISHED with the event. For ModifyPwd the three password fields are also
     * cleared, and this happens in this runnable before finishHandle processes the queued message.
     */
    @Override
    public void handleEvent(final QCPlatformEvent event, final int errCode, Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(errCode != 0) {
                    finishEvent(0, null);
                }
                else {
                    finishEvent(FINISHED, event);
                    if (errCode == 0 && event == QCPlatformEvent.ModifyPwd) {
                        EditText oldPwdET = (EditText)findViewById(R.id.qc_lu_et_old_pwd);
                        EditText pwdET = (EditText)findViewById(R.id.qc_lu_et_new_password);
                        EditText repwdET = (EditText)findViewById(R.id.qc_lu_et_re_new_password);
                        oldPwdET.setText("");
                        pwdET.setText("");
                        repwdET.setText("");
                    }
                }
            }
        });
    }
}
