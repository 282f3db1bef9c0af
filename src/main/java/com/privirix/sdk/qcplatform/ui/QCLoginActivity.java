/*
 * Runs an SDK login screen that stacks five panels (quick login, account login, register, retrieve
 * password, modify password) in one layout and shows one of them at a time based on currStat.
 * Button handlers check the input, show a non-cancelable spinner and pass the request to
 * QCAccountManager with this activity as the callback. handleEvent moves onto the main thread and
 * calls finishEvent, whose message makes finishHandle hide the spinner and, for the FINISHED code,
 * close with RESULT_OK. Moving forward pushes the previous panel onto statStack so doBackStat can
 * pop it, while the explicit back-to methods set the panel directly.
 */
package com.privirix.sdk.qcplatform.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.privirix.sdk.qc.R;
import com.privirix.sdk.qcplatform.QCAccountManager;
import com.privirix.sdk.qcplatform.QCPlatformHandle;
import com.privirix.sdk.qcplatform.QCSdk;

import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCLoginActivity extends Activity implements QCPlatformHandle {

    /**
     * Value of Message.arg1 that tells finishHandle to close the activity; any other value (0 is
     * used) only hides the spinner.
     */
    private static final int FINISHED = 10;
    RelativeLayout head;
    RelativeLayout quickLogin;
    RelativeLayout accLogin;
    RelativeLayout registUI;
    RelativeLayout retrieveUI;
    RelativeLayout modifyPwdUI;
    /**
     * Email and verification code captured by switchToModifyPassword, later sent with the new
     * password in doModifyPassword.
     */
    String backAccount;
    String backCode;
    /**
     * Panel that showUI makes visible; every navigation method writes it before calling showUI.
     */
    QCLoginUIStat currStat;
    /**
     * Panels pushed by switchUI and popped by doBackStat; the back-to methods neither push nor
     * pop, so entries can stay behind.
     */
    Stack<QCLoginUIStat> statStack;
    ProgressDialog progDialog;
    CountDownTimer cooldownTimer;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there; its messages come only from finishEvent.
     */
    Handler finishHandle = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	progDialog.hide();
        	// isFinishing stops a second finish when, say, the close button and a login callback
        	// both post FINISHED.
        	if (msg.arg1 == FINISHED && !isFinishing()) {
        		if (progDialog.isShowing()) {
                    progDialog.dismiss();
                }
                // RESULT_OK is returned for success and also for doClose and the back key, which
                // post the same FINISHED code.
                setResult(Activity.RESULT_OK);
                finish();
        	}
        }
        
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_qclogin_ui);
        initUI();
    }

    @Override
    protected void onDestroy() {
    	// A dialog still showing when the activity dies would leak its window, so it is dismissed
    	// first.
    	if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    	// Cancelling keeps onTick and onFinish from touching the retrieve button after the
    	// activity is gone.
    	if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
    	super.onDestroy();
    }
    
    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout; it
     * starts on QuickLogin with an empty stack. The dialog is not cancelable, so only finishHandle
     * can hide it.
     */
    void initUI() {
        currStat = QCLoginUIStat.QuickLogin;
        statStack = new Stack<QCLoginUIStat>();
        head = (RelativeLayout) findViewById(R.id.qc_lu_head);
        quickLogin = (RelativeLayout) findViewById(R.id.qc_lu_login);
        accLogin = (RelativeLayout) findViewById(R.id.qc_lu_acc_login);
        registUI = (RelativeLayout) findViewById(R.id.qc_lu_register_acc);
        retrieveUI = (RelativeLayout) findViewById(R.id.qc_lu_retrieve_pwd);
        modifyPwdUI = (RelativeLayout) findViewById(R.id.qc_lu_modify_pwd);
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(getText(R.string.qc_login_ui_waitting_lable));
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        showUI();
    }

    /**
     * Pushes before replacing so doBackStat can return here; QuickLogin to AccLogin to RetrievePwd
     * leaves the stack as [QuickLogin, AccLogin].
     */
    void switchUI(QCLoginUIStat stat) {
        statStack.push(currStat);
        currStat = stat;
        showUI();
    }

    /**
     * Sets the five panels from currStat alone; the head panel is never toggled.
     */
    void showUI() {
        quickLogin.setVisibility(currStat == QCLoginUIStat.QuickLogin ? View.VISIBLE : View.GONE);
        accLogin.setVisibility(currStat == QCLoginUIStat.AccLogin ? View.VISIBLE : View.GONE);
        registUI.setVisibility(currStat == QCLoginUIStat.Register ? View.VISIBLE : View.GONE);
        retrieveUI.setVisibility(currStat == QCLoginUIStat.RetrievePwd ? View.VISIBLE : View.GONE);
        modifyPwdUI.setVisibility(currStat == QCLoginUIStat.ModifyPwd ? View.VISIBLE : View.GONE);
    }

    /**
     * The spinner stays up until the manager answers through handleEvent.
     */
    public void doQuickLogin(View view) {
    	progDialog.show();
    	QCAccountManager.instance.QuickLogin(this);
    }

    public void doFacebookLogin(View view) {

    }

    public void doAccLogin(View view) {
        EditText accET = (EditText) findViewById(R.id.qc_lu_et_username);
        EditText pwdET = (EditText) findViewById(R.id.qc_lu_et_password);
        String account = accET.getText().toString();
        String password = pwdET.getText().toString();
        // Any non-empty account name is accepted for login
        if (account == null || (account.length() == 0 && !isEmail(account))) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_account));
        } else if (password == null || password.length() < 6 || password.length() > 16) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_password));
        } else {
        	progDialog.show();
        	QCAccountManager.instance.AccLogin(account, password, this);
        }
    }

    public void doRegisterAccount(View view) {
        EditText accET = (EditText) findViewById(R.id.qc_lu_et_register_username);
        EditText pwdET = (EditText) findViewById(R.id.qc_lu_et_register_password);
        EditText repwdET = (EditText) findViewById(R.id.qc_lu_et_re_register_password);
        String account = accET.getText().toString();
        String password = pwdET.getText().toString();
        String repassword = repwdET.getText().toString();
        // The checks run in order (passwords match, account is an email, password length), and
        // only the first failure is shown.
        if (!repassword.equals(password)) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_re_password_error));
        } else if (account == null || (account.length() == 0 || !isEmail(account))) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_account));
        } else if (password == null || password.length() < 6 || password.length() > 16) {        	
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_password));
        } else {
        	progDialog.show();
        	QCAccountManager.instance.AccReg(account, password, this);
        }
    }

    /**
     * The view must be the retrieve button, because it is cast to Button and disabled for the
     * cooldown; while disabled it cannot start a second timer.
     */
    public void doRetrievePassword(final View view) {
        EditText accET = (EditText) findViewById(R.id.qc_lu_et_retrieve_email);
        String account = accET.getText().toString();
        if (account == null || (account.length() == 0 || !isEmail(account))) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_account));
        } else {

            final String txtFormat = getResources().getString(R.string.qc_login_ui_retrieve_pwd_lable_cooldown);
            final Button btn = (Button) view;

            btn.setEnabled(false);
            // The format string gets whole seconds; the label starts at 60 before the first tick.
            btn.setText(String.format(txtFormat, 60));

            // Sixty seconds with one-second ticks; integer division truncates, so
            // millisUntilFinished 42500 shows 42.
            cooldownTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    btn.setText(String.format(txtFormat, millisUntilFinished / 1000));
                }

                public void onFinish() {
                    btn.setEnabled(true);
                    btn.setText(R.string.qc_login_ui_retrieve_pwd_lable);
                }
            };

            // The cooldown starts before the request is sent and runs whatever the outcome.
            cooldownTimer.start();
	        progDialog.show();
			QCAccountManager.instance.SendCode(account, this);
        }
    }
    
    public void doModifyPassword(View view) {
        EditText pwdET = (EditText) findViewById(R.id.qc_lu_et_modify_password);
        EditText repwdET = (EditText) findViewById(R.id.qc_lu_et_re_modify_password);
        String password = pwdET.getText().toString();
        String repassword = repwdET.getText().toString();
        if (!repassword.equals(password)) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_re_password_error));
        } else if (password == null || password.length() < 6 || password.length() > 16) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_password));
        } else {
        	progDialog.show();
            // backAccount and backCode come from switchToModifyPassword, the only way onto this
            // panel that sets them.
            QCAccountManager.instance.ModifyPassword(backAccount, backCode, password, this);
        }
    }
    
    /**
     * Fills the login fields from values stored under "last_account" and "last_password"; an empty
     * stored value leaves the field as it is.
     */
    private void loadAccLoginAccountPwd() {
    	String saveAccount = QCSdk.getValue("last_account", "");
    	if (saveAccount.length() > 0) {
    		EditText accET = (EditText) findViewById(R.id.qc_lu_et_username);
            accET.setText(saveAccount);
    	}
    	String savePassword = QCSdk.getValue("last_password", "");
    	if (savePassword.length() > 0) {
    		EditText pwdET = (EditText) findViewById(R.id.qc_lu_et_password);
            pwdET.setText(savePassword);
    	}
    }

    public void switchToRegister(View view) {
        switchUI(QCLoginUIStat.Register);
        registUI.setVisibility(View.VISIBLE);
    }

    public void switchToAccLogin(View view) {
        switchUI(QCLoginUIStat.AccLogin);
        accLogin.setVisibility(View.VISIBLE);
        loadAccLoginAccountPwd();
    }

    public void switchToRetrievePwd(View view) {
        switchUI(QCLoginUIStat.RetrievePwd);
        retrieveUI.setVisibility(View.VISIBLE);
    }

    /**
     * The email must pass isEmail, but the code is only checked to be non-empty before both are
     * kept for doModifyPassword.
     */
    public void switchToModifyPassword(View view) {
        EditText accET = (EditText) findViewById(R.id.qc_lu_et_retrieve_email);
        EditText codeET = (EditText) findViewById(R.id.qc_lu_et_retrieve_code);
        String account = accET.getText().toString();
        String code = codeET.getText().toString();
        if (account == null || (account.length() == 0 || !isEmail(account))) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_account));
        } else if (code == null || code.length() == 0) {
        	QCSdk.ShowMessage(getResources().getString(R.string.qc_login_ui_notify_enter_code));
        } else {
            backAccount = account;
            backCode = code;
            switchUI(QCLoginUIStat.ModifyPwd);
            modifyPwdUI.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Jumps straight to QuickLogin without popping statStack.
     */
    public void accBackToQuickLogin(View view) {
        currStat = QCLoginUIStat.QuickLogin;
        showUI();
        accLogin.setVisibility(View.GONE);
    }

    public void regBackToQuickLogin(View view) {
        currStat = QCLoginUIStat.QuickLogin;
        showUI();
        registUI.setVisibility(View.GONE);
    }

    public void retrieveBackToAccLogin(View view) {
        currStat = QCLoginUIStat.AccLogin;
        showUI();
        retrieveUI.setVisibility(View.GONE);
        loadAccLoginAccountPwd();
    }
    
    public void modifyBackToRetrieve(View view) {
        currStat = QCLoginUIStat.RetrievePwd;
        showUI();
        modifyPwdUI.setVisibility(View.GONE);
    }

    /**
     * On an empty stack it falls back to QuickLogin.
     */
    public void doBackStat(View view) {
        if (!statStack.empty()) {
            currStat = statStack.pop();
        } else {
            currStat = QCLoginUIStat.QuickLogin;
        }
        showUI();
    }

    @Override
    public void handleEvent(final QCPlatformEvent event, final int errCode, final Map<String, String> data) {
    	// Posting to the main looper lets the view work below run on the UI thread whatever thread
    	// calls this.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            	// Sending a code or changing the password keeps the activity open
            	if (errCode == 0) {
            		if (event == QCPlatformEvent.SendCode || event == QCPlatformEvent.ModifyPwd) {
                		finishEvent(0);
                	} else {
                		finishEvent(FINISHED);
                	}
            	} else {
            		finishEvent(0);
            	}
            	// After a successful password change the retrieve and modify fields are cleared
            	// and the panels walk back from ModifyPwd through RetrievePwd to AccLogin.
            	if (errCode == 0 && event == QCPlatformEvent.ModifyPwd) {
        			EditText accET = (EditText) findViewById(R.id.qc_lu_et_retrieve_email);
                    EditText codeET = (EditText) findViewById(R.id.qc_lu_et_retrieve_code);
                    EditText pwdET = (EditText) findViewById(R.id.qc_lu_et_modify_password);
                    EditText repwdET = (EditText) findViewById(R.id.qc_lu_et_re_modify_password);
                    // The email is read before the field is cleared so it can be put into the
                    // login form.
                    String tempAcc = accET.getText().toString();
        			accET.setText("");
        			codeET.setText("");
        			pwdET.setText("");
        			repwdET.setText("");
        			modifyBackToRetrieve(null);
        			retrieveBackToAccLogin(null);
        			// These fields are set after retrieveBackToAccLogin, whose
        			// loadAccLoginAccountPwd would otherwise leave stored values in them.
        			EditText loginAccET = (EditText) findViewById(R.id.qc_lu_et_username);
                    EditText loginPwdET = (EditText) findViewById(R.id.qc_lu_et_password);
                    loginPwdET.setText("");
                    loginAccET.setText(tempAcc);
        		}
            }
        });
    }
    
    /**
     * Results always go through finishHandle, so the spinner is hidden on the handler's thread;
     * only FINISHED closes the activity.
     */
    protected void finishEvent(int code) {
    	Message msg = new Message();
		msg.arg1 = code;
		finishHandle.sendMessage(msg);
    }

    public static boolean isEmail(String email){
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

    public void slideview(final View view, final float startX, final float endX) {
        // TranslateAnimation only moves where the view is drawn, not its layout position.
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0.0F, 0.0F);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(3000);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the animation ends the view is laid out again, shifted by endX minus
                // startX, so it stays where the animation left it.
                int left = view.getLeft() + (int) (endX - startX);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
            }
        });
        view.startAnimation(animation);
    }
    
    /**
     * One value per panel; showUI maps each to its layout.
     */
    enum QCLoginUIStat {
        QuickLogin, AccLogin, Register, RetrievePwd, ModifyPwd
    }
    
    /**
     * The pending request is cancelled before the activity closes.
     */
    public void doClose(View view) {
    	QCAccountManager.instance.CancelLogin();
		finishEvent(FINISHED);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallow touches that land outside the window
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The slop widens the window bounds: with slop 8 and width 600, a touch at x 605
            // counts as inside and goes to super.
            int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            boolean isOutOfBounds = x < -slop || y < -slop || x > decorView.getWidth()
                    + slop || y > decorView.getHeight() + slop;
            if (isOutOfBounds) {
            	return true;
            } else {
            	return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a Back key-down is consumed, cancelling the login and closing; every other key and
        // action goes to super.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    	QCAccountManager.instance.CancelLogin();
                		finishEvent(FINISHED);
                        return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
    
}
