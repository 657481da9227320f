/*
 * Login screen. On first run it builds default settings for ten rooms of sixteen items each and
 * saves them. It then sizes the form from screen metrics and opens an EhomeConnection that reports
 * back through LoginHandler. Enter or the login button checks the two fields and restarts the
 * session, disabling the form while loginPending is set. The static helpers let other code act on
 * a given LoginActivity: reconnecting, showing toasts, sending the password or moving on to
 * MainActivity.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;

public class LoginActivity extends Activity  {
    EhomeConnection session=null;
    /**
     * Set once a login or restart is under way; reconnect clears it.
     */
    boolean loginPending=false;

    HomeConfig paramStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
	int resid[]={R.string.main_menu_parlour,
		     R.string.main_menu_bedroom,
		     R.string.main_menu_bedroom1,
		     R.string.main_menu_study,
		     R.string.main_menu_kitchen,
		     R.string.main_menu_dinnigroom,
		     R.string.main_menu_washroom,
		     R.string.main_menu_bathroom,
		     R.string.main_menu_apotheca,
		     R.string.main_menu_otherroom};
	EhomeParams[] params=new EhomeParams[resid.length];
	// Called with nulls only to count the item names, which gives 16.
	int menucount=fillMenuNames(null, null);
	paramStore=new HomeConfig(this, params, menucount);
	// When loadParams returns 0, each room gets its title from resid, status 49, all sixteen
	// names, every flag 49 and no tag, and the result is saved at once.
	if(paramStore.loadParams()==0)
	    {
		Resources resources=getResources();
		paramStore.serverName=null;
		paramStore.imagePath=null;
		paramStore.userName=null;		
		paramStore.password=null;
		for(int slot=0;slot<resid.length;slot++)
		    {
			params[slot]=new EhomeParams(menucount);
			params[slot].setTitle(resources.getString(resid[slot]));
			params[slot].setStatus((byte)49);
			String[] values=new String[menucount];
			fillMenuNames(resources, values);
			params[slot].setValues(values);
			byte[] flags=new byte[menucount];
			for(int i=0;i<menucount;i++)
			    flags[i]=49;
			params[slot].setFlags(flags);
			params[slot].setTag(null);
		    }	
		paramStore.saveSettings(0);
	    }

	loginPending=false;
	
	paramStore.loadTextSettings();

        // handler is a field initializer, so it already exists when the connection is built here.
        session=new EhomeConnection(handler, MainActivity.getNetworkType(this), true, paramStore.userName);

	int specWidth=View.MeasureSpec.makeMeasureSpec(0,
						       View.MeasureSpec.UNSPECIFIED);		
	int specHeight=View.MeasureSpec.makeMeasureSpec(0,
						        View.MeasureSpec.UNSPECIFIED);
	DisplayMetrics dm=new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);

	int screenWidth=dm.widthPixels;
	int screenHeight=dm.heightPixels;

	Log.d("EHOME", "density"+dm.density);
	
	LinearLayout loginLayout=(LinearLayout)findViewById(R.id.linearlayout_login);
	ViewGroup.LayoutParams loginParams=loginLayout.getLayoutParams();	
	loginLayout.measure(specWidth, specHeight);
	// set width to 80% of screen width
	int top=screenWidth*80/100;
	// Example: a 720 px wide screen gives 576; if the layout measures wider than that, it takes
	// the screen width less 4 instead.
	if(top>loginLayout.getMeasuredWidth())
	    loginParams.width=top;
	else
	    loginParams.width=screenWidth-4;
	    
	top=loginParams.width;

	loginLayout.setLayoutParams(loginParams);	

	EditText  editDomain=(EditText)findViewById(R.id.editText_domain);
	ViewGroup.LayoutParams domainParams=editDomain.getLayoutParams();
	editDomain.measure(specWidth, specHeight);
	// The domain field takes 36% of the form width but never less than its measured width; a form
	// 576 wide gives 207.
	domainParams.width=top*36/100;

	if(domainParams.width<editDomain.getMeasuredWidth())
	    domainParams.width=editDomain.getMeasuredWidth();
	int bottom=domainParams.width;
	editDomain.setLayoutParams(domainParams);
	if(paramStore.userName==null)
	    editDomain.setText("");
	else
	    editDomain.setText(paramStore.userName);

	editDomain.requestFocus();

	EditText  editPassword=(EditText)findViewById(R.id.editText_login_password);
	// This is the domain field's own LayoutParams object, so the password field shares it and both
	// end up the same width.
	ViewGroup.LayoutParams otherParams=editDomain.getLayoutParams();
	otherParams.width=bottom;
	editPassword.setLayoutParams(otherParams);

	if(paramStore.serverName!=null)
	    editPassword.setText(paramStore.serverName);
	else
	    editPassword.setText("");

	ImageView imageApp=(ImageView)findViewById(R.id.imageView_login_app);

	imageApp.measure(specWidth, specHeight);
	top=imageApp.getMeasuredHeight();

	// reserve space for login button
	top=top*50/100;
	
	Button btn=(Button)findViewById(R.id.button_login);
	btn.measure(specWidth, specHeight);
	bottom=btn.getMeasuredHeight();
	int left=btn.getMeasuredWidth();
	
	btn=(Button)findViewById(R.id.button_login_exit);
	btn.measure(specWidth, specHeight);
	if(btn.getMeasuredWidth()>left)
	    left=btn.getMeasuredWidth();

	btn=(Button)findViewById(R.id.button_login);
	int other=bottom;
	int reset=0;
	// The login button height is clamped to between half and three quarters of the app image
	// height: an image of 200 px gives 100 to 150, so a button 80 high becomes 100.
	if(other<top || other>(top+top/2))
	    {
		if(other<top)
		    other=top;
		else
		    other=top+top/2;
		reset=1;
	    }
	
	// Width is at least 30% of the form width; a form 576 wide gives 172.
	if(left<(loginParams.width*30/100))
	    {
		left=loginParams.width*30/100;
		reset=1;
	    }
	
	// The login button is resized only when a bound was applied, while the exit button below
	// always takes the chosen height and the wider of the two widths.
	if(reset!=0)
	    {
		LinearLayout.LayoutParams buttonParams=(LinearLayout.LayoutParams)btn.getLayoutParams();
		buttonParams.height=other;
		buttonParams.width=left;
		btn.setLayoutParams(buttonParams);		    
	    }

	btn=(Button)findViewById(R.id.button_login_exit);
	LinearLayout.LayoutParams buttonParams=(LinearLayout.LayoutParams)btn.getLayoutParams();
	buttonParams.height=other;
	buttonParams.width=left;	
	// Splits the space left beside two buttons into three: a form 576 wide with buttons 172 wide
	// gives (576 - 344) / 3 = 77.
	buttonParams.leftMargin=(loginParams.width-left*2)/3;
	btn.setLayoutParams(buttonParams);

	CheckBox box=(CheckBox)findViewById(R.id.checkBox_password);

	box.setChecked(true);

	ImageButton imgbtn=(ImageButton)findViewById(R.id.imagebutton_server);
	imgbtn.setOnClickListener(serverClickListener);		

	(new Timer()).schedule(new DelayedKeyboardTask(this, editDomain), 800);
    }

    @Override
	protected void onDestroy() {
	// Disconnects the session when the activity is destroyed, including after startMain finishes
	// it.
	if(session!=null)
	    session.disconnect(true);
	super.onDestroy();
	Log.d("EHOME", "loginexit");
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result;
	// Any key release carrying the Enter key code submits the form, and the event is consumed.
	if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
	    {
		attemptLogin();
		result=true;
	    }
	else
	    result=super.onKeyUp( keyCode, event );

	return result;
    }

    private void attemptLogin()
    {
	EditText  password=(EditText)findViewById(R.id.editText_login_password);

	// Both the password and domain fields need at least 6 characters; shorter input, or a restart
	// that returns false, does nothing and leaves the form enabled.
	if(password.getText().toString().length()>=6)
	    {
		EditText userName=(EditText)findViewById(R.id.editText_domain);
		String name=userName.getText().toString();
		if(name.length()>=6)
		    {
			if(session.restart(MainActivity.getNetworkType(this), name))
			    {
				Log.d("EHOME", "donow");			
				setLoginEnabled(false);
				loginPending=true;
			    }
		    }
	    }			
    }

    final void setLoginEnabled(boolean enabled)
    {
	ImageButton imgbtn=(ImageButton)findViewById(R.id.imagebutton_server);
	// Each control is touched only when its state differs, so repeated calls do not reset the
	// server button's background.
	if(imgbtn.isEnabled()!=enabled)
	    {
		imgbtn.setEnabled(enabled);
		if(enabled)
		    imgbtn.setBackgroundResource(R.drawable.picture_button_selector);
		else
		    imgbtn.setBackgroundResource(R.drawable.button_disabled_bg);
	    }

	Button btn=(Button)findViewById(R.id.button_login);
	if(btn.isEnabled()!=enabled)
	    btn.setEnabled(enabled);

	EditText txt=(EditText)findViewById(R.id.editText_domain);
	if(txt.isEnabled()!=enabled)
	    txt.setEnabled(enabled);

	txt=(EditText)findViewById(R.id.editText_login_password);
	if(txt.isEnabled()!=enabled)
	    txt.setEnabled(enabled);
    }

    public void loginButtonClick(View v) {
        // Dispatches on the clicked view's id: login tries to log in, and exit closes the screen.
        switch (v.getId()) {
	case R.id.button_login:
	    {
		attemptLogin();
	    }
	    break;
        case R.id.button_login_exit:
	    {
		finish();
	    }
	    break;		    
        }
    }

    /**
     * With null arguments it only returns the item count; otherwise menu_names must hold at least
     * that many slots, 16, and is filled in resource order.
     */
    private static int fillMenuNames(
				     Resources resources, String[] menu_names
				     )
    {
	int res[]={R.string.light_drop,
		   R.string.light_spot,
		   R.string.light_wall_lamp,
		   R.string.light_desk_lamp,
		   R.string.light_king,
		   R.string.light_down_lamp, 
		   // socket

		   R.string.socket_id_1,
		   R.string.socket_id_2, 
		   R.string.socket_id_3, 
		   R.string.socket_id_4, 
		   R.string.ac_control,

		   //curtain
		   R.string.curtain_name1,
		   R.string.curtain_name2,
		   
		   R.string.tv_control,
		   R.string.Fan_control,
		   R.string.dvd_control};
	
	if(resources!=null && menu_names!=null)
	    {
		for(int i=0;i<res.length;i++)
		    menu_names[i]=resources.getString(res[i]);
	    }

	return res.length;
    }

    // connect again with the stored user name and show the domain from the connection
    static void reconnect(LoginActivity activity)
    {
	byte networkType=MainActivity.getNetworkType(activity);
	// The second startSession, with a false last argument, runs only after the first one returned
	// true; the domain field then shows the session address and the form is disabled.
	if(activity.session.startSession(networkType, activity.paramStore.userName, true, true))
	    {
		activity.loginPending=false;
		activity.session.startSession(networkType, activity.paramStore.userName, true, false);
		String domain=activity.session.getAddress();
		((EditText)activity.findViewById(R.id.editText_domain)).setText(domain);
		activity.setLoginEnabled(false);
	    }
    }

    static void showToast(LoginActivity activity, int resId)
    {
	Toast toast=Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
    }

    static void setDomainText(LoginActivity activity, String domain)
    {
	((EditText)activity.findViewById(R.id.editText_domain)).setText(domain);
    }

    static void enableLogin(LoginActivity activity)
    {
	activity.setLoginEnabled(true);
    }

    static String getDomainText(LoginActivity activity)
    {
	return ((EditText)activity.findViewById(R.id.editText_domain)).getText().toString();
    }

    // password is only kept when the checkbox is ticked
    static String getSavedPassword(LoginActivity activity)
    {
	return ((CheckBox)activity.findViewById(R.id.checkBox_password)).isChecked()
	    ? ((EditText)activity.findViewById(R.id.editText_login_password)).getText().toString() : null;
    }

    static void sendPassword(LoginActivity activity)
    {
	EditText password=(EditText)activity.findViewById(R.id.editText_login_password);
	activity.session.sendIdentifier(password.getText().toString());
	Log.d("EHOME", "pwd");
    }

    static void setLoginPending(LoginActivity activity)
    {
	activity.loginPending=true;
    }

    static void startMain(LoginActivity activity)
    {
	// Hands paramStore.password to MainActivity as the "ip" extra, and finishes the login screen
	// so it is not left behind it.
	Intent intent=new Intent(activity, MainActivity.class);
	intent.putExtra("ip", activity.paramStore.password);
	activity.startActivity(intent);
	activity.finish();
    }

    private View.OnClickListener serverClickListener=new ServerButtonClickListener(this);

    /**
     * Passed to EhomeConnection in onCreate, so the connection reports back to this activity.
     */
    public LoginHandler handler=new LoginHandler(this); 
}
